/*
 * Decides, from a user profile and flags stored in VS preferences, whether to send the player to
 * an age-restriction screen or to a prompt to complete personal details. The public entry point
 * first runs the private age check, which applies only when both full name and date of birth are
 * present. It then shows the update prompt only when one of them is missing, so at most one of the
 * two screens is launched per call. Both paths set the is_edit preference to "true" before
 * starting their activity.
 */
package vn.garritia.sdk.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import vn.garritia.sdk.R
import vn.garritia.sdk.VS
import vn.garritia.sdk.data.model.account.UserProfile
import vn.garritia.sdk.ui.account.activity.AccountCheckAgeActivity
import vn.garritia.sdk.ui.account.activity.CustomConfirmActivity
import vn.garritia.sdk.utils.Utils

class VSDialogHelper {

    companion object {
        /**
         * Acts only when isUpdated is true, check_age_login is "true" and game_age is non-empty.
         * game_age must parse as an integer, otherwise toInt throws and the caller's catch logs
         * it. With game_age "18", the screen opens only if Utils.isAgePlus reports false for dob
         * and 18.
         */
        private fun showCheckAgePlayer(activity: Context, isUpdated: Boolean, dob: String) {
            if (isUpdated) {
                val session = VS.getInstance().pref
                val isCheckAge = session.getString("check_age_login")
                val gameAge = session.getString("game_age")
                val gameTitle = session.getString("game_name")
                if (isCheckAge == "true" && gameAge != null && gameAge.isNotEmpty()) {
                    if (!Utils.isAgePlus(dob, gameAge.toInt())) {
                        val msg = VS.getStringResource(R.string.msg_age_game, gameTitle, gameAge)
                        session.saveString("is_edit", "true")
                        val intent = Intent(activity, AccountCheckAgeActivity::class.java)
                        intent.putExtra("msg", msg)
                        intent.putExtra("activity", "game")
                        activity.startActivity(intent)
                    }
                }
            }
        }

        fun showRequestUpdatePersonalInfo(activity: Activity, profile: UserProfile) {
            try {
                val fullName = profile.data.fullName
                val dateOfBirth = profile.data.dob
                val session = VS.getInstance().pref
                val isShowDialog = session.getString("show_player_update")
                // isUpdate is true when the name or the date of birth is null or empty; a blank
                // name with a filled dob gives true, so the age check is skipped and the update
                // prompt may show.
                val isUpdate = fullName.isNullOrEmpty() || dateOfBirth.isNullOrEmpty()
                showCheckAgePlayer(activity, !isUpdate, dateOfBirth ?: "")
                if (isShowDialog == "true") {
                    if (isUpdate) {
                        // Marks KYC as not updated before the prompt is launched.
                        session.saveString("is_updated_kyc", "false")
                        val msg = activity.getString(R.string.msg_request_update_player)
                        session.saveString("is_edit", "true")
                        val intent = Intent(activity, CustomConfirmActivity::class.java)
                        intent.putExtra("msg", msg)
                        intent.putExtra("activity", "game")
                        activity.startActivity(intent)
                    }
                }
            } catch (ex: Exception) {
                // Any exception, including an unparsable game_age, is logged at info level and
                // swallowed, so no screen opens.
                Log.i("VS", "ERROR:: ${ex.message}")
            }
        }
    }
}
