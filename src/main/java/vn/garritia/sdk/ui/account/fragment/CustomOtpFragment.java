/*
 * Shows an OTP entry dialog in its host activity and sends the entered code, or a resend request,
 * to the presenter according to the "activity" extra on the host's intent. The updatePayment and
 * kyc flows reuse the stored map_params with the code added, while accountVerification and
 * updateAccount build a phone_number or email map from the "field" extra. Success comes back
 * through the two onVerifyOtpSuccess overloads, which put the result on the host activity and
 * finish it. Phone resends for kyc and accountVerification open the captcha activity instead, and
 * its OK result is passed to the host's callback. The fragment is registered on EventBus only
 * between onStart and onStop, so the resend countdown restarts only for events posted while it is
 * started.
 */
package vn.garritia.sdk.ui.account.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import io.reactivex.rxjava3.annotations.NonNull;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.model.EventBusEditEvent;
import vn.garritia.sdk.data.model.EventBusOtpEvent;
import vn.garritia.sdk.data.model.EventBusProfileEvent;
import vn.garritia.sdk.data.model.EventBusUserEvent;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.ui.account.activity.CustomCaptchaActivity;
import vn.garritia.sdk.ui.account.activity.CustomOtpActivity;
import vn.garritia.sdk.ui.account.presenter.CustomOtpPresenter;
import vn.garritia.sdk.ui.account.view.CustomOtpView;
import vn.garritia.sdk.ui.base.BaseFrament;
import vn.garritia.sdk.ui.listener.CustomOtpCallback;
import vn.garritia.sdk.ui.widget.CustomResendView;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.utils.Utils;
import vn.garritia.sdk.utils.ViewUtils;

/**
 * Acts as both the MVP view for CustomOtpPresenter and a CustomOtpCallback, so a CustomOtpActivity
 * host can hand results to it.
 */
public class CustomOtpFragment extends BaseFrament<CustomOtpPresenter, CustomOtpView> implements CustomOtpView, CustomOtpCallback {

    private View rootView;
    private static Boolean isSendVerify = false;
    CustomResendView viewResend;
    EditText edtOtp;
    TextView errText;
    /**
     * Holds the host activity when that activity implements CustomOtpCallback and stays null
     * otherwise; every use checks for null first.
     */
    private CustomOtpCallback mCallback;
    /**
     * Set from the host intent extras in initUI. A type of "phone" selects the phone title, icon
     * and phone_number key, and any other value, including null, is treated as email.
     */
    String type, msg, field, password;
    /**
     * Selects the flow. The values compared are updatePayment, kyc, accountVerification and
     * updateAccount; with null or any other value, onOk sends nothing to the presenter.
     */
    String txtActivity;
    private final String TAG = "VIHUB";
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof CustomOtpCallback) {
            mCallback = (CustomOtpCallback) context;
        }
        // Only a CustomOtpActivity host receives this fragment as its listener; other hosts get
        // only the callback check above.
        if (context instanceof CustomOtpActivity) {
            ((CustomOtpActivity) context).setFragmentListener(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.custom_verify, container, false);
        return rootView;
    }

    /************************** life cycle*********************************/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Adds the host to ActivityHelper's list, paired with removeActivity in onDestroy.
        ActivityHelper.addActivity(requireActivity());
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        ViewUtils.setupKeyboard(requireContext(), rootView, rootView.findViewById(R.id.padding_view));
        // In landscape, the title, message and resend row are hidden while the keyboard is open to
        // leave room for the OTP field. In portrait the visibility never changes, and the listener
        // is bound to getViewLifecycleOwner().
        KeyboardVisibilityEvent.setEventListener(
                requireActivity(),
                getViewLifecycleOwner(),
                isOpen -> {
                    int currentOrientation = getResources().getConfiguration().orientation;
                    if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        View viewTitle = rootView.findViewById(R.id.view_title);
                        TextView textContent = rootView.findViewById(R.id.dialog_content);
                        // This local lookup shadows the viewResend field, but both refer to
                        // R.id.view_resend.
                        View viewResend = rootView.findViewById(R.id.view_resend);
                        if (isOpen){
                            if (viewTitle != null) viewTitle.setVisibility(View.GONE);
                            if (viewResend != null) viewResend.setVisibility(View.GONE);
                            if (textContent != null) textContent.setVisibility(View.GONE);
                        } else {
                            if (viewTitle != null) viewTitle.setVisibility(View.VISIBLE);
                            if (viewResend != null) viewResend.setVisibility(View.VISIBLE);
                            if (textContent != null) textContent.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the pair balanced; EventBus
        // throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors addActivity in onViewCreated.
        ActivityHelper.removeActivity(requireActivity());
    }

    @Override
    protected CustomOtpPresenter providePresenter() {
        return new CustomOtpPresenter();
    }

    /*************************** init ************************************/
    public static CustomOtpFragment getInstance() {
        // The customOtp argument only marks the fragment; this class never reads its arguments and
        // takes all its input from the host activity's intent.
        CustomOtpFragment fragment = new CustomOtpFragment();

        Bundle bundle = new Bundle();
        bundle.putString("customOtp", "customOtp");
        fragment.setArguments(bundle);

        return fragment;
    }

    @SuppressLint("SetTextI18n")
    private void initUI(View view) {
        type = requireActivity().getIntent().getStringExtra("type");
        msg = requireActivity().getIntent().getStringExtra("msg");
        field = requireActivity().getIntent().getStringExtra("field");
        password = requireActivity().getIntent().getStringExtra("password");
        txtActivity = requireActivity().getIntent().getStringExtra("activity");

        TextView dialog_header_title = view.findViewById(R.id.dialog_header_title);
        View dialog_header_close = view.findViewById(R.id.dialog_header_close);
        TextView dialog_content = view.findViewById(R.id.dialog_content);
        dialog_content.setText(msg);

        // Only the phone type changes the header title; email keeps the layout's default title.
        if (type != null && type.equals("phone")) {
            dialog_header_title.setText(R.string.lbl_verify_phone);
        }

        // Forces the root width to a device-fitted dp value converted to pixels. A root without
        // layout params gets new ones with wrap_content height.
        int screenWidthDp = Utils.getWidthDpFitDevices();
        if (view.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = Utils.dpToPx(screenWidthDp);
            view.setLayoutParams(params);
        } else {
            view.setLayoutParams(new ViewGroup.LayoutParams(Utils.dpToPx(screenWidthDp), ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        ImageView ic_verify_type = view.findViewById(R.id.ic_verify_type);
        if (type != null && type.equals("phone")) {
            ic_verify_type.setImageResource(R.drawable.ic_phone_2);
        } else {
            ic_verify_type.setImageResource(R.drawable.ic_email);
        }

        TextView verify_type = view.findViewById(R.id.verify_type);
        if (field != null) {
            verify_type.setText(field);
        }

        edtOtp = view.findViewById(R.id.edt_otp);
        errText = view.findViewById(R.id.err_text);

        edtOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the empty-code error that onOk shows.
                errText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Done on the keyboard hides it and clears focus but does not submit; the code is
        // submitted only through the next click on the resend view.
        edtOtp.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                v.clearFocus();
                return true;
            }
            return false;
        });

        viewResend = view.findViewById(R.id.view_resend);
        // Called once during setup; later restarts of the countdown come only from onMessageEvent.
        viewResend.getAutoStartCountdown();
        // The resend view takes Kotlin function callbacks, so each lambda must return
        // Unit.INSTANCE.
        viewResend.setOnResendClick(() -> {
            onResendOtp();
            return Unit.INSTANCE;
        });

        viewResend.setOnNextClick(() -> {
            onOk();
            return Unit.INSTANCE;
        });

        dialog_header_close.setOnClickListener(v1 -> onCancel());
    }

    /************************** events **************************************/
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // The launcher is registered as a field initializer, so it exists before the
                // fragment is created, as the Activity Result API requires. Only RESULT_OK with
                // non-null data reaches the host callback, reported as "Success"; a cancelled
                // captcha changes nothing.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        if (mCallback != null) {
                            mCallback.onTaskComplete("Success");
                        }
                    }
                }
            });


    private void kycResendOtpPhone() {
        // Rebuilds the captcha request from the host's map_params, so resend does nothing when
        // that extra is missing. The captcha activity is launched with activity=kyc, and the
        // launcher above handles its result.
        HashMap<String, String> params = (HashMap<String, String>) requireActivity().getIntent().getSerializableExtra("map_params");
        if (params == null) return;

        Intent intent = new Intent(getActivity(), CustomCaptchaActivity.class);
        intent.putExtra("full_name", params.get("full_name"));
        intent.putExtra("address", params.get("address"));
        intent.putExtra("dob", params.get("dob"));
        intent.putExtra("phone_number", params.get("phone_number"));
        intent.putExtra("indentity_card_number", params.get("indentity_card_number"));
        intent.putExtra("activity", "kyc");
        activityResultLauncher.launch(intent);
    }

    private void accountVerificationResendOtpPhone() {
        // A phone resend for account verification goes through the captcha activity and carries
        // only the phone number taken from field.
        Intent intent = new Intent(getActivity(), CustomCaptchaActivity.class);
        intent.putExtra("phone_number", field);
        intent.putExtra("activity", "accountVerification");
        activityResultLauncher.launch(intent);
    };

    //CLOSE dialog
    private void onCancel() {
        // Finishes without setting a result, so the caller receives RESULT_CANCELED.
        requireActivity().finish();
    }

    @Override
    public void showError(String msg) {
        CustomToast.showToast(requireContext(), msg, CustomToast.ERROR);
    }

    //OK
    private void onOk() {
        // An empty code shows the error text and stops; the text watcher hides it again on the
        // next edit.
        String otp = edtOtp.getText().toString();
        if (otp.isEmpty()) {
            errText.setVisibility(View.VISIBLE);
            return;
        }

        if(txtActivity != null && txtActivity.equals("updatePayment")){
            // For updatePayment the host's map_params are reused with otp added, and a missing map
            // stops here silently. The log lines write key names only, not values.
            HashMap<String, String> params = (HashMap<String, String>) requireActivity().getIntent().getSerializableExtra("map_params");
            Log.i(TAG, "params 12343::" + (params == null ? null : params.keySet()));
            if (params == null) return;
            params.put("otp", otp);
            Log.i(TAG, "params::" + params.keySet());
            getPresenter().updatePaymentVerify(params);
            return;
        }

        if(txtActivity != null && txtActivity.equals("kyc")){
            // The kyc flow follows the same pattern but sends the map to onSaveKYC.
            HashMap<String, String> params = (HashMap<String, String>) requireActivity().getIntent().getSerializableExtra("map_params");
            Log.i(TAG, "params KYC::" + (params == null ? null : params.keySet()));
            if (params == null) return;
            params.put("otp", otp);
            Log.i(TAG, "params::" + params.keySet());
            getPresenter().onSaveKYC(params);
            return;
        }

        // Other flows build a new map. A phone type puts field under phone_number and anything
        // else puts it under email; for example, type=email gives {email=<field>, otp=<code>}.
        Map<String, String> params = new HashMap<>();
        if (type != null && type.equals("phone")) {
            params.put("phone_number", field);
        } else {
            params.put("email", field);
        }
        params.put("otp", otp);

        // The two checks are independent, but only one can match because txtActivity holds a
        // single value.
        if (txtActivity != null && txtActivity.equals("accountVerification")) {
            getPresenter().accVerifyOtp(params);
        }

        if (txtActivity != null && txtActivity.equals("updateAccount")) {
            // The password is added only when it is non-empty.
            if (password != null && !password.isEmpty()) {
                params.put("password", password);
            }
            getPresenter().updateAccountVerify(params);
        }
    }

    /**
     * Handles success for accountVerification and updateAccount. It tracks af_verify_action as
     * Phone or Email, returns the parameter type, the otp read again from the field, and field to
     * the caller, posts EventBusProfileEvent(true), then finishes. Other flows are ignored here.
     */
    @Override
    public void onVerifyOtpSuccess(String type) {
        String otp = edtOtp.getText().toString();

        if (txtActivity.equals("accountVerification") || txtActivity.equals("updateAccount")) {
            Map<String, String> payload = new HashMap<>();
            payload.put("type", type.equals("phone") ? "Phone" : "Email");
            VS.Companion.doAFCustomTracking("af_verify_action", payload);
            Intent intent = new Intent();
            intent.putExtra("type", type);
            intent.putExtra("otp", otp);
            intent.putExtra("field", field);
            requireActivity().setResult(Activity.RESULT_OK, intent);
            EventBus.getDefault().post(new EventBusProfileEvent(true));
            requireActivity().finish();
        }
    }

    //RESEND OTP
    private void onResendOtp() {
        // Resend picks its route in order: updatePayment first, then kyc with phone, then the
        // accountVerification and updateAccount map. A kyc flow with an email type matches no
        // branch and sends nothing.
        boolean isPhone = type != null && type.equals("phone");

        if(txtActivity != null && txtActivity.equals("updatePayment")){
            updatePaymentResendOtp();
            return;
        }

        if(txtActivity != null && txtActivity.equals("kyc") && isPhone){
            kycResendOtpPhone();
            return;
        }

        Map<String, String> params = new HashMap<>();
        if (type != null && type.equals("phone")) {
            params.put("phone_number", field);
        } else {
            params.put("email", field);
        }

        if (txtActivity != null && txtActivity.equals("accountVerification")) {
            if (type != null && type.equals("phone")){
                accountVerificationResendOtpPhone();
                return;
            }
            // An email resend for accountVerification calls accVerifyOtp with only the address and
            // no otp key.
            getPresenter().accVerifyOtp(params);
        }

        if (txtActivity != null && txtActivity.equals("updateAccount")) {
            if (password != null && !password.isEmpty()) {
                params.put("password", password);
            }
            getPresenter().updateAccountVerify(params);
        }
    }

    /**
     * Delivered on the main thread so the view can be updated; only sendOtpSuccess true restarts
     * the countdown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusOtpEvent event) {
        Log.d("Vihub", "EventBusEditEvent: " + event.sendOtpSuccess);
        if (viewResend != null && event.sendOtpSuccess) {
            viewResend.startCountDown();
        }
    }

    /****************************** OTP Callback***************************************************************/
    public void handleResultFromActivity(String result) {
        if (mCallback != null) {
            mCallback.onTaskComplete(result);
        }
    }

    /**
     * Required by CustomOtpCallback; this fragment does nothing with the result.
     */
    @Override
    public void onTaskComplete(@Nullable String result) {

    }

    @Override
    protected boolean enableAutoKeyboard() {
        return false;
    }

    /**
     * Tracking runs on every call, unlike in the String overload. The result and the two EventBus
     * events follow only for updatePayment and kyc, and the presenter's params go back under
     * map_params as a Serializable.
     */
    @Override
    public void onVerifyOtpSuccess(Map<String, String> params) {
        Map<String, String> payload = new HashMap<>();
        payload.put("type", type != null && type.equals("phone") ? "Phone" : "Email");
        VS.Companion.doAFCustomTracking("af_verify_action", payload);

        String otp = edtOtp.getText().toString();
        if (txtActivity.equals("updatePayment") || txtActivity.equals("kyc")) {
            EventBus.getDefault().post(new EventBusEditEvent(false));
            EventBus.getDefault().post(new EventBusUserEvent(true));
            Intent intent = new Intent();
            intent.putExtra("type", type);
            intent.putExtra("otp", otp);
            intent.putExtra("field", field);
            intent.putExtra("map_params", (Serializable) params);
            requireActivity().setResult(Activity.RESULT_OK, intent);
            requireActivity().finish();
        }
    }

    /******************************* update payment resend OTP ******************************************************/
    private void updatePaymentResendOtp() {
        // Builds the resend request from selected keys of the stored map. Email and password are
        // always copied, while full_name, address and indentity_card_number are copied only when
        // full_name is present; a missing key becomes a null value.
        Map<String, String> params = new HashMap<>();

        HashMap<String, String> storedParams = (HashMap<String, String>)requireActivity().getIntent().getSerializableExtra("map_params");
        if(storedParams == null) return;

        params.put("email", storedParams.get("email"));
        params.put("password", storedParams.get("password"));

        if(storedParams.containsKey("full_name")){
            params.put("full_name", storedParams.get("full_name"));
            params.put("address", storedParams.get("address"));
            params.put("indentity_card_number", storedParams.get("indentity_card_number"));
        }
        getPresenter().updatePaymentVerify(params);
    }
}
