/*
 * Runs the email code verification dialog: the user types the code sent to an address, and the
 * presenter is asked to verify it or to resend it. The address comes from the fragment arguments.
 * The flow type and password come from the hosting activity's intent. All three are read in
 * onViewCreated, before any button can fire. The flow string decides which presenter calls
 * onVerify and resendVerifyCode make. Results come back through the view callbacks: a verification
 * success shows a dialog that opens the login screen, and a login-flow verification triggers a
 * login whose tokens are stored before the host activity finishes.
 */
package vn.garritia.sdk.ui.auth.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.model.account.AuthChangePassResponse;
import vn.garritia.sdk.helpers.dialog.DialogHelper;
import vn.garritia.sdk.ui.auth.activity.LoginActivity;
import vn.garritia.sdk.ui.auth.presenter.AuthVerifyPresenter;
import vn.garritia.sdk.ui.auth.utils.AuthVerifyValidateUtils;
import vn.garritia.sdk.ui.auth.view.AuthVerifyView;
import vn.garritia.sdk.ui.base.BaseDialogFragment;
import vn.garritia.sdk.ui.widget.CustomResendView;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.utils.Utils;
import vn.garritia.sdk.utils.ViewUtils;

public class AuthVerifyFragmentNew extends BaseDialogFragment<AuthVerifyPresenter, AuthVerifyView> implements AuthVerifyView {
    private View rootView;
    private AuthVerifyValidateUtils authVerifyValidate;
    /**
     * Flow type string: it starts as register and is overwritten in onViewCreated from the host
     * intent's activity extra, falling back to register when that extra is absent. It is matched
     * by substring, so any value containing login, register or authUnlockAcc selects that branch.
     */
    private String email, activity = "register",password;
    @Override
    protected AuthVerifyPresenter providePresenter() {
        return new AuthVerifyPresenter();
    }

    @Override
    public void onVerifySuccess(AuthChangePassResponse authChangePassResponse) {
        // Tracking fires only when the status list is non-null, non-empty and lacks
        // EMAIL_VERIFIED. A list holding only some other status is tracked, while null, an empty
        // list or one containing EMAIL_VERIFIED is not. handleNext runs in every case.
        List<String> subValidStatus = authChangePassResponse.getData().getSubValidStatus();
        if (subValidStatus != null && !subValidStatus.isEmpty()) {
            if (!subValidStatus.contains("EMAIL_VERIFIED")) {
                Log.i("VIHUB", "on Unlock SCC::" + subValidStatus);
                Map<String, Object> eventValues = new HashMap<>();
                eventValues.put("type", "Email");
                VS.Companion.doAFCustomTracking("af_verify_action", eventValues);
            }
        }
        handleNext();
    }

    @Override
    public void onVerifySuccess() {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("type", "Email");
        VS.Companion.doAFCustomTracking("af_verify_action", eventValues);
        // Shows the success dialog and dismisses this fragment right away; the login screen is
        // opened only when the dialog's button callback runs.
        DialogHelper.INSTANCE.showDialogSuccess(requireActivity(),
                requireActivity().getString(R.string.verify),
                requireActivity().getString(R.string.verify_success),
                requireActivity().getString(R.string.lbl_back_login),
                hostActivity -> {
                    // The callback's argument is the hosting activity.
                    // This fragment is already dismissed by then, so the activity is used instead
                    // of getActivity().
                    Intent intent = new Intent(hostActivity, LoginActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings an existing LoginActivity in the host's
                    // task to the front and removes the activities above it, instead of creating a
                    // second one; the RESULT_OK intent is set on the host before that start.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    hostActivity.setResult(Activity.RESULT_OK, intent);
                    hostActivity.startActivity(intent);
                    dismiss();
                    return Unit.INSTANCE;
                });
        dismiss();
    }

    /**
     * Factory that stores the address under email, which onViewCreated reads back; the authVerify
     * entry is only a marker and is not read in this class.
     */
    public static AuthVerifyFragmentNew getInstance(String email) {
        AuthVerifyFragmentNew auth = new AuthVerifyFragmentNew();
        Bundle b = new Bundle();
        b.putString("email", email);
        b.putString("authVerify", "authVerify");
        auth.setArguments(b);
        return auth;
    }

    private void handleDoneAction() {
        EditText editCode = rootView.findViewById(R.id.edt_code);
        // Done hides the soft keyboard and clears focus, and returning true marks the action
        // handled; any other action returns false and keeps the default handling.
        editCode.setOnEditorActionListener((v, actionId, event) -> {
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

    private void handleNext() {
        // Unlike the no-argument onVerifySuccess, this leaves the fragment showing and sets no
        // activity result; the button opens LoginActivity from the host activity with NEW_TASK and
        // CLEAR_TOP.
        DialogHelper.INSTANCE.showDialogSuccess(requireActivity(),
                requireActivity().getString(R.string.verify),
                requireActivity().getString(R.string.verify_success),
                requireActivity().getString(R.string.lbl_back_login),
                hostActivity -> {
                    Intent intent = new Intent(hostActivity, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    hostActivity.startActivity(intent);
                    return Unit.INSTANCE;
                });
    }

    private void onVerify() {
        // Keyboard hiding is best effort; any exception from it is swallowed so that verification
        // still proceeds.
        try {
            ViewUtils.hideKeyboard(requireActivity());
        } catch (Exception ignored) {}
        // Stops here when the validator set up in onViewCreated rejects the input.
        if (!authVerifyValidate.isValidate()) return;
        String code = ((EditText) rootView.findViewById(R.id.edt_code)).getText().toString().trim();
        // The three checks are separate ifs, not else-if, so each substring found in the flow
        // string makes its own presenter call; register and login both go to verifyCode, which
        // also receives the flow string.
        if (activity.contains("authUnlockAcc")) {
            getPresenter().verifyUnlockAcc(email, code);
        }
        if (activity.contains("register")) {
            getPresenter().verifyCode(email, code,activity);
        }
        if (activity.contains("login")) {
            getPresenter().verifyCode(email, code,activity);
        }
    }

    private void resendVerifyCode() {
        // Unlock flows resend through resendUnlockAcc; every other flow, including register and
        // login, uses resendCode.
        if (activity.contains("authUnlockAcc")) {
            getPresenter().resendUnlockAcc(email);
        } else {
            getPresenter().resendCode(email);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait width uses the shorter screen side in dp, taken from the context's current
        // configuration; for example, 411 x 891 dp gives 411 dp, which Utils.dpToPx then converts
        // to pixels. Landscape always uses a fixed 440 dp.
        Configuration configuration = requireContext().getResources().getConfiguration();
        int smallDp = Math.min(configuration.screenWidthDp, configuration.screenHeightDp);

        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout container = rootView.findViewById(R.id.container);
            ViewGroup.LayoutParams params = container.getLayoutParams();

            // Only LinearLayout and FrameLayout parameters are adjusted here; with any other
            // parent type the container keeps its size and gravity.
            if (params instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
                layoutParams.width = Utils.dpToPx(440);
                layoutParams.gravity = Gravity.CENTER;
                container.setLayoutParams(layoutParams);
            } else if (params instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
                layoutParams.width = Utils.dpToPx(440);
                layoutParams.gravity = Gravity.CENTER;
                container.setLayoutParams(layoutParams);
            }

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayout container = rootView.findViewById(R.id.container);
            ViewGroup.LayoutParams params = container.getLayoutParams();
            if (params instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
                layoutParams.width = Utils.dpToPx(smallDp);
                layoutParams.gravity = Gravity.CENTER;
                container.setLayoutParams(layoutParams);
            } else if (params instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
                layoutParams.width = Utils.dpToPx(smallDp);
                layoutParams.gravity = Gravity.CENTER;
                container.setLayoutParams(layoutParams);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView, which every other method uses for findViewById,
        // so those methods must run after onCreateView.
        rootView = inflater.inflate(R.layout.fragment_auth_verify, container, false);
        return rootView;
    }

    @Override
    public void onLoginSuccess(String token, String refreshToken, long expiresIn, long refreshExpire) {
        try {

            // Both tokens are stored as strings, and the lifetimes are written as decimal text, so
            // 3600 becomes "3600". After that the host finishes with RESULT_OK, returning the
            // address under username.
            PreferenceUtils mPrefs = new PreferenceUtils(requireActivity());
            mPrefs.saveString("access_token", token);
            mPrefs.saveString("refresh_token", refreshToken);
            mPrefs.saveString("expires_in", String.valueOf(expiresIn));
            mPrefs.saveString("refresh_expires_in", String.valueOf(refreshExpire));
            VS.Companion.doGetProfile();
            CustomToast.showToast(VS.Companion.getInstance().getContext(), getString(R.string.msg_login_success), CustomToast.SUCCESS);

            Intent intent = new Intent();
            intent.putExtra("username", email);
            requireActivity().setResult(Activity.RESULT_OK, intent);
            requireActivity().finish();
        } catch (Exception ex) {
            Log.e("VIHUB", Objects.requireNonNull(ex.getMessage()));
        }

    }

    @Override
    public void onResendCodeSuccess() {
        CustomToast.showToast(getActivity(), getString(R.string.msg_resend_verify_success), CustomToast.SUCCESS);
    }

    @Override
    public void onVerifyLoginSuccess() {
        // After a login-flow verification the same tracking event is sent. The presenter then logs
        // in with the address and the password taken from the host intent, and the outcome arrives
        // in onLoginSuccess.
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("type", "Email");
        VS.Companion.doAFCustomTracking("af_verify_action", eventValues);
        getPresenter().login(email,password);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The validator is bound to rootView, so it can only be created after onCreateView has
        // inflated the layout.
        authVerifyValidate = new AuthVerifyValidateUtils(rootView);
        authVerifyValidate.initValidate();

        if (getArguments() != null) {
            email = getArguments().getString("email");

        }
        // Password and flow type come from the host activity's intent, not from the fragment
        // arguments; a missing password stays null.
        password = requireActivity().getIntent().getStringExtra("password");

        activity = requireActivity().getIntent().getStringExtra("activity") == null ? "register" : requireActivity().getIntent().getStringExtra("activity");

        TextView tvEmail = rootView.findViewById(R.id.txt_email);
        tvEmail.setText(email);
        handleDoneAction();
        rootView.findViewById(R.id.iv_close).setOnClickListener(view1 -> dismiss());
        CustomResendView viewResend = rootView.findViewById(R.id.view_resend);
        // The resend view drives both actions; its callbacks are Kotlin lambdas, which is why they
        // return Unit.
        viewResend.setOnResendClick(() -> {
            resendVerifyCode();
            return Unit.INSTANCE;
        });

        viewResend.setOnNextClick(() -> {
            onVerify();
            return Unit.INSTANCE;
        });

    }


    @Override
    public void showError(String errorMessage) {
        // Presenter errors are shown as an error toast on the host activity.
        CustomToast.showToast(getActivity(), errorMessage, CustomToast.ERROR);
    }
}
