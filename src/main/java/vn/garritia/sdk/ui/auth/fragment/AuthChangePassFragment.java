/*
 * Lets a user set a new password using an emailed verification code. onViewCreated builds the
 * field validator, reads the email from the host activity's intent, and wires the submit, close,
 * resend and next controls. Submit and next both run onChangePass, which validates the fields and
 * then hands email, password and code to the presenter. The presenter answers through the view
 * callbacks: success may send a tracking event and then opens the success screen, while failures
 * and resend results show toasts.
 */
package vn.garritia.sdk.ui.auth.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.model.account.AuthChangePassResponse;
import vn.garritia.sdk.ui.auth.activity.AuthVerifySuccessActivity;
import vn.garritia.sdk.ui.auth.activity.LoginActivity;
import vn.garritia.sdk.ui.auth.presenter.AuthChangePassPresenter;
import vn.garritia.sdk.ui.auth.utils.AuthChangePassValidateUtils;
import vn.garritia.sdk.ui.auth.view.AuthChangePassView;
import vn.garritia.sdk.ui.base.BaseFrament;
import vn.garritia.sdk.ui.widget.CustomResendView;
import vn.garritia.sdk.ui.widget.CustomToast;

public class AuthChangePassFragment extends BaseFrament<AuthChangePassPresenter, AuthChangePassView> implements AuthChangePassView {
    private View rootView;
    private String email;
    private boolean isSendVerify = false;
    private AuthChangePassValidateUtils authChangePassValidate;

    @Override
    protected AuthChangePassPresenter providePresenter() {
        return new AuthChangePassPresenter();
    }

    /**
     * Each call returns a new fragment carrying one fixed marker argument. The email is not passed
     * here; it is read later from the activity intent.
     */
    public static AuthChangePassFragment getInstance() {
        AuthChangePassFragment fragment = new AuthChangePassFragment();
        Bundle bundle = new Bundle();
        bundle.putString("authChangePass", "authChangePass");
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns early when the validator rejects the input. Otherwise the trimmed password and code
     * go to the presenter together with the email set in onViewCreated, which is also where the
     * only callers of this method are wired.
     */
    private void onChangePass() {
        if (!authChangePassValidate.isValidate()) {
            return;
        }
        String pass = ((TextView) rootView.findViewById(R.id.edt_password)).getText().toString().trim();
        String verifyCode = ((TextView) rootView.findViewById(R.id.edt_verify_code)).getText().toString().trim();
        getPresenter().changePass(email, pass, verifyCode);
    }

    private void redirectToLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // SINGLE_TOP with CLEAR_TOP removes the activities above an existing LoginActivity and
        // brings it forward rather than stacking a second one, and the extra marks the flow as
        // forgotPass.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("activity", "forgotPass");
        startActivity(intent);
        requireActivity().finish();
    }

    private void redirectToVerifySuccess() {
        Intent intent = new Intent(getActivity(), AuthVerifySuccessActivity.class);
        intent.putExtra("activity", "forgotPass");
        startActivity(intent);
        // The host activity is finished 100 ms after the success screen is started, posted on the
        // main looper. requireActivity throws if the fragment is no longer attached when the post
        // runs.
        new Handler(Looper.getMainLooper()).postDelayed(() -> requireActivity().finish(), 100);
    }

    /**
     * Sends no resend request when the intent carried no email or an empty one.
     */
    private void resendVerifyCode() {
        if (email != null && !email.isEmpty()) {
            getPresenter().resendCode(email);
        }

    }

    @Override
    public void onChangePassFailed(String message) {
        // Null messages are dropped without a toast. Any exception from showing the toast is
        // logged under VIHUB and swallowed.
        if (message != null) {
            try {
                CustomToast.showToast(getActivity(), message, CustomToast.ERROR);
            } catch (Exception e) {
                Log.e("VIHUB", "onChangePassFailed::" + e.getMessage());
            }
        }
    }

    @Override
    public void onChangePassSuccess(AuthChangePassResponse data) {
        // The tracking event fires only when the status list is non-empty and lacks
        // EMAIL_VERIFIED. For example, [PHONE_VERIFIED] is tracked, while [] or null is not. In
        // every case the success screen opens afterwards.
        List<String> subValidStatus = data.getData().getSubValidStatus();
        if (subValidStatus!=null && !subValidStatus.isEmpty() && !subValidStatus.contains("EMAIL_VERIFIED")) {
            Log.i("VIHUB", "onChangePassSuccess123::" + subValidStatus);
            Map<String, Object> param = new HashMap<>();
            param.put("type", "Email");
            VS.Companion.doAFCustomTracking("af_verify_action", param);
        }
        redirectToVerifySuccess();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is kept in rootView, which every view lookup in this fragment goes
        // through.
        rootView = inflater.inflate(R.layout.fragment_auth_change_pass, container, false);
        return rootView;
    }

    @Override
    public void onResendCodeSuccess() {
        try {
            // A failure to show the success toast is logged and swallowed, so the callback never
            // throws.
            CustomToast.showToast(getActivity(), getString(R.string.msg_resend_verify_success), CustomToast.SUCCESS);

        } catch (Exception e) {
            Log.e("VIHUB", "onResendCodeSuccess::" + e.getMessage());
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The validator must exist before the click handlers below are wired, because onChangePass
        // reads it.
        authChangePassValidate = new AuthChangePassValidateUtils(rootView);
        authChangePassValidate.initValidate();
        // The email comes from the host intent's "email" extra and may be null, which
        // resendVerifyCode checks. The same value is shown in txt_email.
        email = requireActivity().getIntent().getStringExtra("email");
        AppCompatButton btnSubmit = rootView.findViewById(R.id.btn_continue);
        btnSubmit.setOnClickListener((v)-> onChangePass());
        EditText edt_password = rootView.findViewById(R.id.edt_password);
        EditText edt_rePassword = rootView.findViewById(R.id.edt_re_pass);
        View iv_close = rootView.findViewById(R.id.iv_close);
        // Closing finishes the host activity without contacting the presenter.
        iv_close.setOnClickListener((v)->requireActivity().finish());
        TextView txt_email = rootView.findViewById(R.id.txt_email);
        txt_email.setText(email);
        CustomResendView view_resend = rootView.findViewById(R.id.view_resend);
        // CustomResendView takes callbacks that return Kotlin's Unit, so each lambda ends by
        // returning Unit.INSTANCE.
        view_resend.setOnResendClick(() -> {
            resendVerifyCode();
            return Unit.INSTANCE;
        });
        view_resend.setOnNextClick(() -> {
            onChangePass();
            return Unit.INSTANCE;
        });
    }

    @Override
    public void showError(String message) {
        try {
            CustomToast.showToast(getActivity(), message, CustomToast.ERROR);
        } catch (Exception e) {
            Log.e("VIHUB", "showError::" + e.getMessage());
        }

    }
}
