/*
 * Decides which account or order-info screens to show from four string flags in VS's preferences.
 * Each method compares exact "true" or "false" strings, so any other stored value matches neither.
 */
package vn.garritia.sdk.helpers

import vn.garritia.sdk.VS
import vn.garritia.sdk.data.local.PreferenceUtils

class PaymentConditionalHelper {
    companion object {
        fun showAccountInfo(): Boolean {
            val pref: PreferenceUtils = VS.getInstance().pref
            val isSignUp = pref.getString("is_sign_up", "false")
            val isBillVerify = pref.getString(
                "is_bill_verified",
                "false"
            )
            val isOrderInfo = pref.getString(
                "show_request_order_info",
                "false"
            )
            val isAdvancedAccount = pref.getString(
                "show_request_advanced_account",
                "true"
            )
            // True when advanced is "true" and sign-up is "false", and order info is either
            // "false" or "true" with bill verified "true". Example: sign-up, bill, order and
            // advanced read as "false", "false", "false" and "true" give true.
            return if (isBillVerify == "true" && isSignUp == "false"
                && isAdvancedAccount == "true" && isOrderInfo == "true"
            ) {
                true
            } else isAdvancedAccount == "true" && isSignUp == "false" && isOrderInfo == "false"
        }

        fun showOrderInfo(): Boolean {
            val pref: PreferenceUtils = VS.getInstance().pref
            val isSignUp = pref.getString("is_sign_up", "false")
            val isBillVerify = pref.getString(
                "is_bill_verified",
                "false"
            )
            val isOrderInfo = pref.getString(
                "show_request_order_info",
                "false"
            )
            val isAdvancedAccount = pref.getString(
                "show_request_advanced_account",
                "true"
            )
            // Example: sign-up "false", bill "false", order "true" and advanced "true" fail both
            // branches, since the first needs sign-up "true" and the second needs advanced
            // "false", so the result is false.
            return if (isBillVerify == "false" && isSignUp == "true" && isOrderInfo == "true") {
                true
            } else isBillVerify == "false" && isOrderInfo == "true" && isAdvancedAccount == "false"
        }

        fun showAccountAndOrderInfo(): Boolean {
            val pref: PreferenceUtils = VS.getInstance().pref
            val isSignUp = pref.getString("is_sign_up", "false")
            val isBillVerify = pref.getString(
                "is_bill_verified",
                "false"
            )
            val isOrderInfo = pref.getString(
                "show_request_order_info",
                "false"
            )
            val isAdvancedAccount = pref.getString(
                "show_request_advanced_account",
                "true"
            )
            // That same combination, sign-up "false", bill "false", order "true" and advanced
            // "true", is the only one that returns true here.
            return isBillVerify == "false" && isSignUp == "false" && isAdvancedAccount == "true" && isOrderInfo == "true"
        }
    }
}
