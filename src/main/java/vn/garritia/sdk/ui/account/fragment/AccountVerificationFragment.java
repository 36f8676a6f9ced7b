/*
 * Shows the signed-in user's email and phone number, marks each one as verified or not, and lets
 * the user start verification for either. After the view is created, the cached profile JSON in
 * preferences is parsed and passed to onGetUserDetailSuccess. That method fills the two fields and
 * stores the flags and values that the verify buttons read later. A verify click sends the value
 * to the presenter's verifyOtp. A failure with code 20 opens CustomOtpActivity through the result
 * launcher, and its result is forwarded to mCallback.onTaskComplete. When the host activity calls
 * onTaskComplete, a success toast is shown and the presenter is asked for account details.
 */
package vn.garritia.sdk.ui.account.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.gson.Gson;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.ui.account.activity.AccountVerificationActivity;
import vn.garritia.sdk.ui.account.activity.CustomOtpActivity;
import vn.garritia.sdk.ui.account.presenter.AccountVerificationPresenter;
import vn.garritia.sdk.ui.account.view.AccountVerificationView;
import vn.garritia.sdk.ui.base.BaseFrament;
import vn.garritia.sdk.ui.listener.AccountVerifyCallback;
import vn.garritia.sdk.ui.widget.CustomDialogFragment;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.utils.ResourceUtils;

/**
 * Implementing AccountVerifyCallback lets AccountVerificationActivity hand OTP results back to
 * this fragment through setFragmentListener in onAttach.
 */
public class AccountVerificationFragment extends BaseFrament<AccountVerificationPresenter, AccountVerificationView> implements AccountVerificationView, AccountVerifyCallback {

    private View rootView;
    private EditText edtEmail, edtPhone;
    private View verifyEmail, verifyPhone;
    private View checkedEmail, checkedPhone;
    /**
     * These hold the email and phone from the last loaded profile and stay null until one loads.
     * The verify handlers and the OTP intent's "field" extra both read them.
     */
    private String txtEmail, txtPhone;
    /**
     * Both flags start false, so until a profile loads, either verify button only shows its
     * requirement dialog and sends no request.
     */
    private boolean isBillVerify = false;
    private boolean isSignUp = false;

    /**
     * Set from the host context in onAttach, or later by setCallback; whichever call runs last
     * decides where OTP results go.
     */
    private AccountVerifyCallback mCallback;

    public AccountVerificationFragment() {
    }

    public static AccountVerificationFragment getInstance() {
        AccountVerificationFragment instance = new AccountVerificationFragment();
        Bundle args = new Bundle();
        args.putString("accountVerification", "accountVerification");
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected AccountVerificationPresenter providePresenter() {
        return new AccountVerificationPresenter();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if(context instanceof AccountVerifyCallback) {
            // If the host does not implement AccountVerifyCallback, mCallback stays null and OTP
            // results are dropped unless setCallback is called.
            mCallback = (AccountVerifyCallback) context;
        }
        if(context instanceof AccountVerificationActivity) {
            AccountVerificationActivity activity = (AccountVerificationActivity) context;
            activity.setFragmentListener(this);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_acc_verification, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        VS.Companion.getSettings();
        // initUi must run before getUserInfo, because onGetUserDetailSuccess writes into the views
        // that initUi looks up; the reverse order would dereference null fields.
        initUi();
        onGoBack();
        getUserInfo();
    }

    private void initUi() {
        edtEmail = rootView.findViewById(R.id.edt_email);
        edtPhone = rootView.findViewById(R.id.edt_phone);
        checkedEmail = rootView.findViewById(R.id.show_checked_email);
        checkedPhone = rootView.findViewById(R.id.show_checked_phone);
        verifyEmail = rootView.findViewById(R.id.show_verify_email);
        verifyEmail.setOnClickListener(view -> {
            handleVerifyEmail();
        });

        verifyPhone = rootView.findViewById(R.id.show_verify_phone);
        verifyPhone.setOnClickListener(view -> {
            handleVerifyPhone();
        });

        ImageView logo = rootView.findViewById(R.id.logo);
        if (logo != null)
            logo.setImageResource(ResourceUtils.getCompanyIconVer());
    }

    @Override
    public void onGetUserDetailSuccess(UserProfile model) {
        boolean isEmailVerify = model.getData().getIsEmailVerified();
        boolean isPhoneVerify = model.getData().getIsPhoneVerified();

        isBillVerify = model.getData().getIsBillVerified();
        isSignUp = model.getData().getIsSignUp();

        txtEmail = model.getData().getEmail();
        txtPhone = model.getData().getPhoneNumber();
        edtEmail.setText(txtEmail);
        edtPhone.setText(txtPhone);

        // Each row shows exactly one of two views: the checked marker when the value is verified,
        // otherwise the verify button.
        if (isEmailVerify) {
            checkedEmail.setVisibility(View.VISIBLE);
            verifyEmail.setVisibility(View.GONE);
        } else {
            checkedEmail.setVisibility(View.GONE);
            verifyEmail.setVisibility(View.VISIBLE);
        }

        if (isPhoneVerify) {
            checkedPhone.setVisibility(View.VISIBLE);
            verifyPhone.setVisibility(View.GONE);
        } else {
            checkedPhone.setVisibility(View.GONE);
            verifyPhone.setVisibility(View.VISIBLE);
        }

        // onChange Bg
        onChangeBg(edtEmail, !isEmailVerify);
        // The second argument is the negated flag, so unverified fields get the bordered
        // background and verified ones the gray one.
        onChangeBg(edtPhone, !isPhoneVerify);

    }

    @Override
    public void onGetUserDetailFailed(String message) {
        CustomToast.showToast(getActivity(), message, CustomToast.ERROR);
    }

    private void getUserInfo() {
        // With no cached profile the method returns early, leaving the fields empty and both flags
        // false.
        String userModel = VS.Companion.getInstance().getPref().getString("user_object", "");
        if (userModel.isEmpty())
            return;

        UserProfile userProfile = new Gson().fromJson(userModel, UserProfile.class);
        onGetUserDetailSuccess(userProfile);
    }

    //----- Handle Btn----//
    private void handleVerifyEmail() {
        // Email verification is only allowed once isSignUp is true; otherwise a dismiss-only
        // dialog shows the requirement message and no request is sent.
        if (!isSignUp) {
            CustomDialogFragment.newInstance(getString(R.string.err_update_account_require), (value, dialog) -> {
                dialog.dismiss();
            }, null).show(getChildFragmentManager(), "handle_verify_email");
            return;
        }

        // A null or empty email sends nothing and gives no feedback.
        if (txtEmail != null && !txtEmail.isEmpty()) {
            Map<String, String> input = new HashMap<>();
            input.put("email", txtEmail);
            getPresenter().verifyOtp(input);
        }

    }

    private void handleVerifyPhone() {
        // Phone verification is gated on isBillVerify in the same way, using the KYC requirement
        // message.
        if (!isBillVerify) {
            CustomDialogFragment.newInstance(getString(R.string.err_kyc_account_require), (value, dialog) -> {
                dialog.dismiss();
            }, null).show(getChildFragmentManager(), "handle_verify_phone");
            return;
        }

        if (txtPhone != null) {
            if (!txtPhone.isEmpty()) {
                Map<String, String> input = new HashMap<>();
                input.put("phone_number", txtPhone);
                getPresenter().verifyOtp(input);
            }
        }
    }

    //-------CALLBACK VERIFY CDE---//
    @Override
    public void onVerifyOtpSuccess(String type) {
        CustomToast.showToast(getActivity(), getString(R.string.msg_verify_scc), CustomToast.SUCCESS);
        // After the success toast, account details are requested again from the presenter.
        getPresenter().getAccountDetail();
    }

    @Override
    public void onVerifyOtpFailed(int code, String type) {
        Intent intent = new Intent(getActivity(), CustomOtpActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("activity", "accountVerification");
        // Only code 20 opens the OTP screen, and the type picks the label and value: code 20 with
        // "phone" sends lbl_verify_code_phone and txtPhone. Any other code or type does nothing
        // here.
        if (code == 20 && type.equals("email")) {
            intent.putExtra("msg", getString(R.string.lbl_verify_code));
            intent.putExtra("field", txtEmail);

            activityResultLauncher.launch(intent);
        }

        if (code == 20 && type.equals("phone")) {
            intent.putExtra("msg", getString(R.string.lbl_verify_code_phone));
            intent.putExtra("field", txtPhone);

            activityResultLauncher.launch(intent);
        }
    }

    @Override
    public void showError(String error) {
        CustomToast.showToast(getActivity(), error, CustomToast.ERROR);
    }

    private void onGoBack() {
        LinearLayout btnBack = rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> handleGoBack());
    }

    /**
     * Forwards an OTP result to mCallback in the same way the launcher callback does, for results
     * that arrive through the activity instead.
     */
    public void handleResultFromActivity(String field, String type, String otp) {
        if (mCallback != null) {
            mCallback.onTaskComplete(field, type, otp);
        }
    }

    /**
     * Registered in a field initializer, so registration happens when the fragment is constructed,
     * before it starts, as registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled result, or an OK result with no data intent, is ignored.
                if (result.getResultCode() == Activity.RESULT_OK) { // compare result code

                    Intent dataResult = result.getData(); //get result data from intent
                    if (dataResult == null) {
                        return;
                    }
                    String field = dataResult.getStringExtra("field");
                    String type = dataResult.getStringExtra("type");
                    String otp = dataResult.getStringExtra("otp");
                    //set results from ChildActivity to previous Activity
                    if (mCallback != null) {
                        mCallback.onTaskComplete(field, type, otp);
                    }

                }
            });

    private void handleGoBack() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Despite its name, isVerify is true when the value is NOT yet verified; either way the field
     * is disabled, so it is never editable here.
     */
    private void onChangeBg(EditText input, boolean isVerify) {
        int bg = isVerify ? R.drawable.edittext_border : R.drawable.bg_text_gray;
        input.setBackgroundResource(bg);
        input.setEnabled(false);
    }

    public void setCallback(AccountVerifyCallback callback) {
        this.mCallback = callback;
    }

    /**
     * The field and otp arguments are ignored; any completion is treated as a successful
     * verification of the given type.
     */
    @Override
    public void onTaskComplete(String field, String type, @Nullable String otp) {
        onVerifyOtpSuccess(type);
    }
}
