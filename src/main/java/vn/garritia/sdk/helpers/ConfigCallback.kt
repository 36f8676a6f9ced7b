/*
 * Callback pair that delivers either a config response or the error that stopped the request.
 */
package vn.garritia.sdk.helpers

import vn.garritia.sdk.data.model.ConfigResponse

internal interface ConfigCallback {
    fun onSuccess(response: ConfigResponse)

    fun onError(error: Throwable)
}
