/*
 * Drives the verification-code screen that follows register, login or account unlock. In
 * onViewCreated it takes the email from the fragment arguments, and the password and an "activity"
 * mode from the host intent; the mode then selects which presenter call onVerify and
 * resendVerifyCode make. The presenter answers through the view callbacks. The success callbacks
 * send a tracking event and show a dialog that returns to LoginActivity, except
 * onVerifyLoginSuccess, which logs in with the stored email and password. onLoginSuccess then
 * saves the tokens and finishes the host activity with RESULT_OK. The fragment also resizes the
 * container when the screen rotates, and in landscape it hides the header views while the keyboard
 * is open.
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

import kotlin.Unit;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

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
import vn.garritia.sdk.ui.base.BaseFrament;
import vn.garritia.sdk.ui.widget.CustomResendView;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.utils.Utils;
import vn.garritia.sdk.utils.ViewUtils;

public class AuthVerifyFragment extends BaseFrament<AuthVerifyPresenter, AuthVerifyView> implements AuthVerifyView {
    /**
     * Created in onViewCreated; onVerify depends on it.
     */
    private AuthVerifyValidateUtils authVerifyValidate;
    /**
     * Assigned in onCreateView; every lookup, listener and configuration handler goes through it.
     */
    private View rootView;

    @Override
    public void onVerifySuccess(AuthChangePassResponse response) {
        // The event fires only for a non-empty list that lacks "EMAIL_VERIFIED". For example,
        // ["PHONE_VERIFIED"] fires it, while ["EMAIL_VERIFIED"], an empty list or null does not;
        // handleNext runs in every case.
        List<String> subValidStatus = response.getData().getSubValidStatus();
        if (subValidStatus != null && !subValidStatus.isEmpty() && !subValidStatus.contains("EMAIL_VERIFIED")) {
            Log.i("VIHUB", "on Unlock SCC::" + subValidStatus);
            Map<String, Object> map = new HashMap<>();
            map.put("type", "Email");
            VS.Companion.doAFCustomTracking("af_verify_action", map);
        }

        handleNext();
    }

    @Override
    protected AuthVerifyPresenter providePresenter() {
        return new AuthVerifyPresenter();
    }

    /**
     * Read from the fragment arguments; null if none were set. It is shown on screen, sent with
     * every presenter call and returned as "username" after login.
     */
    private String email;
    /**
     * Taken from the host intent's "password" extra and used only by the login in
     * onVerifyLoginSuccess; null when the caller did not supply it.
     */
    private String password;

    /**
     * The mode string; onViewCreated overwrites this default with the intent extra, falling back
     * to "register" when the extra is missing.
     */
    private String activity = "register";

    /**
     * The dialog action sets RESULT_OK on the host, starts LoginActivity with CLEAR_TOP|SINGLE_TOP
     * so an existing login instance on the stack is brought forward, and then finishes the host.
     */
    @Override
    public void onVerifySuccess() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "Email");
        VS.Companion.doAFCustomTracking("af_verify_action", map);
        DialogHelper.INSTANCE.showDialogSuccess(requireActivity(),
                requireActivity().getString(R.string.verify),
                requireActivity().getString(R.string.verify_success),
                requireActivity().getString(R.string.lbl_back_login),
                context -> {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    startActivity(intent);
                    requireActivity().finish();
                    return Unit.INSTANCE;
                });
    }

    @Override
    protected boolean enableAutoKeyboard() {
        return false;
    }

    /**
     * The email argument is read back in onViewCreated; the "authVerify" marker is not read in
     * this fragment.
     */
    public static AuthVerifyFragment getInstance(String email) {
        AuthVerifyFragment fragment = new AuthVerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putString("authVerify", "authVerify");
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Unlike the unlock form, returning true consumes the Done action, so only the keyboard hide
     * and focus clear take effect.
     */
    private void handleDoneAction() {
        EditText edtCode = rootView.findViewById(R.id.edt_code);

        edtCode.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) { // Handle the DONE action
                InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                v.clearFocus();
                return true;
            }
            return false;
        });
    }

    /**
     * Unlike the no-argument onVerifySuccess, this starts LoginActivity from the dialog's context
     * with NEW_TASK and neither sets a result nor finishes the host.
     */
    private void handleNext() {
        //NAVIGATE TO APP LOGIN
        DialogHelper.INSTANCE.showDialogSuccess(requireActivity(),
                requireActivity().getString(R.string.verify),
                requireActivity().getString(R.string.verify_success),
                requireActivity().getString(R.string.lbl_back_login), context -> {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return Unit.INSTANCE;
                });
    }

    /**
     * A failure while hiding the keyboard is swallowed so verification still proceeds.
     */
    private void onVerify() {
        try {
            ViewUtils.hideKeyboard(requireActivity());
        } catch (Exception ignored) {
        }
        if (!authVerifyValidate.isValidate()) return;
        String code = ((EditText) rootView.findViewById(R.id.edt_code)).getText().toString().trim();
        // The modes are tested with independent substring checks: "authUnlockAcc" uses the unlock
        // endpoint, while "register" and "login" both call verifyCode and pass the mode along. A
        // mode matching none of them sends nothing.
        if (activity.contains("authUnlockAcc")) getPresenter().verifyUnlockAcc(email, code);
        if (activity.contains("register")) getPresenter().verifyCode(email, code, activity);
        if (activity.contains("login")) {
            getPresenter().verifyCode(email, code, activity);
        }
    }

    /**
     * Only the unlock mode uses resendUnlockAcc; every other mode, including "login" and
     * "register", uses resendCode.
     */
    private void resendVerifyCode() {
        if (activity.contains("authUnlockAcc")) getPresenter().resendUnlockAcc(email);
        else getPresenter().resendCode(email);
    }


    /**
     * The parameter shadows the field. Only "register" replaces the subtitle and the next-button
     * text; other modes keep the texts defined in the layout.
     */
    private void updateUI(String activity) {
        TextView tv_subtitle = rootView.findViewById(R.id.tv_subtitle);
        CustomResendView customResendView = rootView.findViewById(R.id.view_resend);
        switch (activity) {
            case "register": {
                tv_subtitle.setText(getString(R.string.lbl_v2_verify_msg));
                customResendView.setNextText(getString(R.string.btn_verify));
                break;
            }
        }
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The screen size comes from the current resources rather than from newConfig.
        Configuration configuration = requireContext().getResources().getConfiguration();
        int screenWidth = configuration.screenWidthDp;
        int screenHeight = configuration.screenHeightDp;
        // Portrait width uses the smaller screen side in dp. For example, a 360x640 dp screen
        // gives 360, which dpToPx converts to pixels; landscape always uses 440 dp.
        int currentMin = Math.min(screenWidth, screenHeight);
        LinearLayout mContainer = rootView.findViewById(R.id.container);
        if (mContainer != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Both parent layout-param types are handled with the same width and centering; a
                // container with any other param type is left unchanged.
                if (mContainer.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
                    layoutParams.width = Utils.dpToPx(440);
                    layoutParams.gravity = Gravity.CENTER;
                    mContainer.setLayoutParams(layoutParams);
                } else if (mContainer.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContainer.getLayoutParams();
                    layoutParams.width = Utils.dpToPx(440);
                    layoutParams.gravity = Gravity.CENTER;
                    mContainer.setLayoutParams(layoutParams);
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mContainer.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
                    layoutParams.width = Utils.dpToPx(currentMin);
                    layoutParams.gravity = Gravity.CENTER;
                    mContainer.setLayoutParams(layoutParams);
                } else if (mContainer.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContainer.getLayoutParams();
                    layoutParams.width = Utils.dpToPx(currentMin);
                    layoutParams.gravity = Gravity.CENTER;
                    mContainer.setLayoutParams(layoutParams);
                }
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_auth_verify, container, false);
        return rootView;
    }

    /**
     * Tokens are stored as strings, so an expiresIn of 3600 is saved as "3600". If any step
     * throws, the message is only logged and the host activity stays open with no result set.
     */
    @Override
    public void onLoginSuccess(String accessToken, String refreshToken, long expiresIn, long refreshExpiresIn) {
        try {
            PreferenceUtils preferenceUtils = new PreferenceUtils(requireActivity());
            preferenceUtils.saveString("access_token", accessToken);
            preferenceUtils.saveString("refresh_token", refreshToken);
            preferenceUtils.saveString("expires_in", String.valueOf(expiresIn));
            preferenceUtils.saveString("refresh_expires_in", String.valueOf(refreshExpiresIn));
            VS.Companion.doGetProfile();
            // The toast uses the SDK instance's context rather than the fragment's.
            CustomToast.showToast(VS.Companion.getInstance().getContext(), getString(R.string.msg_login_success), CustomToast.SUCCESS);
            Intent intent = new Intent();
            // The result carries the verified email under the "username" key.
            intent.putExtra("username", email);
            requireActivity().setResult(Activity.RESULT_OK, intent);
            requireActivity().finish();
        } catch (Exception ex) {
            Log.e("VIHUB", String.valueOf(ex.getMessage()));
        }
    }

    @Override
    public void onResendCodeSuccess() {
        CustomToast.showToast(getActivity(), getString(R.string.msg_resend_verify_success), CustomToast.SUCCESS);
    }

    /**
     * The login relies on the password extra; without it, password is null here.
     */
    @Override
    public void onVerifyLoginSuccess() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "Email");
        VS.Companion.doAFCustomTracking("af_verify_action", map);

        getPresenter().login(email, password);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        authVerifyValidate = new AuthVerifyValidateUtils(rootView);
        authVerifyValidate.initValidate();

        if (getArguments() != null) {
            email = getArguments().getString("email");
        }
        password = requireActivity().getIntent().getStringExtra("password");
        // The extra is read twice; a missing extra makes the mode "register", which matches the
        // field's default.
        activity = requireActivity().getIntent().getStringExtra("activity") == null ? "register" : requireActivity().getIntent().getStringExtra("activity");
        ((TextView) rootView.findViewById(R.id.txt_email)).setText(email);

        handleDoneAction();
        updateUI(activity);

        // Closing returns to LoginActivity with CLEAR_TOP|NEW_TASK and finishes the host, without
        // setting a result.
        rootView.findViewById(R.id.iv_close).setOnClickListener(v -> {
            Intent intent = new Intent(requireActivity(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            requireActivity().finish();
        });

        CustomResendView customResendView = rootView.findViewById(R.id.view_resend);
        // CustomResendView takes Kotlin lambdas, so each handler returns Unit.INSTANCE.
        customResendView.setOnResendClick(() -> {
            resendVerifyCode();
            return Unit.INSTANCE;
        });
        customResendView.setOnNextClick(() -> {
            onVerify();
            return Unit.INSTANCE;
        });

        ViewUtils.setupKeyboard(requireContext(), rootView, rootView.findViewById(R.id.padding_view));
        // The listener is tied to the view lifecycle owner rather than the fragment. Portrait is
        // ignored; in landscape, the title, resend view and subtitle are hidden while the keyboard
        // is open and shown again when it closes.
        KeyboardVisibilityEvent.setEventListener(requireActivity(), getViewLifecycleOwner(), isOpen -> {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) return;
            View viewTitle = rootView.findViewById(R.id.view_title);
            View viewResend = rootView.findViewById(R.id.view_resend);
            TextView tvSubtitle = rootView.findViewById(R.id.tv_subtitle);
            if (isOpen) {
                viewTitle.setVisibility(View.GONE);
                viewResend.setVisibility(View.GONE);
                tvSubtitle.setVisibility(View.GONE);
            } else {
                viewTitle.setVisibility(View.VISIBLE);
                viewResend.setVisibility(View.VISIBLE);
                tvSubtitle.setVisibility(View.VISIBLE);
            }
        });

    }


    @Override
    public void showError(String errMsg) {
        CustomToast.showToast(getActivity(), errMsg, CustomToast.ERROR);
    }
}
