/*
 * Drives the email and password login screen inside LoginActivity and reports the outcome through
 * the LoginView callbacks. onCreateView inflates the layout and registers a save/restore callback
 * that carries the typed email and password. onViewCreated then wires the controls through initUI,
 * builds the validator, refills the email kept under "email_lg" and registers a
 * CallbackRegisterManager hook that SignUpFragment uses to fill both fields after a sign-up. A
 * login click validates and trims the credentials and hands them to LoginPresenter; the results
 * arrive in onLoginSuccess, the onLoginFailed overloads or showError. The switches for the form
 * and the quick-login buttons are string flags read from the shared VS preferences.
 */
package vn.garritia.sdk.ui.auth.fragment;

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

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.ui.auth.activity.AuthUnlockAccActivity;
import vn.garritia.sdk.ui.auth.activity.AuthVerifyActivity;
import vn.garritia.sdk.ui.auth.activity.ForgotPassActivity;
import vn.garritia.sdk.ui.auth.activity.LoginActivity;
import vn.garritia.sdk.ui.auth.listener.LoginListener;
import vn.garritia.sdk.ui.auth.listener.OnValidAuthListener;
import vn.garritia.sdk.ui.auth.presenter.LoginPresenter;
import vn.garritia.sdk.ui.auth.utils.CallbackRegisterManager;
import vn.garritia.sdk.ui.auth.view.LoginView;
import vn.garritia.sdk.ui.base.BaseFrament;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.utils.CallbackSaveInstance;
import vn.garritia.sdk.utils.CallbackSaveInstanceManager;
import vn.garritia.sdk.utils.SignInValidateUtils;
import vn.garritia.sdk.utils.ViewUtils;

public class LoginFragment extends BaseFrament<LoginPresenter, LoginView> implements LoginView {
    /**
     * Host activity, cast in onCreate; the quick-login buttons reach its quickLoginHelper, so it
     * must be set before any of them is tapped.
     */
    LoginActivity mActivity;
    private View rootView;
    /**
     * Shared VS preferences, assigned in initUI; the showHide helpers read this field, so they
     * must run after that assignment.
     */
    PreferenceUtils prefs;
    /**
     * When null, onLoginSuccess stores the tokens itself and finishes the activity instead of
     * delegating.
     */
    private LoginListener loginListener;
    /**
     * Built in onViewCreated after initUI; onLoginWithEmail asks it whether the fields pass
     * validation before any request is sent.
     */
    private SignInValidateUtils signinValidate;
    /**
     * Optional; showError forwards each error message to it after showing the toast.
     */
    private OnValidAuthListener onValidAuthListener;

    @Override
    protected LoginPresenter providePresenter() {
        return new LoginPresenter();
    }

    /**
     * Keeps the listener in a field rather than in the fragment arguments; passing null selects
     * the self-handling branch of onLoginSuccess.
     */
    public static LoginFragment getInstance(LoginListener listener) {
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setLoginListener(listener);
        return loginFragment;
    }

    public void setOnValidAuthListener(OnValidAuthListener onValidAuthListener) {
        this.onValidAuthListener = onValidAuthListener;
    }

    /**
     * Hides the keyboard before starting the login request; the outcome is reported through the
     * LoginView methods below.
     */
    public void onLogin(String username, String password) {
        ViewUtils.hideKeyboard(requireActivity());
        getPresenter().login(username, password);
    }

    private void handleDoneEvent() {
        EditText password = rootView.findViewById(R.id.edt_password);
        // Returning true for IME_ACTION_DONE consumes the action after hiding the keyboard and
        // clearing focus; any other action returns false, so the default editor behaviour still
        // runs.
        password.setOnEditorActionListener((v, actionId, event) -> {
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must be a LoginActivity, otherwise this cast throws; a fragment
        // that is not attached would store null.
        mActivity = (LoginActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        // The callback is held by CallbackSaveInstanceManager and invoked from outside; it looks
        // up the fields through rootView when it runs, so it captures their contents at save time.
        CallbackSaveInstanceManager.setCallback(new CallbackSaveInstance() {
            @Override
            public void onSaveInstance(@NonNull Bundle outState) {
                EditText edtEmail = rootView.findViewById(R.id.edt_email);
                EditText edtPass = rootView.findViewById(R.id.edt_password);
                final String emailLg = edtEmail.getText().toString().trim();
                final String passLg = edtPass.getText().toString().trim();
                // Both values go into the bundle, but only the email is also written to
                // preferences, which is where onViewCreated refills it from.
                outState.putString("email_lg", emailLg);
                outState.putString("pass_lg", passLg);
                PreferenceUtils prefs = VS.Companion.getInstance().getPref();
                prefs.saveString("email_lg", emailLg);
            }

            @Override
            public void onRestoreInstance(@NonNull Bundle savedState) {
                final String passLg = savedState.getString("pass_lg");
                // Only a non-empty saved password is restored; null or "" leaves the field
                // unchanged, and a null rootView skips the restore.
                if (rootView != null && passLg != null && !passLg.isEmpty()) {
                    EditText edtPassword = rootView.findViewById(R.id.edt_password);
                    edtPassword.setText(passLg);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI comes first because it assigns prefs, which the show/hide helpers inside it read.
        initUI();
        signinValidate = new SignInValidateUtils(rootView);
        signinValidate.initValidate();
        final PreferenceUtils pref = VS.Companion.getInstance().getPref();
        final String emailLg = pref.getString("email_lg");
        // The stored password key is removed on every view creation, so only the email carries
        // over through preferences.
        pref.remove("pass_lg");
        if (emailLg != null && !emailLg.isEmpty()) {
            EditText edtEmail = rootView.findViewById(R.id.edt_email);
            edtEmail.setText(emailLg);
        }
        // Fill in the credentials once a sign-up completes
        CallbackRegisterManager.setCallback((email, password) -> {
            // SignUpFragment.onSignUpSuccess invokes this once and then clears it; because this
            // line runs in onViewCreated, each new view registers the hook again.
            EditText edtEmail = rootView.findViewById(R.id.edt_email);
            EditText edtPassword = rootView.findViewById(R.id.edt_password);
            edtEmail.setText(email);
            edtPassword.setText(password);
        });
    }

    private void initUI() {
        handleDoneEvent();
        prefs = VS.Companion.getInstance().getPref();
        String isShowRegisterForm = prefs.getString("show_register_form");
        String isAllowBasicLogin = prefs.getString("allow_basic_login");
        // The form is hidden only when both flags are exactly "false"; for example,
        // show_register_form "true" with allow_basic_login "false" keeps it visible.
        if (isShowRegisterForm.equals("false") && isAllowBasicLogin.equals("false")) {
            rootView.findViewById(R.id.login_form).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.btn_login_email).setOnClickListener((View v) -> onLoginWithEmail());
        Button btnForgotPass = rootView.findViewById(R.id.btn_forgot_pass);
        btnForgotPass.setOnClickListener((View v) -> onClickForgotPass());
        // Listeners are attached to all three quick-login buttons before their visibility is set,
        // so a hidden button keeps its listener.
        initQuickLogin();
        showHideFacebookLogin();
        showHideGoogleLogin();
        showHidePlayNow();
    }

    /**
     * Opens the forgot-password screen and finishes the host activity, so the login screen is not
     * left behind it.
     */
    private void onClickForgotPass() {
        Intent it = new Intent(getActivity(), ForgotPassActivity.class);
        startActivity(it);
        requireActivity().finish();
    }

    private void onLoginWithEmail() {
        // Returns here when the validator rejects the input, so no request is sent.
        boolean isValid = signinValidate.isValidate();
        if (!isValid) {
            return;
        }

        EditText edtEmail = rootView.findViewById(R.id.edt_email);
        EditText edtPassword = rootView.findViewById(R.id.edt_password);
        // Both values are trimmed, so leading or trailing spaces typed into either field are not
        // sent.
        String email = edtEmail.getText().toString().trim();
        String password = edtPassword.getText().toString().trim();
        onLogin(email, password);
    }

    @Override
    public void onLoginSuccess(String accessToken, String refreshToken, long expiresIn, long refreshExpiresIn) {
        try {
            EditText edtEmail = rootView.findViewById(R.id.edt_email);
            // The username is read before the fields are cleared, because it is returned in the
            // result intent.
            String username = edtEmail.getText().toString();
            edtEmail.setText("");
            EditText edtPass = rootView.findViewById(R.id.edt_password);
            edtPass.setText("");
            // Clears the remembered email and password keys, so the next time the view is created
            // the email field is not refilled.
            removeLoginKey();
            if (loginListener != null) {
                loginListener.onSuccess(accessToken, refreshToken, expiresIn, refreshExpiresIn);
            } else {
                // Without a listener, each token is written through a fresh PreferenceUtils on the
                // activity, with the expiry values stored as text (3600 becomes "3600"). The
                // result intent then carries only the username with RESULT_OK before the activity
                // closes.
                PreferenceUtils preferenceUtils = new PreferenceUtils(requireActivity());
                preferenceUtils.saveString("access_token", accessToken);

                preferenceUtils = new PreferenceUtils(requireActivity());
                preferenceUtils.saveString("refresh_token", refreshToken);

                preferenceUtils = new PreferenceUtils(requireActivity());
                preferenceUtils.saveString("expires_in", String.valueOf(expiresIn));
                preferenceUtils = new PreferenceUtils(requireActivity());
                preferenceUtils.saveString("refresh_expires_in", String.valueOf(refreshExpiresIn));
                Intent intent = new Intent();
                intent.putExtra("username", username);
                requireActivity().setResult(Activity.RESULT_OK, intent);
                requireActivity().finish();
            }
        } catch (Exception e) {
            Log.e("VIHUB", Objects.requireNonNull(e.getMessage()));
        }
    }

    private void removeLoginKey() {
        PreferenceUtils prefs = VS.Companion.getInstance().getPref();
        prefs.remove("email_lg");
        prefs.remove("pass_lg");
    }

    @Override
    public void onLoginFailed(String message, String email, String password) {
        // This overload passes the typed email and password to AuthVerifyActivity with activity
        // set to "login", then closes the host activity.
        Intent intent = new Intent(getActivity(), AuthVerifyActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("password", password);
        intent.putExtra("activity", "login");
        startActivity(intent);
        requireActivity().finish();

    }

    @Override
    public void onLoginFailed(String message, Long code) {
    }

    @Override
    public void onLoginFailed(String message) {
        // This overload opens AuthUnlockAccActivity with the message and closes the host activity.
        Intent intent = new Intent(getActivity(), AuthUnlockAccActivity.class);
        intent.putExtra("message", message);
        startActivity(intent);
        requireActivity().finish();
    }


    @Override
    public void showError(String error) {
        // Each error is shown as a toast and, when a listener is set, also passed to it.
        CustomToast.showToast(getActivity(), error, CustomToast.ERROR);
        if (onValidAuthListener != null) onValidAuthListener.onInvalidAuth(error);
    }


    private void initQuickLogin() {
        // Each button delegates to the host's quickLoginHelper, so mActivity must be a non-null
        // LoginActivity by the time of a click.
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

    private void showHideFacebookLogin() {
        final String allowFacebookLogin = prefs.getString("allow_facebook_login");
        // The button is visible only for the exact string "true"; any other value, such as "TRUE"
        // or "1", hides it.
        if (allowFacebookLogin.equals("true")) {
            rootView.findViewById(R.id.btn_login_facebook).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.btn_login_facebook).setVisibility(View.GONE);
        }
    }

    private void showHidePlayNow() {
        final String allowPlayNow = prefs.getString("allow_login_playfast");
        // Same rule as the other switches: only the exact string "true" shows the play-now button.
        if (allowPlayNow.equals("true")) {
            rootView.findViewById(R.id.btn_play_now).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.btn_play_now).setVisibility(View.GONE);
        }
    }

    private void showHideGoogleLogin() {
        final String allowGoogleLogin = prefs.getString("allow_google_login");
        // Only the exact string "true" shows the Google button; any other value hides it.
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

    /**
     * Replaces any listener set through getInstance; setting a non-null listener later makes
     * onLoginSuccess delegate instead of finishing the activity.
     */
    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }
}
