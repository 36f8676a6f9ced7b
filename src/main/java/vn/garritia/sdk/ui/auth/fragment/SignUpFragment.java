/*
 * Drives the email sign-up screen inside LoginActivity. onCreateView inflates the layout and
 * registers a save/restore callback for the typed email and password. onViewCreated wires the
 * register, done and quick-login controls, builds the validator and refills an email kept under
 * "email_re". A register click validates the fields, reads the client id and two consent flags
 * from the shared VS preferences and hands everything to SignUpPresenter. On success the host
 * switches to its first tab, the credentials go to the callback LoginFragment registered, an
 * AppsFlyer registration event is logged, and the saved keys are cleared before a toast or a move
 * to email verification.
 */
package vn.garritia.sdk.ui.auth.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.ui.auth.activity.AuthVerifyActivity;
import vn.garritia.sdk.ui.auth.activity.LoginActivity;
import vn.garritia.sdk.ui.auth.listener.CallbackRegister;
import vn.garritia.sdk.ui.auth.presenter.SignUpPresenter;
import vn.garritia.sdk.ui.auth.utils.CallbackRegisterManager;
import vn.garritia.sdk.ui.auth.view.SignUpView;
import vn.garritia.sdk.ui.base.BaseFrament;
import vn.garritia.sdk.ui.payment.WebViewActivity;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.utils.CallbackSaveInstanceRe;
import vn.garritia.sdk.utils.CallbackSaveInstanceReManager;
import vn.garritia.sdk.utils.RegisterValidateUtilsUtils;
import vn.garritia.sdk.utils.ViewUtils;

public class SignUpFragment extends BaseFrament<SignUpPresenter, SignUpView> implements SignUpView {
    /**
     * Host activity cast in onCreate; quick-login clicks and onSignUpSuccess use its
     * quickLoginHelper, tablayout and mViewPager.
     */
    LoginActivity mActivity;
    /**
     * Assigned in initUI; signUp, handleSignUpSuccess and the showHide helpers read this field, so
     * none of them may run before initUI.
     */
    PreferenceUtils prefs;
    View rootView;
    /**
     * Built in onViewCreated after initUI; signUp checks it before sending anything.
     */
    private RegisterValidateUtilsUtils registerValidateUtils;

    /**
     * Public no-argument constructor, which the platform needs in order to recreate the fragment.
     */
    public SignUpFragment() {
    }

    @Override
    protected SignUpPresenter providePresenter() {
        return new SignUpPresenter();
    }

    /**
     * Takes no arguments; unlike LoginFragment, no listener is passed in.
     */
    public static SignUpFragment getInstance() {
        return new SignUpFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a LoginActivity, otherwise this cast throws.
        mActivity = (LoginActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);

        // Registered on each view creation; the callback looks up the fields through rootView when
        // it runs, so it captures their contents at save time.
        CallbackSaveInstanceReManager.setCallback(new CallbackSaveInstanceRe() {
            @Override
            public void onSaveInstance(@NonNull Bundle outState) {
                EditText edtEmail = rootView.findViewById(R.id.edt_email_re);
                EditText edtPass = rootView.findViewById(R.id.edt_password_re);
                final String emailRe = edtEmail.getText().toString().trim();
                final String passRe = edtPass.getText().toString().trim();

                // Both values go into the bundle; only the email is also kept in preferences,
                // which onViewCreated reads back.
                outState.putString("email_re", emailRe);
                outState.putString("pass_re", passRe);

                PreferenceUtils prefs = VS.Companion.getInstance().getPref();
                prefs.saveString("email_re", emailRe);
            }

            @Override
            public void onRestoreInstance(@NonNull Bundle savedState) {
                final String passRe = savedState.getString("pass_re");
                // Restores the password only when it is non-null and non-empty and the view
                // exists.
                if (rootView != null && passRe != null && !passRe.equals("")) {
                    EditText edtPassword = rootView.findViewById(R.id.edt_password_re);
                    edtPassword.setText(passRe);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI runs first, so prefs is assigned before the show/hide helpers use it and before
        // any click can reach signUp.
        initUI();
        registerValidateUtils = new RegisterValidateUtilsUtils(rootView);
        registerValidateUtils.initValidate();
        final PreferenceUtils pref = VS.Companion.getInstance().getPref();
        final String emailRe = pref.getString("email_re");
        // The stored password key is removed here every time, leaving only the email to be
        // refilled.
        pref.remove("pass_re");
        if (emailRe != null && !emailRe.equals("")) {
            EditText edtEmail = rootView.findViewById(R.id.edt_email_re);
            edtEmail.setText(emailRe);
        }
    }

    private void changeBgButton(AppCompatButton btn, boolean enabled) {
        if (enabled) {
            btn.setEnabled(true);
            btn.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.bg_primary_btn));
            btn.setTextColor(ContextCompat.getColor(requireContext(), R.color.primaryBtnText));
        } else {
            btn.setEnabled(false);
            btn.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.bg_gray));
            btn.setTextColor(ContextCompat.getColor(requireContext(), R.color.txtGrayLight));
        }
    }

    private void handleDoneAction() {
        EditText pass = rootView.findViewById(R.id.edt_password_re);
        // Consumes IME_ACTION_DONE after hiding the keyboard and clearing focus; other actions
        // return false and keep their default handling.
        pass.setOnEditorActionListener((v, actionId, event) -> {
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

    private void initUI() {
        // Gives focus to the root view rather than to an input field.
        rootView.requestFocus();
        AppCompatButton btnRegister = rootView.findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(view -> signUp());
        handleDoneAction();
        initQuickLogin();

        // prefs is assigned after initQuickLogin but before the show/hide calls, which read it;
        // moving it below them would make them dereference a null field.
        prefs = VS.Companion.getInstance().getPref();


        showHideFacebookLogin();
        showHideGoogleLogin();

    }

    private void initPolicy() {
        String urlPPolicy = prefs.getString("url_check_agree_tcpp");
        final TextView txtPolicy = rootView.findViewById(R.id.txt_policy);
        final CheckBox cbPolicy = rootView.findViewById(R.id.cb_policy);
        cbPolicy.setChecked(true);
        cbPolicy.setEnabled(false);

        txtPolicy.setPaintFlags(txtPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtPolicy.setOnClickListener((View view) -> {
            Intent it = new Intent(getActivity(), WebViewActivity.class);
            it.putExtra("url", urlPPolicy.isEmpty() || urlPPolicy.equals("null")
                    ? VS.Companion.getStringResource(R.string.app_policy) : urlPPolicy);
            requireActivity().startActivity(it);
        });
    }

    private void showHideFacebookLogin() {
        final String allowFacebookLogin = prefs.getString("allow_facebook_login");
        // Visible only for the exact string "true"; any other value hides the Facebook button.
        if (allowFacebookLogin.equals("true")) {
            rootView.findViewById(R.id.btn_login_facebook).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.btn_login_facebook).setVisibility(View.GONE);
        }
    }

    private void showHideGoogleLogin() {
        final String allowGoogleLogin = prefs.getString("allow_google_login");
        // Same rule for Google: only the exact string "true" shows the button.
        if (allowGoogleLogin.equals("true")) {
            rootView.findViewById(R.id.btn_login_google).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.btn_login_google).setVisibility(View.GONE);
        }
    }

    private void showHideQuickLogin() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView.findViewById(R.id.quick_login).setVisibility(View.GONE);
            return;
        }
        final String allowFacebookLogin = prefs.getString("allow_facebook_login");
        final String allowGoogleLogin = prefs.getString("allow_google_login");
        final String allowPlayNow = prefs.getString("allow_login_playfast");
        if (allowFacebookLogin.equals("true") || allowGoogleLogin.equals("true") || allowPlayNow.equals("true")) {
            rootView.findViewById(R.id.quick_login).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.quick_login).setVisibility(View.GONE);
        }
    }

    private void initQuickLogin() {
        rootView.findViewById(R.id.btn_login_facebook).setOnClickListener(view -> {
            mActivity.quickLoginHelper.onLoginWithFB();
        });
        rootView.findViewById(R.id.btn_login_google).setOnClickListener(view -> {
            mActivity.quickLoginHelper.onLoginWithGoogle();
        });
        rootView.findViewById(R.id.btn_play_now).setOnClickListener(view -> {
            mActivity.quickLoginHelper.onPlayNow();
        });
    }


    private void handleSignUpSuccess(String email) {
        final String allowVerifyEmail = prefs.getString("allow_verify_email");
        // The saved keys are cleared before either branch, so the form is not refilled after a
        // finished sign-up.
        removeSignUpKey();
        // Verification is used only when allow_verify_email is exactly "true"; any other value
        // shows a success toast and stays on this screen.
        if (!allowVerifyEmail.equals("true")) {
            CustomToast.showToast(getActivity(), getString(R.string.msg_register_success), CustomToast.SUCCESS);

        } else {
            handleRedirectVerify(email);
        }
    }

    private void handleRedirectVerify(String email) {
        // Passes only the email with activity set to "register", then closes the host activity.
        Intent intent = new Intent(getActivity(), AuthVerifyActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("activity", "register");
        startActivity(intent);
        requireActivity().finish();
    }

    private void removeSignUpKey() {
        PreferenceUtils prefs = VS.Companion.getInstance().getPref();
        prefs.remove("email_re");
        prefs.remove("pass_re");
    }

    private void signUp() {
        // Hides the keyboard before validating, so it closes even when the input is rejected.
        ViewUtils.hideKeyboard(requireActivity());
        boolean isValid = registerValidateUtils.isValidate();
        if (!isValid) {
            return;
        }
        EditText edtEmail = rootView.findViewById(R.id.edt_email_re);
        EditText edtPassword = rootView.findViewById(R.id.edt_password_re);
        String email = edtEmail.getText().toString().trim();
        String password = edtPassword.getText().toString().trim();
        final String clientId = prefs.getString("client_id");
        // Each flag becomes true only for the exact string "true"; for example,
        // show_commit_enough_18 set to "false" sends isOld as false.
        final String isShowAge18 = prefs.getString("show_commit_enough_18");
        final String isShowPolicy = prefs.getString("show_check_agree_tcpp");
        boolean isAccept = isShowPolicy.equals("true");
        boolean isOld = isShowAge18.equals("true");
        // The outcome is reported back through the SignUpView methods of this fragment.
        getPresenter().signUp(email, password, clientId, isAccept, isOld);
    }

    @Override
    public void showError(String error) {
        CustomToast.showToast(getActivity(), error, CustomToast.ERROR);
    }

    private void handleLogRegistrationComplete(String userId, String email) {
        // The user id is set as the AppsFlyer customer id before the event is sent, so the
        // COMPLETE_REGISTRATION event with method "Mail" is linked to that user.
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.REGISTRATION_METHOD, "Mail");
        VS.Companion.doAFCustomTracking(AFInAppEventType.COMPLETE_REGISTRATION, eventValue);
    }

    @Override
    public void onSignUpSuccess(String userId) {
        EditText edtEmail = rootView.findViewById(R.id.edt_email_re);
        EditText edtPass = rootView.findViewById(R.id.edt_password_re);
        // The credentials are read first because later steps hand them to the login form and may
        // finish the activity.
        String email = edtEmail.getText().toString().trim();
        String password = edtPass.getText().toString().trim();

        final TabLayout tabs = mActivity.tablayout;
        // Both the tab bar and the pager move to position 0, and the pager scrolls there smoothly.
        tabs.selectTab(tabs.getTabAt(0));
        mActivity.mViewPager.setCurrentItem(0, true);

        // This is the callback LoginFragment registers in onViewCreated; it fills that form and is
        // cleared after one use, and a null callback skips the fill.
        final CallbackRegister callback = CallbackRegisterManager.getCallback();
        if (callback != null) {
            callback.onSuccess(email, password);
            CallbackRegisterManager.clearCallback();
        }


        // Tracking runs before handleSignUpSuccess, which may finish the activity.
        handleLogRegistrationComplete(userId, email);
        handleSignUpSuccess(email);

    }

    private void onChangeCbPolicy(CheckBox checkBox, AppCompatButton btnRegister) {
        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                changeBgButton(btnRegister, true);
            } else {
                changeBgButton(btnRegister, false);
            }
        });
    }
}
