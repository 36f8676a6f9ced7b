/*
 * Shows a captcha dialog inside its host activity. The image comes from the presenter, and the
 * typed answer is sent back with the captcha's id. The "activity" intent extra decides the next
 * step after verification. "accountVerification" asks for an OTP resend for the phone number, and
 * "kyc" asks for a KYC OTP using name, birth date and phone. When the resend succeeds, the
 * fragment posts an EventBusOtpEvent, returns RESULT_OK with a "result_data" extra, and finishes
 * the activity. captchaId is shared between the fetch callback and verifyCaptcha, and the intent
 * extras are loaded once in initUI.
 */
package vn.garritia.sdk.ui.account.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.caverock.androidsvg.SVG;

import io.reactivex.rxjava3.annotations.NonNull;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.data.model.EventBusOtpEvent;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.ui.account.presenter.CustomCaptchaPresenter;
import vn.garritia.sdk.ui.account.view.CustomCaptchaView;
import vn.garritia.sdk.ui.base.BaseFrament;
import vn.garritia.sdk.ui.widget.CustomResendView;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.utils.Utils;

public class CustomCaptchaFragment extends BaseFrament<CustomCaptchaPresenter, CustomCaptchaView> implements CustomCaptchaView {
    private String fullName;
    private String indentityCardNumber;
    private String phoneNumber;
    private String dob;
    /**
     * Replaced by every getCaptchaSuccess. It is null until the first fetch succeeds, and
     * verifyCaptcha sends whatever value is current.
     */
    private String captchaId;
    private View rootView;
    private EditText edtCaptcha;
    private TextView errCaptcha;
    private String address;
    private final String TAG = "VIHUB";

    /**
     * Chooses the branch in verifyCaptchaSuccess. Any value other than the two handled ones makes
     * a successful verification do nothing.
     */
    private String strActivity;

    @Override
    protected CustomCaptchaPresenter providePresenter() {
        return new CustomCaptchaPresenter();
    }

    public static CustomCaptchaFragment getInstance() {
        CustomCaptchaFragment f = new CustomCaptchaFragment();
        Bundle bundle = new Bundle();
        bundle.putString("customCaptcha", "customCaptcha");
        f.setArguments(bundle);
        return f;
    }

    /**
     * Removes the activity that onViewCreated registered with ActivityHelper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityHelper.removeActivity(requireActivity());
    }

    /**
     * The captcha request is started before any field or listener below is set up; its result
     * lands in getCaptchaSuccess.
     */
    private void initUI(View view) {
        getPresenter().getCaptcha();
        int screenWidthDp = Utils.getWidthDpFitDevices();

        // The root width is set from the fitted dp width converted to pixels. If the root has no
        // layout params yet, new ones with wrap-content height are created.
        if(view.getLayoutParams() != null){
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = Utils.dpToPx(screenWidthDp);
            view.setLayoutParams(params);
        } else {
            view.setLayoutParams(new ViewGroup.LayoutParams(Utils.dpToPx(screenWidthDp), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // All form data comes from the host activity's intent, not from this fragment's arguments.
        strActivity = requireActivity().getIntent().getStringExtra("activity");
        fullName = requireActivity().getIntent().getStringExtra("full_name");
        address = requireActivity().getIntent().getStringExtra("address");
        dob = requireActivity().getIntent().getStringExtra("dob");
        indentityCardNumber = requireActivity().getIntent().getStringExtra("indentity_card_number");
        phoneNumber = requireActivity().getIntent().getStringExtra("phone_number");
        errCaptcha = view.findViewById(R.id.err_captcha_text);
        edtCaptcha = view.findViewById(R.id.edt_captcha);

        //Close dialog
        ImageView closeBtn = view.findViewById(R.id.dialog_header_close);
        closeBtn.setOnClickListener(v -> onCancel());

        CustomResendView customResendView = view.findViewById(R.id.view_resend);
        customResendView.setResendText(getString(R.string.tv_2_change_captchar));
        // Resend fetches a new captcha, and next submits the typed answer. Both lambdas are Kotlin
        // function types and must return Unit.INSTANCE.
        customResendView.setOnResendClick(() -> {
            resendCaptcha();
            return Unit.INSTANCE;
        });
        customResendView.setOnNextClick(() -> {
            verifyCaptcha();
            return Unit.INSTANCE;
        });

        edtCaptcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any edit hides the "captcha required" error again.
                errCaptcha.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    private void onCancel() {
        // Cancel finishes the whole host activity, not just this fragment.
        requireActivity().finish();
    }

    private void resendCaptcha(){
        getPresenter().getCaptcha();
    }


    private void verifyCaptcha(){
        String captcha = edtCaptcha.getText().toString();
        // Only an exactly empty string is rejected. The text is not trimmed, so an answer of
        // spaces is sent.
        if(captcha.isEmpty())
        {
            errCaptcha.setVisibility(View.VISIBLE);
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("captchaId", captchaId);
        data.put("captcha", captcha);
        getPresenter().verifyCaptcha(data);
    }

    @Override
    public void getCaptchaSuccess(@NonNull Map<String, String> captchaResponse) {
        try {
            ImageView imgCaptcha = rootView.findViewById(R.id.img_captcha);
            CardView cardImg = rootView.findViewById(R.id.img_card);
            // The input is cleared and the id replaced before the image is checked. A response
            // with no "captcha" still resets these and then leaves the old image on screen.
            edtCaptcha.setText("");
            captchaId = captchaResponse.get("captchaId");
            String  svg = captchaResponse.get("captcha");
            if(svg == null) return;
            // Anything up to and including the first comma is treated as a prefix and dropped.
            // With no comma, the whole string is decoded.
            int index = svg.indexOf(",");
            if (svg.contains(","))
                svg = svg.substring(index + 1);

            // The remaining text is Base64 decoded and read as UTF-8 SVG markup.
            byte[] decodedString = Base64.decode(svg, Base64.DEFAULT);

            String res = new String(decodedString, StandardCharsets.UTF_8);
            SVG captcha = SVG.getFromString(res);
            // The box is the fitted width minus 60dp, by 80dp. For example, a fitted width of
            // 360dp gives 300dp x 80dp, which is 600 x 160 px at density 2.
            int validWidth = Utils.getWidthDpFitDevices() - 60;
            int boxWidth = Utils.dpToPx(validWidth);
            int boxHeight = Utils.dpToPx(80);

            ViewGroup.LayoutParams imgLayoutParams = imgCaptcha.getLayoutParams();
            imgLayoutParams.width = boxWidth;
            imgLayoutParams.height = boxHeight;
            imgCaptcha.setLayoutParams(imgLayoutParams);

            // The card gets the same pixel size as the image, so the image fills it exactly.
            ViewGroup.LayoutParams layoutParams = cardImg.getLayoutParams();
            layoutParams.width = boxWidth;
            layoutParams.height = boxHeight;
            cardImg.setLayoutParams(layoutParams);

            // The bitmap has the box's size in pixels, so the captcha is drawn at the screen's density.
            Bitmap bmp = Bitmap.createBitmap(boxWidth, boxHeight, Bitmap.Config.ARGB_8888);
            captcha.renderToCanvas(new Canvas(bmp));
            imgCaptcha.setImageBitmap(bmp);

        } catch (Exception e) {
            Log.e(TAG, "getCaptchaSuccess Error::" + e.getMessage());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.custom_captcha, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The activity is registered with ActivityHelper before the base setup runs; onDestroy
        // removes it again.
        ActivityHelper.addActivity(requireActivity());
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    @Override
    public void resendOtpSuccess() {
        Log.d("Vihub", "resendOtpSuccess->finish");
        // Subscribers get the event before the activity result is set and the activity closes.
        EventBus.getDefault().post(new EventBusOtpEvent(true));
        Intent result = new Intent();
        result.putExtra("result_data", "Success");
        requireActivity().setResult(Activity.RESULT_OK, result);
        requireActivity().finish();
    }

    @Override
    public void showError(String message) {
        CustomToast.showToast(requireContext(), message, CustomToast.ERROR);
    }

    @Override
    public void verifyCaptchaSuccess(){
        // The account-verification path sends only the phone number.
        if(strActivity.equals("accountVerification")) {
            Map<String, String> data = new HashMap<>();
            data.put("phone_number", phoneNumber);
            Log.i(TAG, "VERIFY CAPTCHA SUCCESS 130::" + data);
            getPresenter().resendOtpVerifyAccount(data);
        }else if(strActivity.equals("kyc")){
            // The KYC path sends full name, birth date and phone number.
            Map<String, String> data = new HashMap<>();
            data.put("full_name", fullName);
            data.put("dob", dob);
            data.put("phone_number", phoneNumber);
            getPresenter().resendKYCOtp(data);
        }
    }
}
