/*
 * Drives the account-update screen: it asks the presenter for the profile, fills the email field,
 * and picks which password rows and buttons to show from the profile's default-password and
 * email-verified flags. Saving validates the form and sends the email plus one password field to
 * the presenter. A reply that needs a code opens an OTP activity, whose result goes back through
 * the verify callback to saveAccountSuccess, which loads the profile again. Typed email is copied
 * into preferences and passwords into the state Bundle, and saveInfoAfterRotate writes them back
 * after the view is rebuilt. EventBus profile events that force an update trigger a new load while
 * the fragment is between onStart and onStop.
 */
package vn.garritia.sdk.ui.account.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.gson.Gson;

import io.reactivex.rxjava3.annotations.NonNull;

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
import vn.garritia.sdk.data.model.EventBusProfileEvent;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.ui.account.activity.CustomOtpActivity;
import vn.garritia.sdk.ui.account.activity.UpdateAccountActivity;
import vn.garritia.sdk.ui.account.presenter.UpdateAccountPresenter;
import vn.garritia.sdk.ui.account.utils.UpdateAccountValidateUtils;
import vn.garritia.sdk.ui.account.view.UpdateAccountView;
import vn.garritia.sdk.ui.base.BaseFrament;
import vn.garritia.sdk.ui.listener.AccountVerifyCallback;
import vn.garritia.sdk.ui.widget.CustomEditText;
import vn.garritia.sdk.ui.widget.CustomGreenButton;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.ui.widget.ProgressDialog;
import vn.garritia.sdk.utils.CallbackSaveInstance;
import vn.garritia.sdk.utils.CallbackSaveInstanceManager;
import vn.garritia.sdk.utils.ResourceUtils;
import vn.garritia.sdk.utils.ViewUtils;

/**
 * Acts as the presenter's view and also as an AccountVerifyCallback, so it can be handed to
 * setCallback to receive OTP results itself.
 */
public class UpdateAccountFragment extends BaseFrament<UpdateAccountPresenter, UpdateAccountView> implements UpdateAccountView, AccountVerifyCallback {
    private View rootView;
    EditText edtEmail, edtPassword, edtVerifyPassword;
    Button btnSave;
    LinearLayout showVerifyPass;
    PreferenceUtils prefs;
    private UpdateAccountValidateUtils accValidate;
    private final boolean isEdit = false;
    /**
     * Set only by onGetUserDetailSuccess: false for a default-password account, true otherwise. It
     * decides which password field handleSaveAccount sends.
     */
    private boolean isUserUpdated = false;
    /**
     * Filled from the state Bundle in onCreate, written into the fields by saveInfoAfterRotate,
     * and cleared by removeKey.
     */
    private String savedPassword;
    private String savedPasswordVerify;
    /**
     * Registered in the constructor, because the launcher must be registered before the fragment
     * reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher;
    public UpdateAccountFragment() {
        // Forward the OTP screen result to the verify callback
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled OTP screen, or one that returns no data, is ignored, so nothing
                    // reaches the callback.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data == null) {
                            return;
                        }
                        String field = data.getStringExtra("field");
                        String type = data.getStringExtra("type");
                        String otp = data.getStringExtra("otp");
                        // mCallback stays null unless the host activity implements the interface
                        // or setCallback was called, and then the result is dropped.
                        if (mCallback != null) {
                            mCallback.onTaskComplete(field, type, otp);
                        }
                    }
                });
    }

    /**
     * Assigned in onAttach from the host, or replaced later through setCallback; the last
     * assignment wins.
     */
    private AccountVerifyCallback mCallback;

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);
        // Make sure that presenting Activity implementing the interface
        if (context instanceof AccountVerifyCallback) {
            mCallback = (AccountVerifyCallback) context;
        }

        // Registers this fragment with the host so the activity can reach it, for example through
        // handleResultFromActivity.
        if (context instanceof UpdateAccountActivity) {
            ((UpdateAccountActivity) context).setFragmentListener(this);
        }
    }

    public void setCallback(AccountVerifyCallback callback) {
        mCallback = callback;
    }

    /**
     * The arguments carry a fixed "updateAccount" entry.
     */
    public static UpdateAccountFragment getInstance() {
        UpdateAccountFragment fragment = new UpdateAccountFragment();
        Bundle args = new Bundle();
        args.putString("updateAccount", "updateAccount");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Bundle holds passwords only if onSaveInstanceState ran while rootView existed.
        if (savedInstanceState != null) {
            savedPassword = savedInstanceState.getString("password");
            savedPasswordVerify = savedInstanceState.getString("password_verify");
        }
        // The request is sent before any view exists. onGetUserDetailSuccess writes to fields that
        // are bound in onViewCreated, so it relies on the reply arriving after that.
        getPresenter().getAccountDetail();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // State can be saved when there is no view, for example before onCreateView or after the
        // view is destroyed, so there are no fields to read.
        if (rootView == null) {
            return;
        }
        EditText passwordView = rootView.findViewById(R.id.edt_password_re);
        EditText verifyPasswordView = rootView.findViewById(R.id.edt_verify_pass_re);
        if (passwordView != null) {
            outState.putString("password", passwordView.getText().toString().trim());
        }
        if (verifyPasswordView != null) {
            outState.putString("password_verify", verifyPasswordView.getText().toString().trim());
        }
    }

    /**
     * Parses the cached "user_object" JSON and sends it down the same path as a presenter reply.
     * An empty string means nothing is cached, and the method returns early.
     */
    private void getUserInfo() {
        String jsonData = prefs.getString("user_object", "");
        if (jsonData.isEmpty()) {
            return;
        }
        Gson gson = new Gson();
        UserProfile data = gson.fromJson(jsonData, UserProfile.class);
        onGetUserDetailSuccess(data);
    }

    private void handleDoneAction() {
        final EditText edtVerifyPass = rootView.findViewById(R.id.edt_verify_pass_re);
        // Returning true on Done consumes the action. The keyboard is hidden and focus cleared
        // instead of moving to another view.
        edtVerifyPass.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                v.clearFocus();
                return true;
            }
            return false;
        });
    }

    private void handleGoBack() {
        // requireParentFragment throws when this fragment is not nested inside a NavHostFragment.
        NavController controller = NavHostFragment.findNavController(requireParentFragment());
        controller.popBackStack();
        // Clears stored email and passwords so the screen does not refill them the next time it
        // opens.
        removeKey();
    }

    private void handleSaveAccount() {
        ViewUtils.hideKeyboard(requireActivity());
        // On failed validation nothing is sent.
        if (!accValidate.isValidate()) return;
        final String email = this.edtEmail.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        // Default-password accounts send the main password field. Otherwise the verify-password
        // field's text goes under the same "password" key.
        if (!isUserUpdated) {
            this.edtPassword = rootView.findViewById(R.id.edt_password_re);
            final String password = this.edtPassword.getText().toString().trim();
            map.put("password", password);
            getPresenter().updateAccount(map);
        } else {
            this.edtVerifyPassword = rootView.findViewById(R.id.edt_verify_pass_re);
            final String verifyPassword = this.edtVerifyPassword.getText().toString().trim();
            map.put("password", verifyPassword);
            getPresenter().updateAccount(map);
        }
    }

    private void initUi() {
        edtEmail = rootView.findViewById(R.id.edt_email_re);
        edtPassword = rootView.findViewById(R.id.edt_password_re);
        edtVerifyPassword = rootView.findViewById(R.id.edt_verify_pass_re);
        btnSave = rootView.findViewById(R.id.btn_save_acc);
        showVerifyPass = rootView.findViewById(R.id.show_verify_pass);
        // The verify-password row stays hidden until onGetUserDetailSuccess decides from the
        // profile.
        showVerifyPass.setVisibility(View.GONE);

        View back = rootView.findViewById(R.id.btn_back);
        back.setOnClickListener(view -> handleGoBack());

        ImageView logo = rootView.findViewById(R.id.logo);
        if (logo != null) {
            logo.setImageResource(ResourceUtils.getCompanyIconVer());
        }
    }

    private void onSaveAccount() {
        // onViewCreated calls this before initUi, so the button is looked up here as well.
        btnSave = rootView.findViewById(R.id.btn_save_acc);
        btnSave.setOnClickListener(v -> handleSaveAccount());
    }

    private void removeKey() {
        prefs.remove("email");
        prefs.remove("password");
        prefs.remove("password_verify");
        savedPassword = null;
        savedPasswordVerify = null;
    }

    private void saveInfoAfterRotate() {
        // Email comes from preferences, written by the save-instance callback. Passwords come from
        // the fields restored in onCreate.
        String email = prefs.getString("email");
        String password = savedPassword;
        String password_verify = savedPasswordVerify;

        final String jsonData = prefs.getString("user_object", "");
        // With no cached profile the method returns before restoring anything, so typed values are
        // lost in that case.
        if (jsonData.isEmpty()) {
            return;
        }
        Gson gson = new Gson();
        UserProfile data = gson.fromJson(jsonData, UserProfile.class);
        boolean is_email_verified = data.getData().getIsEmailVerified();
        // Only non-empty values overwrite the fields. Empty or null ones keep whatever the fields
        // already hold.
        if (email != null && !email.isEmpty()) {
            edtEmail.setText(email);
        }
        if (password != null && !password.isEmpty()) {
            ((EditText) rootView.findViewById(R.id.edt_password_re)).setText(password);
        }
        if (password_verify != null && !password_verify.isEmpty()) {
            ((EditText) rootView.findViewById(R.id.edt_verify_pass_re)).setText(password_verify);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_acc_update, container, false);

        // The callback is handed to a shared manager, and each onCreateView replaces it with one
        // bound to the new rootView. At save time it reads all three fields and also keeps the
        // email in preferences for saveInfoAfterRotate.
        CallbackSaveInstanceManager.setCallback(new CallbackSaveInstance() {
            @Override
            public void onSaveInstance(@NonNull Bundle outState) {
                EditText edtEmail = rootView.findViewById(R.id.edt_email_re);
                EditText edtPassword = rootView.findViewById(R.id.edt_password_re);
                EditText edtVerifyPassword = rootView.findViewById(R.id.edt_verify_pass_re);

                final String emailInput = edtEmail.getText().toString().trim();
                final String passwordInput = edtPassword.getText().toString().trim();
                final String verifyPasswordInput = edtVerifyPassword.getText().toString().trim();

                outState.putString("email", emailInput);
                outState.putString("password", passwordInput);
                outState.putString("password_verify", verifyPasswordInput);

                // save to sharedPreference
                PreferenceUtils pref = VS.Companion.getInstance().getPref();
                pref.saveString("email", emailInput);
                ImageView logo = rootView.findViewById(R.id.logo);
                if (logo != null) {
                    logo.setImageResource(ResourceUtils.getCompanyIconVer());
                }
            }

            @Override
            public void onRestoreInstance(@NonNull Bundle savedInstanceState) {
            }
        });
        return rootView;
    }

    @Override
    protected UpdateAccountPresenter providePresenter() {
        return new UpdateAccountPresenter();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The validator is built over the inflated view before the save click handler can call
        // isValidate.
        accValidate = new UpdateAccountValidateUtils(rootView);
        accValidate.initValidate();

        VS.Companion.getSettings();
        onSaveAccount();

        handleDoneAction();
        initUi();

        // saveInfoAfterRotate, removeKey and onGetUserDetailSuccess read prefs, so it must be
        // assigned before any of them runs.
        prefs = VS.Companion.getInstance().getPref();
        saveInfoAfterRotate();
        // Add keyboard event listener
        KeyboardVisibilityEvent.setEventListener(
                requireActivity(),
                getViewLifecycleOwner(),
                isOpen -> {
                    Configuration configuration = getResources().getConfiguration();
                    // In landscape the save button is hidden while the keyboard is open and shown
                    // again when it closes. In portrait the listener changes nothing.
                    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        CustomGreenButton btnSubmit = rootView.findViewById(R.id.btn_save_acc);
                        if (isOpen) {
                            btnSubmit.setVisibility(View.GONE);
                        } else {
                            btnSubmit.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void showError(String response) {
        CustomToast.showToast(getActivity(), response, CustomToast.ERROR);
    }

    @Override
    public void verifyAccountSuccess() {
        // Finishes the host with RESULT_OK and an "updateAccount" extra so the caller can tell
        // which flow completed.
        CustomToast.showToast(getActivity(), getString(R.string.scc_verify_success), CustomToast.SUCCESS);
        Intent intent = new Intent();
        intent.putExtra("updateAccount", "updateAccount");
        requireActivity().setResult(Activity.RESULT_OK, intent);
        requireActivity().finish();
    }

    @Override
    public void saveAccountFailed(String response) {
        // Uses the SDK's stored context, because every activity is about to be finished.
        Context context = VS.Companion.getInstance().getContext();
        CustomToast.showToast(context, response, CustomToast.ERROR);
        // This overload logs the user out: it closes all activities, clears every preference,
        // turns off the widget, and reports REQUEST_LOGOUT_SUCCESS with RESULT_OK to the SDK
        // listener.
        ActivityHelper.finishAllActivities();
        VS.Companion.getInstance().getPref().clear();
        VS.Companion.doTurnOffWidget();
        VS.Companion.getHandleResultListener().onActionComplete(
                VS.REQUEST_LOGOUT_SUCCESS,
                VS.RESULT_OK,
                "Logout Successfull"
        );
    }

    @Override
    public void saveAccountFailed(String message, String email, String password) {
        // The OTP screen gets the password under the "password" key; its result returns through
        // activityResultLauncher.
        Intent intent = new Intent(getActivity(), CustomOtpActivity.class);
        // This overload does not log out; it starts the OTP screen for the email instead.
        intent.putExtra("msg", getString(R.string.lbl_verify_code));
        intent.putExtra("type", "email");
        intent.putExtra("field", email);
        intent.putExtra("password", password);
        intent.putExtra("activity", "updateAccount");
        activityResultLauncher.launch(intent);
    }

    public void handleResultFromActivity(String field, String type, String otp) {
        if (mCallback != null) {
            mCallback.onTaskComplete(field, type, otp);
        }
    }

    @Override
    public void onGetUserDetailSuccess(UserProfile data) {
        // The account email takes priority, and the social email is used only when the account
        // email is null or empty. If both are empty, the field keeps the account email set first.
        String email = data.getData().getEmail();
        String socialEmail = data.getData().getSocialEmail();
        boolean is_email_verified = data.getData().getIsEmailVerified();
        boolean isDefaultPw = data.getData().getIsDefaultPw();
        // Example: email "" and social email "a@b" leave "a@b" in the field; email "x@y" leaves
        // "x@y" whatever the social email is.
        edtEmail.setText(email);

        // if email is empty, then set social email to edtEmail
        if (email == null || email.isEmpty()) {
            if (socialEmail != null && !socialEmail.isEmpty()) {
                edtEmail.setText(socialEmail);
            }
        }
        if (email != null && !email.isEmpty()) {
            edtEmail.setText(email);
        }
        CustomEditText edtEmailTop = rootView.findViewById(R.id.et_email);
        LinearLayout viewInfo = rootView.findViewById(R.id.view_info);
        LinearLayout showPass = rootView.findViewById(R.id.show_password);
        // Default-password accounts see the info view and both password rows, get their typed
        // values restored, and save through the main password field.
        if (isDefaultPw) {
            saveInfoAfterRotate();
            viewInfo.setVisibility(View.VISIBLE);
            showPass.setVisibility(View.VISIBLE);
            showVerifyPass.setVisibility(View.VISIBLE);
            isUserUpdated = false;
            // Stored as the string "true" or "false", not as a boolean.
            prefs.saveString("show_password_update", "true");
        } else {
            showPass.setVisibility(View.GONE);
            isUserUpdated = true;
            prefs.saveString("show_password_update", "false");
            // A verified email is shown read-only in the top field, while the edit area and save
            // button are hidden. An unverified one keeps the edit rows and the save button
            // visible.
            if (is_email_verified) {
                edtEmailTop.setVisibility(View.VISIBLE);
                edtEmailTop.setText(data.getData().getEmail());
                viewInfo.setVisibility(View.INVISIBLE);
                showVerifyPass.setVisibility(View.GONE);
                btnSave.setVisibility(View.GONE);
            } else {
                viewInfo.setVisibility(View.VISIBLE);
                edtEmailTop.setVisibility(View.GONE);
                btnSave.setVisibility(View.VISIBLE);
                showVerifyPass.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onGetUserDetailFailed(String errMessage) {
        CustomToast.showToast(getActivity(), errMessage, CustomToast.ERROR);
    }

    @Override
    public void saveAccountSuccess(String requestField, String requestType, boolean verifyStatus) {
        // Reloading the detail lets onGetUserDetailSuccess reset the layout, for example hiding
        // the save button once the email is verified.
        getPresenter().getAccountDetail();
        ProgressDialog dialog = new ProgressDialog(getContext());
        // The progress dialog is dismissed in the same call that shows it, so it stays open only
        // for that call.
        dialog.show();
        CustomToast.showToast(getActivity(), getString(R.string.scc_verify_success), CustomToast.SUCCESS);
        // close dialog
        dialog.dismiss();
    }

    @Override
    public void onTaskComplete(String requestField, @Nullable String requestType, @Nullable String otp) {
        // Only an "email" type leads to saveAccountSuccess. A null or other type does nothing, and
        // the OTP value is not used here.
        if (requestType != null && requestType.equals("email")){saveAccountSuccess(requestField, "", false);}
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register and unregister are paired in onStart and onStop, so profile events reach the
        // fragment only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusProfileEvent event) {
        Log.d("Vihub", "EventBusEditEvent: " + event.forceUpdateProfile);
        // Events without forceUpdateProfile are only logged and trigger no reload.
        if (!event.forceUpdateProfile) return;
        getPresenter().getAccountDetail();
    }
}
