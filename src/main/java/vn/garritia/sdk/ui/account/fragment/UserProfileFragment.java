/*
 * Shows and edits the signed-in user's full name, birthday and phone number. onViewCreated locks
 * the fields and asks the presenter for the user detail. onGetUserDetailSuccess fills the fields
 * 80 ms later, preferring draft text that TextWatchers mirror into preferences under keys such as
 * fullname_info and phone_info. The edit button unlocks the fields and shows Save; onSaveProfile
 * validates and sends a parameter map to the presenter, and onSaveProfileSuccess sets
 * is_updated_kyc, reloads the detail and clears the drafts. The stored "is_edit" flag carries edit
 * mode across instances, and EventBus events, delivered only between onStart and onStop, can force
 * edit mode or a reload.
 */
package vn.garritia.sdk.ui.account.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.facebook.CallbackManager;
import com.google.gson.Gson;

import io.reactivex.rxjava3.annotations.NonNull;

import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.model.EventBusEditEvent;
import vn.garritia.sdk.data.model.EventBusUserEvent;
import vn.garritia.sdk.data.model.account.UserInfo;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.helpers.ImageUploadHelper;
import vn.garritia.sdk.helpers.QuickLoginHelper;
import vn.garritia.sdk.ui.account.activity.AccountCheckAgeActivity;
import vn.garritia.sdk.ui.account.activity.CustomOtpActivity;
import vn.garritia.sdk.ui.account.activity.UserProfileActivity;
import vn.garritia.sdk.ui.account.presenter.UserProfilePresenter;
import vn.garritia.sdk.ui.account.utils.ProfileValidateUtils;
import vn.garritia.sdk.ui.account.view.UserProfileView;
import vn.garritia.sdk.ui.auth.activity.LoginActivity;
import vn.garritia.sdk.ui.base.BaseFrament;
import vn.garritia.sdk.ui.listener.UpdatePaymentVerifyCallback;
import vn.garritia.sdk.ui.listener.UserProfileFragmentCallback;
import vn.garritia.sdk.ui.widget.CustomEditText;
import vn.garritia.sdk.ui.widget.CustomGreenButton;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.utils.ResourceUtils;
import vn.garritia.sdk.utils.Utils;

public class UserProfileFragment extends BaseFrament<UserProfilePresenter, UserProfileView>
        implements UserProfileView, ImageUploadHelper.ImageUploadCallback, UserProfileFragmentCallback, UpdatePaymentVerifyCallback {

    /**
     * Tag for the Log calls in KYC tracking and the detail handler; the event handlers log under
     * their own literal tag.
     */
    private final String TAG = "VIHUB";
    private ViewGroup rootView;
    LinearLayout btnEdit;
    /**
     * Becomes true when the launching intent's isUpdate extra is "true" or the stored is_edit flag
     * is "true". Together with isEdit and isEditInfo it decides whether tapping the birthday opens
     * the picker.
     */
    private boolean isUpdate = false;
    private LinearLayout btnBack;
    /**
     * Mirrors the stored is_edit flag; onEdit re-reads it after each toggle so memory and storage
     * agree.
     */
    private boolean isEdit;
    /**
     * Comes from the "isUpdateInfo" argument or an EventBusEditEvent. While true, the screen
     * enters edit mode at once and onGoBack does nothing.
     */
    private boolean isEditInfo;

    Button btnSave;
    /**
     * Comes from the user detail. When true, the phone field stays disabled and onSaveProfile
     * leaves phone_number out of the request.
     */
    private boolean isVerifiedPhone = false;
    /**
     * Set after a successful save or a user event that asks for a reload. It makes the next detail
     * result call checkAge directly, skipping the intent and missing-data branches.
     */
    private boolean isFromKycUpdated = false;

    /**
     * Enabled and disabled text colours, resolved in onCreate and applied by onChangeBg(TextView).
     */
    private int blackA9;
    private int txtHint;
    private CustomEditText edtFullname, edtPhone, edtBirthday;

    private ProfileValidateUtils profileValidate;
    private PreferenceUtils prefs;
    /**
     * Receives plain task results. It is set in onAttach when the host implements the interface,
     * or later through setCallback.
     */
    private UserProfileFragmentCallback mCallback;
    /**
     * Receives OTP results. When present, it takes the OTP launcher's result instead of this
     * fragment's own onTaskComplete.
     */
    private UpdatePaymentVerifyCallback mOtpCallback;

    /**
     * The "profile" argument is the only one set here; onCreateView reads only "isUpdateInfo" from
     * the arguments, so that flag stays false for this factory.
     */
    public static UserProfileFragment getInstance() {
        UserProfileFragment mFragment = new UserProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("profile", "profile");
        mFragment.setArguments(bundle);
        return mFragment;
    }

    public UserProfileFragment() {
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEditEvent event) {
        Log.d("Vihub", "Nhận được: " + event.requiredUpdate);

        // The event's flag replaces the flag taken from the arguments, so a later event can also
        // turn edit-info mode off.
        isEditInfo = event.requiredUpdate;
        if (isEditInfo) {
            // The birthday is made non-focusable with no input type. performClick then runs the
            // edit listener, and its onEdit call enables the field again. The net effect is an
            // enabled field that changes only through the date picker.
            edtBirthday.setFocusable(false);
            edtBirthday.setCursorVisible(false);
            edtBirthday.setInputType(InputType.TYPE_NULL);
            edtBirthday.setEnabled(false);
            btnEdit.performClick();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusUserEvent event) {
        Log.d("Vihub", "EventBusUserEvent: " + event.needGetUserInfo);

        // After a KYC update, isFromKycUpdated routes the next detail result through checkAge.
        if (event.needGetUserInfo) {
            isFromKycUpdated = true;
            edtBirthday.setFocusable(false);
            edtBirthday.setCursorVisible(false);
            edtBirthday.setInputType(InputType.TYPE_NULL);
            edtBirthday.setEnabled(false);
            // The reload result reaches onGetUserDetailSuccess, where the flag set just above
            // sends it to checkAge.
            getPresenter().getUserDetail();
            // Refreshes the SDK settings alongside the profile, the same pair of calls that
            // onViewCreated makes.
            VS.Companion.getSettings();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so events that arrive while the fragment is
        // stopped are not delivered. Both handlers run on the main thread because they change
        // views.
        EventBus.getDefault().register(this);
    }
    @Override
    protected UserProfilePresenter providePresenter() {
        return new UserProfilePresenter();
    }

    /**
     * Reads the cached "user_object" JSON. An empty string means nothing is cached, and the method
     * returns without touching the views. Otherwise Gson parses it and it takes the same path as a
     * server result.
     */
    private void getUserInfo() {
        String userInfoJson = prefs.getString("user_object", "");
        if (userInfoJson.isEmpty()) {
            return;
        }

        UserProfile user = new Gson().fromJson(userInfoJson, UserProfile.class);
        onGetUserDetailSuccess(user);

    }


    /**
     * Toggles the stored flag and reads it back. Example: with isEdit false, "true" is saved,
     * isEdit becomes true and Save is shown. A second call saves "false" and hides Save, but
     * leaves the fields enabled.
     */
    private void onEdit() {
        prefs.saveString("is_edit", !isEdit ? "true" : "false");
        isEdit = prefs.getString("is_edit", "false").equals("true");
        edtFullname.setEnabled(true);
        edtBirthday.setEnabled(true);
        edtBirthday.setSuffixIcon(R.drawable.calendar_active);
        // The phone can be edited only while it is unverified; a verified number stays locked.
        if (isVerifiedPhone) {
            edtPhone.setEnabled(false);
        } else {
            edtPhone.setEnabled(true);
        }

        btnSave.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);

        // Rebinds Save on every toggle, replacing any earlier listener instead of stacking another
        // one.
        btnSave.setOnClickListener(view -> onSaveProfile());
    }

    /**
     * Clears the four token entries and the edit flag, then closes every activity that
     * ActivityHelper tracks. It signs out through QuickLoginHelper, turns the widget off, and
     * reports REQUEST_LOGOUT_SUCCESS to the host listener. Finally it finishes the current
     * activity with RESULT_OK if one is still attached.
     */
    private void onLogout() {
        prefs.saveString("access_token", null);
        prefs.saveString("expires_in", null);
        prefs.saveString("refresh_token", null);
        prefs.saveString("refresh_expires_in", null);
        prefs.saveString("is_edit", "false");
        ActivityHelper.finishAllActivities();
        // Initialize CallbackManager properly
        CallbackManager callbackManager = CallbackManager.Factory.create();

        // Initialize QuickLoginHelper with the callback manager
        QuickLoginHelper.getInstance(new LoginActivity(), callbackManager);

        // Now call onLogout
        QuickLoginHelper.onLogout();
        VS.Companion.doTurnOffWidget();
        VS.Companion.getInstance().getHandleResultListener().onActionComplete(
                VS.REQUEST_LOGOUT_SUCCESS,
                VS.RESULT_OK,
                "Logout Successfull"
        );

        if (getActivity() != null) {
            Intent resultIntent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
            getActivity().finish();
        }    }

    private void onSaveProfile() {

        // The keyboard is hidden before validation, so any error shown by the validator is not
        // covered by it.
        Utils.hideKeyboard(requireActivity());

        // A validation failure returns early and leaves the fields editable, so the user can
        // correct them.
        if (!profileValidate.isValidate()) {
            return;
        }
        String fullName = edtFullname.getText().toString().trim();
        String dob = edtBirthday.getText().toString().trim();
        String phone = edtPhone.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("full_name", fullName);
        // A birthday that still shows the "select date" placeholder is sent as an empty dob rather
        // than as the placeholder text.
        if (dob.contains(getString(R.string.txt_select_date))) {
            dob = "";
        }
        params.put("dob", dob);
        // A verified phone is omitted from the map, so the request cannot change it.
        if (!isVerifiedPhone) {
            params.put("phone_number", phone);
        }

        // The fields are locked and Save is swapped for Edit before the request goes out. If the
        // request fails, the user presses Edit to try again.
        edtFullname.setEnabled(false);
        edtBirthday.setEnabled(false);
        edtBirthday.setSuffixIcon(0);
        edtPhone.setEnabled(false);
        btnSave.setVisibility(View.INVISIBLE);
        btnEdit.setVisibility(View.VISIBLE);
        // The outcome comes back through the view callbacks below: onSaveProfileSuccess,
        // onSaveProfileFailed, or onVerifyOtp when a phone code is needed.
        getPresenter().onSaveUser(params);
    }

    /**
     * Rebinds the birthday and back listeners and recomputes isUpdate from the intent and the
     * stored flag. It then sets the avatar and fills the views from the cached user_object through
     * setViewUser. An empty cache stops after the avatar.
     */
    private void reUpdateView(ViewGroup view) {
        edtBirthday.setOnClickListener(v -> {
            if (isEdit || isUpdate || isEditInfo) {
                showBirthPicker();
            }
        });
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> onGoBack());

        String flag = requireActivity().getIntent().getStringExtra("isUpdate");
        if (flag != null && flag.equals("true")) {
            isUpdate = true;
        }

        String flagShowBack = requireActivity().getIntent().getStringExtra("showBackBtn");
        if (flagShowBack != null && flagShowBack.equals("true")) {
        }
        if (prefs.getString("is_edit", "false").equals("true")) {
            isUpdate = true;
        }

        ImageView imgAvatar = view.findViewById(R.id.avatar);
        ResourceUtils.setAvatar(requireContext(), imgAvatar);
        String userInfoJson = prefs.getString("user_object", "");
        if (userInfoJson.isEmpty()) {
            return;
        }

        UserProfile user = new Gson().fromJson(userInfoJson, UserProfile.class);
        setViewUser(user, view);
    }

    /**
     * Deletes the draft keys that the TextWatchers write and that the detail handlers and
     * saveInfoAfterRotate read. It runs on back, after a successful save and in onDestroy, so
     * drafts last only while this screen lives.
     */
    private void removeKey() {

        prefs.remove("fullname_info");
        prefs.remove("dob_info");
        prefs.remove("address_info");
        prefs.remove("phone_info");
        prefs.remove("id_info");

    }

    /**
     * Restores drafted name and birthday into the fields and recomputes isUpdate from all four
     * drafts.
     */
    private void saveInfoAfterRotate() {
        String fullName = prefs.getString("fullname_info");
        String address = prefs.getString("address_info");
        String dob = prefs.getString("dob_info");
        String idCardNumber = prefs.getString("id_info");
        isEdit = prefs.getString("is_edit", "false").equals("true");

        // The name check sets the starting value and the later checks can only raise it. Example:
        // name empty and dob "01/02/2000" give false, then true.
        if (fullName != null && !fullName.isEmpty()) {
            edtFullname.setText(fullName);
            isUpdate = true;
        } else {
            isUpdate = false;
        }
        if (address != null && !address.isEmpty()) {
            isUpdate = true;
        }
        if (dob != null && !dob.isEmpty()) {
            edtBirthday.setText(dob);
            isUpdate = true;
        }
        if (idCardNumber != null && !idCardNumber.isEmpty()) {
            isUpdate = true;
        }
    }

    private void showBirthPicker() {
        showDatePicker(edtBirthday);
    }

    /**
     * The picker starts at today's date. If the field text contains "/", it is read as dd/MM/yyyy
     * with a zero-based month: "05/03/2001" gives day 5, month 2, year 2001. Such text needs three
     * numeric parts, or Integer.parseInt or the array index throws.
     */
    private void showDatePicker(TextView textView) {
        Calendar mCalendar = Calendar.getInstance();
        String dateText = textView.getText().toString();
        int idxDay = mCalendar.get(Calendar.DAY_OF_MONTH),
                idxMonth = mCalendar.get(Calendar.MONTH),
                idxYear = mCalendar.get(Calendar.YEAR);
        if (dateText.contains("/")) {
            String[] arr = dateText.split("/");
            idxDay = Integer.parseInt(arr[0]);
            idxMonth = Integer.parseInt(arr[1]) - 1;
            idxYear = Integer.parseInt(arr[2]);
        }
        // The picker reports a zero-based month, so it is incremented before formatting. Day and
        // month are zero-padded to dd/MM/yyyy; picking 5 March 2001 gives pickedDay=5,
        // pickedMonth=2→3, producing "05/03/2001".
        DatePickerDialog mDateDialog = new DatePickerDialog(getActivity(), R.style.CustomDatePickerDialog, (datePicker, pickedYear, pickedMonth, pickedDay) -> {
            String selectedDay = pickedDay < 10 ? "0" + pickedDay : Integer.toString(pickedDay);
            pickedMonth += 1;
            String month = pickedMonth < 10 ? "0" + pickedMonth : Integer.toString(pickedMonth);
            String year = pickedYear + "";
            String finalDay = selectedDay + "/" + month + "/" + year;
            textView.setText(finalDay);
        }, idxYear, idxMonth, idxDay);
        // The maximum date is the current moment, so no future birthday can be picked.
        mDateDialog.getDatePicker().setMaxDate(mCalendar.getTimeInMillis());
        mDateDialog.show();
    }
  /**
   * Opens the age-check screen only when check_age_login is "true", game_age is non-empty, and
   * Utils.isAgePlus rejects the stored dob for that age. For example, game_age "18" is compared as
   * 18. The screen's result returns through activityResultLauncher.
   */
  private void checkAge(UserProfile user){
      String game_name = VS.Companion.getInstance().getPref().getString("game_name", null);
     String game_age = prefs.getString("game_age", null);
      String checkAgeLogin = prefs.getString("check_age_login", null);
      String birthday = user.getData().getDob();

      if ("true".equals(checkAgeLogin) && game_age != null && !game_age.isEmpty()
              && !Utils.isAgePlus(birthday, Integer.parseInt(game_age))) {

          VS.Companion.getInstance().getActivity();
          // game_name comes from the SDK preferences and may be null here; the message is
          // formatted with whatever is stored.
          String msgAgeGame = VS.Companion.getStringResource(R.string.msg_age_game, game_name, game_age);
          Intent intent = new Intent(getActivity(), AccountCheckAgeActivity.class);
          intent.putExtra("msg", msgAgeGame);
          intent.putExtra("isUpdateInfo", true);
          intent.putExtra("activity", "profile");
          activityResultLauncher.launch(intent);
      }
  }
    /**
     * One flag switches both the container background and the calendar icon between their active
     * and inactive drawables.
     */
    private void onChangeCalendarBg(LinearLayout layoutContainer, ImageView img, boolean state) {
        layoutContainer.setBackgroundResource(state ? R.drawable.edittext_border : R.drawable.bg_text_gray);
        img.setImageResource(state ? R.drawable.calendar_active : R.drawable.calendar_inactive);
    }

    /**
     * Sends af_kyc_action with an empty value map. Any exception is logged and swallowed, so
     * tracking cannot interrupt the save-success sequence that calls it.
     */
    private void trackingKycAction() {
        try {
            HashMap<String, Object> eventValues = new HashMap<>();
            VS.Companion.doAFCustomTracking("af_kyc_action", eventValues);
        } catch (Exception e) {
            Log.e(TAG, "trackingKycAction ERR::" + e.getMessage());
        }
    }

    @Override
    public void showError(String message) {
        CustomToast.showToast(requireContext(), message, CustomToast.ERROR);
    }

    @Override
    public void onImageSelected(Uri imgUrl) throws IOException {
    }

    @Override
    public void onTaskComplete(@Nullable String typeTask) {
        // Fetches prefs again before writing, then sets is_edit to "true", so the next detail pass
        // computes isUpdate as true.
        prefs = VS.Companion.getInstance().getPref();
        prefs.saveString("is_edit", "true");
    }


    public void onGoBack() {
        // While isEditInfo is set, back is ignored, which keeps the user on this screen until the
        // required update is done. Otherwise drafts and the edit flag are cleared before leaving.
        if (!isEditInfo) {
            removeKey();
            prefs.saveString("is_edit", "false");
            // Paged into UserProfileActivity there is no navigation host: back closes that screen.
            if (getParentFragment() == null) {
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
                return;
            }
            // Inside a navigation host, back pops this destination instead of finishing the
            // activity.
            NavController navController = NavHostFragment.findNavController(requireParentFragment());
            navController.popBackStack();
        }
    }

    @Override
    public void onGetUserDetailFailed(int code) {
        // Only 401 is handled, with a toast and a full logout; other failure codes leave the
        // screen as it is.
        if (code == 401) {
            CustomToast.showToast(requireContext(), requireContext().getString(R.string.msg_err_unauthorized), CustomToast.ERROR);
            onLogout();
        }
    }

    /**
     * Applied 80 ms later on the main looper, unless the screen has closed by then.
     */
    @Override
    public void onGetUserDetailSuccess(UserProfile user) {
        new Handler().postDelayed(() -> {
            if (!isAdded()) return;
            Utils.hideKeyboard(requireActivity());
            String finalFullName = user.getData().getFullName();
            String finalAddress = user.getData().getAddress();
            String finalDob = user.getData().getDob();
            // These three reads pass no default and are compared with equals further down.
            String gameAge = prefs.getString("game_age");
            String checkAgeLogin = prefs.getString("check_age_login");
            String isPlayerUpdate = prefs.getString("show_player_update");
            boolean isBillVerified = user.getData().getIsBillVerified();
            // With login age checks on and the bill verified, the SDK profile is fetched again
            // once the birthday meets the game age.
            if(checkAgeLogin.equals("true") && isBillVerified){
                if(Utils.isAgePlus(finalDob, Integer.parseInt(gameAge))) {
                    VS.Companion.doGetProfile();
                }
            }
            String isUpdatedKyc = prefs.getString("is_updated_kyc", "false");
            if (checkAgeLogin.equals("false") && isUpdatedKyc.equals("true")) {
                if (isPlayerUpdate.equals("true")) {
                }
            }
            // After a KYC save on a screen launched with activity "game", the widget is turned
            // back on. The host then receives REQUEST_LOGIN_SUCCESS with a UserInfo JSON of id,
            // username, valid status and region.
            String flagUpdate = requireActivity().getIntent().getStringExtra("activity");
            if (isUpdatedKyc.equals("true") && flagUpdate != null && flagUpdate.equals("game")) {
                VS.Companion.doTurnOnWidget(VS.Companion.getInstance().getActivity());
                VS.HandleResultListener handleResultListener = VS.Companion.getInstance().getHandleResultListener();
                UserInfo userInfo = new UserInfo();
                userInfo.set_id(user.data.get_id());
                userInfo.setUsername(user.data.getUsername());
                userInfo.setValidStatus(user.data.getValidStatus());
                userInfo.setRegion(user.data.getRegion());
                handleResultListener.onActionComplete(
                        VS.REQUEST_LOGIN_SUCCESS,
                        VS.RESULT_OK,
                        new Gson().toJson(userInfo)
                );

            }
            // Missing name or birthday marks the profile as incomplete.
            boolean flagDisabled = false;
            if (finalFullName == null || finalFullName.isEmpty() ||
                    finalDob == null || finalDob.isEmpty()) {
                flagDisabled = true;
            }

            // Decision order: after a KYC update, checkAge runs. An intent isUpdate of "true" only
            // logs. Incomplete data stores is_edit "true" to force editing. Complete data runs
            // checkAge.
            String flag = requireActivity().getIntent().getStringExtra("isUpdate");
            if (isFromKycUpdated) {
                checkAge( user);
            } else {
                if (flag != null && flag.equals("true")) {
                    Log.i(TAG, "USER DETAIL 360::");
                } else {
                    if (flagDisabled) {
                        prefs.saveString("is_edit", "true");
                    } else {
                    checkAge( user);
                    }
                }
            }
            // isUpdate is read after that step, so an incomplete profile switches to update mode
            // in the same pass.
            isUpdate = prefs.getString("is_edit", "false").equals("true");
            String fullNameInfo = prefs.getString("fullname_info");
            String addressInfo = prefs.getString("address_info");
            String dobInfo = prefs.getString("dob_info");
            String phoneInfo = prefs.getString("phone_info");
            String idCardInfo = prefs.getString("id_info");
            // Non-empty drafts override the server values, so text typed before a reload survives
            // it.
            if (fullNameInfo != null && !fullNameInfo.isEmpty()) {
                finalFullName = fullNameInfo;
            }
            if (dobInfo != null && !dobInfo.isEmpty()) {
                finalDob = dobInfo;
            }
            edtFullname.setText(finalFullName);
            if (finalDob != null && !finalDob.isEmpty()) {
                edtBirthday.setText(finalDob);
            }
            // The phone draft wins when present; otherwise the server number is shown.
            if (phoneInfo == null || phoneInfo.isEmpty()) {
                phoneInfo = user.getData().getPhoneNumber();
            }
            edtPhone.setText(phoneInfo);

            isVerifiedPhone = user.getData().getIsPhoneVerified();
            // A verified phone is locked and marked with a green check. An unverified one only
            // loses the icon; enabling it is left to onEdit.
            if (isVerifiedPhone) {
                edtPhone.setEnabled(false);
                edtPhone.setSuffixIcon(R.drawable.ic_check_green_2);
            } else {
                edtPhone.setSuffixIcon(0);

            }
            // Rebinds Save because onEdit may not have run on this instance yet.
            btnSave.setOnClickListener(v -> onSaveProfile());
        }, 80);
    }

    /**
     * is_updated_kyc lets the following detail load report back to the game. isFromKycUpdated
     * makes that load run checkAge.
     */
    @Override
    public void onSaveProfileSuccess() {
        // Clearing is_edit makes the next load start read-only.
        prefs.saveString("is_edit", "false");


        prefs.saveString("is_updated_kyc", "true");
        CustomToast.showToast(getActivity(), getString(R.string.msg_update_success), CustomToast.SUCCESS);

        isFromKycUpdated = true;
        isEdit = false;
        btnSave.setVisibility(View.INVISIBLE);
        trackingKycAction();
        // The reload runs checkAge through isFromKycUpdated. It is requested before removeKey, but
        // its result is applied 80 ms after it arrives.
        getPresenter().getUserDetail();
        removeKey();

    }

    @Override
    public void onSaveProfileFailed(String msg) {
        // Only a toast is shown; the fields stay locked from onSaveProfile and the Edit button is
        // visible for another attempt.
        CustomToast.showToast(getActivity(), msg, CustomToast.ERROR);
    }

    @Override
    public void onVerifyOtp(Map<String, String> mapParams) {
        // Launches the OTP screen for the phone in the request, passing the whole parameter map so
        // the save can continue once the code is verified.
        String msg = getString(R.string.lbl_verify_code_phone);
        String field = mapParams.get("phone_number");
        Intent intent = new Intent(getActivity(), CustomOtpActivity.class);
        intent.putExtra("msg", msg);
        intent.putExtra("type", "phone");
        intent.putExtra("field", field);
        intent.putExtra("map_params", (Serializable) mapParams);
        intent.putExtra("activity", "kyc");

        activityOtpResultLauncher.launch(intent);
    }

    @Override
    public void onTaskComplete(String field, @Nullable String type, @Nullable String otpCode, Map<String, String> params) {
        // Any completed OTP result is treated as a successful save; the field, type, code and
        // parameters are not inspected.
        onSaveProfileSuccess();
    }

    /**
     * Forwards an external result to whichever callbacks are set; either one may be absent.
     */
    public void handleResultFromActivity(String resultData, String field, String type, String otpCode, Map<String, String> params) {
        if (mCallback != null) {
            mCallback.onTaskComplete(resultData);
        }
        if (mOtpCallback != null) {
            mOtpCallback.onTaskComplete(field, type, otpCode, params);
        }
    }

    /**
     * Both launchers are field initialisers because registerForActivityResult has to be called
     * before the fragment is created. A successful age check with result data reports "Success" to
     * mCallback.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    if (mCallback != null) {
                        mCallback.onTaskComplete("Success");
                    }
                }
            });

    private final ActivityResultLauncher<Intent> activityOtpResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A result with no data is dropped. Otherwise the extras are handed to the host's
                // OTP callback when there is one, or else to this fragment, which finishes the
                // save.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data == null) {
                        return;
                    }
                    String field = data.getStringExtra("field");
                    String type = data.getStringExtra("type");
                    String otpCode = data.getStringExtra("otp");
                    HashMap<String, String> mapParams = (HashMap<String, String>) data.getSerializableExtra("map_params");

                    if (mOtpCallback != null) {
                        mOtpCallback.onTaskComplete(field, type, otpCode, mapParams);
                    } else {
                        onTaskComplete(field, type, otpCode, mapParams);
                    }
                }
            });

    /**
     * Replaces any callback set in onAttach.
     */
    public void setCallback(UserProfileFragmentCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that implements UserProfileFragmentCallback is also cast to
        // UpdatePaymentVerifyCallback, so such a host must implement both.
        if (context instanceof UserProfileFragmentCallback) {
            mCallback = (UserProfileFragmentCallback) context;
            mOtpCallback = (UpdatePaymentVerifyCallback) context;
        }
        // A UserProfileActivity host gets this fragment as both of its listeners, so results flow
        // in both directions.
        if (context instanceof UserProfileActivity) {
            UserProfileActivity activity = (UserProfileActivity) context;
            activity.setFragmentListener(this);
            activity.setFragmentOtpListener(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Khởi tạo giá trị cho các biến
        if (savedInstanceState != null) {
            // Khôi phục từ bundle nếu có
            blackA9 = savedInstanceState.getInt("black_a9",
                    ContextCompat.getColor(requireContext(), R.color.txtText));
            // Saved colours are restored when present; otherwise each falls back to its resource
            // colour.
            txtHint = savedInstanceState.getInt("txt_hint",
                    ContextCompat.getColor(requireContext(), R.color.txtHint));
        } else {
            // Khởi tạo mới
            blackA9 = ContextCompat.getColor(requireContext(), R.color.txtText);
            txtHint = ContextCompat.getColor(requireContext(), R.color.txtHint);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_acc_profile, container, false);
        // prefs is assigned here, before onViewCreated and the watchers use it.
        prefs = VS.Companion.getInstance().getPref();

        if(getArguments() != null){
            // Edit-info mode comes from the arguments; without an "isUpdateInfo" entry it stays
            // false.
            isEditInfo = getArguments().getBoolean("isUpdateInfo",false);
        }
        isEdit = prefs.getString("is_edit", "false").equals("true");

        edtFullname = rootView.findViewById(R.id.edt_fullName);
        edtBirthday = rootView.findViewById(R.id.edt_birthday);
        edtPhone = rootView.findViewById(R.id.edt_phone);
        btnSave = rootView.findViewById(R.id.btn_save);
        btnEdit = rootView.findViewById(R.id.btn_edit);

        // With focus and input type removed, a tap reaches the click listener that opens the
        // picker instead of the keyboard.
        edtBirthday.setFocusable(false);
        edtBirthday.setCursorVisible(false);
        edtBirthday.setInputType(InputType.TYPE_NULL);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drafts and stored user-info keys are cleared, and the activity is dropped from
        // ActivityHelper's list, which addActivity filled in onViewCreated.
        removeKey();
        ActivityHelper.removeActivity(requireActivity());
        Utils.removeUserInfoKey();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Registers the host so that onLogout's finishAllActivities can close it.
        ActivityHelper.addActivity(requireActivity());
        super.onViewCreated(view, savedInstanceState);
        // In landscape, hide the save button while the keyboard is open
        KeyboardVisibilityEvent.setEventListener(
                requireActivity(),
                getViewLifecycleOwner(),  // Lifecycle owner quản lý chu kỳ sống
                isOpen -> {
                    // In portrait, Save visibility is left to the other handlers.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        CustomGreenButton btnSave = rootView.findViewById(R.id.btn_save);
                        if (isOpen) {
                            btnSave.setVisibility(View.GONE);

                        } else {
                            btnSave.setVisibility(View.VISIBLE);

                        }
                    }
                }
        );
        // The view starts read-only; onEdit or the detail handlers unlock fields later.
        edtFullname.setEnabled(false);
        edtBirthday.setEnabled(false);
        edtBirthday.setSuffixIcon(0);
        edtPhone.setEnabled(false);

        // The detail result fills the fields. The validator below is ready before any Save click
        // can reach onSaveProfile.
        getPresenter().getUserDetail();
        VS.Companion.getSettings();
        profileValidate = new ProfileValidateUtils(rootView);
        profileValidate.initValidate();

        btnBack = rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> onGoBack());
        String flag = requireActivity().getIntent().getStringExtra("isUpdate");
        if (flag != null && flag.equals("true")) {
            isUpdate = true;
        }

        String flagShowBack = requireActivity().getIntent().getStringExtra("showBackBtn");
        // A "showBackBtn" extra of "true" disables the back button, so this screen cannot be left
        // through it.
        if (flagShowBack != null && flagShowBack.equals("true")) {
            btnBack.setEnabled(false);
        }

        if (prefs.getString("is_edit", "false").equals("true")) {
            isUpdate = true;
        }
        // onEdit toggles the stored flag. Whatever the toggle produced, Edit is then hidden and
        // Save forced visible.
        btnEdit.setOnClickListener(v -> {
            this.onEdit();
            btnEdit.setVisibility(View.INVISIBLE);
            btnSave.setVisibility(View.VISIBLE); // Hiển thị nút save
        });

        // The picker opens only in one of the three edit states; a read-only tap does nothing.
        edtBirthday.setOnClickListener(v -> {
            if (isEdit || isUpdate || isEditInfo) {
                showBirthPicker();
            }
        });
        // The IME Next action on the name hides the keyboard, drops focus and jumps to the date
        // picker. Returning true consumes the action; other actions keep the default behaviour.
        edtFullname.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // Ẩn bàn phím
                }
                v.clearFocus(); // Xóa focus khỏi edtFullname
                showBirthPicker(); // Gọi phương thức để hiển thị DatePicker
                return true; // Chặn hành vi mặc định
            }
            return false; // Tiếp tục hành vi mặc định cho các hành động khác
        });
        // Edit-info mode opens straight into editing by running the edit listener.
        if(isEditInfo){
            btnEdit.performClick();
        }
        VS vs = VS.Companion.getInstance();
        prefs = vs.getPref();
        // Every text change writes the whole text to the key. The setText calls in the detail
        // handlers fire these watchers too, so the keys end up holding the last displayed text,
        // not only typed text.
        addWatchTextChange(edtFullname, "fullname_info");
        addWatchTextChange(edtPhone, "phone_info");




    }

    /**
     * Fills the views from a cached profile after an 80 ms delay, skipped if the fragment has been
     * detached. Unlike onGetUserDetailSuccess, it also shows the username and verified mark, makes
     * Save visibility follow isUpdate, and never calls checkAge.
     */
    public void setViewUser(UserProfile user, ViewGroup view) {
        new Handler().postDelayed(() -> {
            if (!isAdded()) return;
            Utils.hideKeyboard(requireActivity());

            String finalFullName = user.getData().getFullName();
            String finalAddress = user.getData().getAddress();
            String finalDob = user.getData().getDob();

            boolean flagDisabled = false;
            if (finalFullName == null || finalFullName.isEmpty() ||
                    finalDob == null || finalDob.isEmpty()) {
                flagDisabled = true;
            }

            String flag = requireActivity().getIntent().getStringExtra("isUpdate");
            if (isFromKycUpdated) {
                // Do nothing
            } else {
                if (flag != null && flag.equals("true")) {
                    Log.i(TAG, "USER DETAIL 360::");
                } else {
                    // An incomplete profile stores is_edit "true", which makes isUpdate true just
                    // below.
                    if (flagDisabled) {
                        prefs.saveString("is_edit", "true");
                    }
                }
            }
            isUpdate = prefs.getString("is_edit", "false").equals("true");
            isVerifiedPhone = user.getData().getIsPhoneVerified();
            View imgVerify = view.findViewById(R.id.show_checked);

            if (isVerifiedPhone) {
                imgVerify.setVisibility(View.VISIBLE);
            } else {
                imgVerify.setVisibility(View.GONE);
            }

            String fullNameInfo = prefs.getString("fullname_info");
            String addressInfo = prefs.getString("address_info");
            String dobInfo = prefs.getString("dob_info");
            String phoneInfo = prefs.getString("phone_info");
            String idCardInfo = prefs.getString("id_info");

            TextView txtUsername = view.findViewById(R.id.txt_username);
            txtUsername.setText(user.getData().getUsername());

            if (fullNameInfo != null && !fullNameInfo.isEmpty()) {
                finalFullName = fullNameInfo;
            }
            edtFullname.setText(finalFullName);
            if (dobInfo != null && !dobInfo.isEmpty()) {
                finalDob = dobInfo;
            }
            if (finalDob != null && !finalDob.isEmpty()) {
                edtBirthday.setText(finalDob);
            }
            // An incomplete profile leaves the birthday enabled so it can be filled in.
            if (flagDisabled) {
                edtBirthday.setEnabled(true);
            }
            if (addressInfo != null && !addressInfo.isEmpty()) {
                finalAddress = addressInfo;
            }
            if (phoneInfo == null || phoneInfo.isEmpty()) {
                phoneInfo = user.getData().getPhoneNumber();
            }
            edtPhone.setText(phoneInfo);
            // An unverified phone is editable, with a bordered background, only in update mode;
            // otherwise it stays gray and disabled.
            if (isVerifiedPhone) {
                edtPhone.setEnabled(false);
                edtPhone.setBackgroundResource(R.drawable.bg_text_gray);
            } else {
                edtPhone.setEnabled(isUpdate);
                edtPhone.setBackgroundResource(isUpdate ? R.drawable.edittext_border : R.drawable.bg_text_gray);
            }

            String idCardNumber = idCardInfo;
            if (idCardInfo == null || idCardInfo.isEmpty()) {
                idCardNumber = user.getData().getIndentityCardNumber();
            }
            btnSave.setVisibility(isUpdate ? View.VISIBLE : View.INVISIBLE);
            btnSave.setOnClickListener(v -> onSaveProfile());
        }, 80);
    }
    /**
     * Java picks this overload for EditText arguments, as the more specific type; the TextView
     * version below covers other views.
     */
    private void addWatchTextChange(EditText et, String key) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                prefs.saveString(key, text);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void addWatchTextChange(TextView et, String key) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                prefs.saveString(key, text);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void onChangeBg(EditText edt, boolean isEnabled) {
        // The background change is posted 10 ms later rather than applied at once.
        new Handler().postDelayed(() -> {
            edt.setBackgroundResource(isEnabled ? R.drawable.edittext_border : R.drawable.bg_text_gray);
        }, 10);
    }
    private void onChangeBg(TextView edt, boolean isEnabled) {
        // Text colour and enabled state change together, so a disabled field shows the hint
        // colour.
        edt.setTextColor(isEnabled ? blackA9 : txtHint);
        edt.setEnabled(isEnabled);
    }
}
