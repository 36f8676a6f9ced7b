/*
 * Starts two kinds of top-up purchase from an Activity context. Each public method checks
 * connectivity, shows a progress dialog, sends one request through an RxJava service on the IO
 * scheduler, and handles the reply on the main thread. A reply with a true status opens
 * WebViewActivity with the returned URL in the "url" extra. A false status, an Rx error or a
 * synchronous exception is shown as an error toast. Both methods share the private connectivity
 * check and dismiss their dialog from a coroutine finally block.
 */
package vn.garritia.sdk.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import io.reactivex.rxjava3.schedulers.Schedulers
import vn.garritia.sdk.R
import vn.garritia.sdk.data.model.account.TopUpGameResponse
import vn.garritia.sdk.data.model.account.TopUpResponse
import vn.garritia.sdk.data.remote.ServiceUtils
import vn.garritia.sdk.ui.payment.WebViewActivity
import vn.garritia.sdk.ui.widget.CustomToast
import vn.garritia.sdk.ui.widget.ProgressDialog

/**
 * The context must be an Activity, because both methods cast it before launching screens; a
 * non-Activity context passes the network check and then throws ClassCastException at the cast.
 */
class TopUpHelper(private val context: Context) {

    /**
     * Returns true only when an active network exists, its capabilities can be read, and it uses
     * Wi-Fi, cellular or Ethernet transport; a missing network or capabilities object
     * short-circuits to false.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return false
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    /**
     * The params map is passed unchanged to the payment service's topUpGame call, and on success
     * the response's transUrl becomes the web view URL.
     */
    fun topUpGame(params: Map<String, Any>) {
        if (!isNetworkAvailable()) {
            val msg = context.getString(R.string.msg_no_internet_connection)
            CustomToast.showToast(context, msg, CustomToast.ERROR)
            // Returning here means no dialog is shown and no request is sent.
            return
        }

        val activity = context as Activity
        val loading = ProgressDialog(context)
        loading.show()
        // subscribe returns as soon as the request is scheduled on Schedulers.io(), so the finally
        // block runs right after subscription and the dialog is dismissed about one second later,
        // whether or not the reply has arrived.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                try {
                    ServiceUtils.createPaymentService().topUpGame(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<TopUpGameResponse> {
                            override fun onSubscribe(d: Disposable) {}
                            override fun onNext(rs: TopUpGameResponse) {
                                if (rs.status) {
                                    val intent = Intent(activity, WebViewActivity::class.java)
                                    intent.putExtra("url", rs.transUrl)
                                    activity.startActivity(intent)
                                } else {
                                    CustomToast.showToast(context, rs.message, CustomToast.ERROR)
                                }
                            }

                            override fun onError(e: Throwable) {
                                CustomToast.showToast(context, e.message, CustomToast.ERROR)
                            }

                            override fun onComplete() {}
                        })
                } catch (ex: Exception) {
                    // Catches exceptions thrown while building the service or subscribing;
                    // failures of the request itself arrive in onError instead.
                    CustomToast.showToast(context, ex.message, CustomToast.ERROR)
                }
            } finally {
                delay(1000)
                loading.dismiss()
            }
        }
    }

    fun topUpViXu(packageCode: String) {
        if (!isNetworkAvailable()) {
            val msg = context.getString(R.string.msg_no_internet_connection)
            CustomToast.showToast(context, msg, CustomToast.ERROR)
            return
        }

        val activity = context as Activity
        val loading = ProgressDialog(context)
        loading.show()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                try {
                    // The request body is a one-entry map holding the package code under the key
                    // package_code.
                    val params = mapOf("package_code" to packageCode)
                    ServiceUtils.createSgameService().topUpViXu(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<TopUpResponse> {
                            override fun onSubscribe(d: Disposable) {}
                            override fun onNext(rs: TopUpResponse) {
                                if (rs.status) {
                                    val intent = Intent(activity, WebViewActivity::class.java)
                                    // Unlike topUpGame, the URL to open comes from the response's
                                    // data field.
                                    intent.putExtra("url", rs.data)
                                    activity.startActivity(intent)
                                } else {
                                    CustomToast.showToast(context, rs.message, CustomToast.ERROR)
                                }
                            }

                            override fun onError(e: Throwable) {
                                CustomToast.showToast(context, e.message, CustomToast.ERROR)
                            }

                            override fun onComplete() {}
                        })
                } catch (ex: Exception) {
                    CustomToast.showToast(context, ex.message, CustomToast.ERROR)
                }
            } finally {
                delay(1000)
                loading.dismiss()
            }
        }
    }
}
