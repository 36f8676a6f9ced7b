/*
 * Asks the user to re-enter their password before a link or unlink action, then reports the
 * outcome to the linking screens. The host activity's "activity" and "type" extras choose the hint
 * text. They also choose which CallbackEventBus event is posted after the presenter accepts the
 * password, just before the activity finishes. An isProcessing flag and a five-second button
 * disable keep one check in flight at a time. The flag is cleared by each presenter result and by
 * failed validation.
 */
package vn.garritia.sdk.ui.account.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.rxjava3.annotations.NonNull;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.model.account.EventBusEnum;
import vn.garritia.sdk.eventBus.CallbackEventBus;
import vn.garritia.sdk.ui.account.presenter.AccountPasswordVerifyPresenter;
import vn.garritia.sdk.ui.account.utils.AccountPasswordVerifyValidateUtils;
import vn.garritia.sdk.ui.account.view.AccountPasswordVerifyView;
import vn.garritia.sdk.ui.base.BaseFrament;
import vn.garritia.sdk.ui.widget.CustomGreyButton;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.ui.widget.ProgressDialog;
import vn.garritia.sdk.utils.Utils;
import vn.garritia.sdk.utils.ViewUtils;

public class AccountPasswordVerifyFragment extends BaseFrament<AccountPasswordVerifyPresenter, AccountPasswordVerifyView> implements AccountPasswordVerifyView {
    private TextView tvContent;
    private ProgressDialog progressDialog;
    private final String TAG = "VIHUB";
    private EditText edtPassword;
    private View rootView;
    private CustomGreyButton btSave;
    private AccountPasswordVerifyValidateUtils accValidate;
    /**
     * Raised when the save button is tapped and cleared on success, failure, error or invalid
     * input, so taps made while a check is running are ignored.
     */
    private boolean isProcessing = false;

    @Override
    protected AccountPasswordVerifyPresenter providePresenter() {
        return new AccountPasswordVerifyPresenter();
    }

    public static AccountPasswordVerifyFragment getInstance() {
        AccountPasswordVerifyFragment fragment = new AccountPasswordVerifyFragment();
        Bundle args = new Bundle();
        args.putString("accountVerifyPass", "accountVerifyPass");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it already exists when confirmPassword calls show.
        progressDialog = new ProgressDialog(requireContext());
    }

    @Override
    protected boolean enableAutoKeyboard() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_custom_verify_password, container, false);
        btSave = rootView.findViewById(R.id.btn_ok);
        tvContent = rootView.findViewById(R.id.verify_password);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        accValidate = new AccountPasswordVerifyValidateUtils(rootView);

        // Fits the dialog card to the screen width in dp. Up to 320 gives 280 and up to 360 gives
        // 320. Up to 411 leaves a 44 dp margin, so 393 becomes 349. Anything wider is capped at
        // 380. The result is converted to pixels before it is applied.
        int width = Utils.getScreenWidthDp();
        if (width <= 320) {
            width = 280;
        } else if (width <= 360) {
            width = 320;
        } else if (width <= 411) {
            width = width - 44;
        } else {
            width = 380;
        }

        View container = rootView.findViewById(R.id.custom_confirm);
        if (container.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = Utils.dpToPx(width);
            container.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Utils.dpToPx(width), ViewGroup.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(params);
        }

        edtPassword = rootView.findViewById(R.id.edt_password);

        btSave.setOnClickListener(view1 -> {
            if (isProcessing) {
                return;
            }
            isProcessing = true;

            if (!isAdded() || getActivity() == null || requireActivity().isFinishing() || requireActivity().isDestroyed()) {
                return;
            }

            // Re-enables the button after 5 seconds whatever the result; taps still do nothing
            // until a result clears isProcessing.
            btSave.setEnabled(false);
            confirmPassword();
            btSave.postDelayed(() -> {
                btSave.setEnabled(true);
            }, 5000);
        });

        onGoBack();

        String type = requireActivity().getIntent().getStringExtra("type");

        String activity = requireActivity().getIntent().getStringExtra("activity");
        // The stored social type is inserted into the hint. The hint appears only for callers
        // "accountLinking" or "accountLinkingMain" with type "linkAccount" or "unlinkAccount".
        String account_link = VS.Companion.getInstance().getPref().getString("account_link", "");
        if (activity != null && (activity.equals("accountLinking") || activity.equals("accountLinkingMain"))) {
            if (type != null && type.equals("unlinkAccount")) {
                tvContent.setText(VS.Companion.getStringResource(R.string.msg_verify_pass_hint_unlink,account_link));
                tvContent.setVisibility(View.VISIBLE);
            }
            if (type != null && type.equals("linkAccount")) {
                tvContent.setText(VS.Companion.getStringResource(R.string.msg_verify_pass_hint_link,account_link));
                tvContent.setVisibility(View.VISIBLE);
            }
        }

        ViewUtils.setupKeyboard(requireContext(), rootView, rootView.findViewById(R.id.padding_view));

        // In landscape, the header, hint and save button are hidden while the keyboard is open and
        // shown again when it closes. Portrait is left unchanged. The listener is tied to the view
        // lifecycle.
        KeyboardVisibilityEvent.setEventListener(
                requireActivity(),
                getViewLifecycleOwner(),
                isOpen -> {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        View headerView = rootView.findViewById(R.id.view_title);
                        if (isOpen) {
                            headerView.setVisibility(View.GONE);
                            tvContent.setVisibility(View.GONE);
                            btSave.setVisibility(View.GONE);
                        } else {
                            headerView.setVisibility(View.VISIBLE);
                            tvContent.setVisibility(View.VISIBLE);
                            btSave.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Finishes the host activity without posting any event, so the calling screen takes no further
     * step.
     */
    private void handleGoBack() {
        if(getActivity() != null){
            getActivity().finish();
        }
    }

    // action
    private void confirmPassword() {
        try {
            ViewUtils.hideKeyboard(requireActivity());

            if(!accValidate.isValidate()){
                // allow another attempt once the input has been corrected
                isProcessing = false;
                return;
            }

            // The dialog stays up until checkPasswordSuccess, checkPasswordFail or showError
            // dismisses it. The password is trimmed, so leading and trailing spaces are not sent.
            progressDialog.show();
            String password = edtPassword.getText().toString().trim();
            getPresenter().checkPassword(password);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "ERR::" + e.getMessage());
        }
    }

    /**
     * Maps the caller to an event. "accountLinking" posts VerifyPassUnlinkSuccess for
     * "unlinkAccount" and VerifyPassLinkSuccess for "linkAccount"; AccountLinkingFragment turns
     * these into unlinking or provider linking. "accountLinkingMain" posts the Main variants
     * instead. Any other combination posts nothing and leaves the activity open.
     */
    @Override
    public void checkPasswordSuccess() {
        isProcessing = false;
        progressDialog.dismiss();

        final String type = requireActivity().getIntent()
                .getStringExtra("type");

        String activity = requireActivity().getIntent().getStringExtra("activity");

        if (activity != null && activity.equals("accountLinking")) {
            if (type != null && type.equals("unlinkAccount")) {
                CallbackEventBus.post(EventBusEnum.VerifyPassUnlinkSuccess.toString());
                requireActivity().finish();
            }
            if (type != null && type.equals("linkAccount")) {
                CallbackEventBus.post(EventBusEnum.VerifyPassLinkSuccess.toString());
                requireActivity().finish();
            }
        }

        if (activity != null && activity.equals("accountLinkingMain")) {
            if (type != null && type.equals("unlinkAccount")) {
                CallbackEventBus.post(EventBusEnum.VerifyPassUnlinkSuccessMain.toString());
                requireActivity().finish();
            }
            if (type != null && type.equals("linkAccount")) {
                CallbackEventBus.post(EventBusEnum.VerifyPassLinkSuccessMain.toString());
                requireActivity().finish();
            }
        }

    }

    /**
     * Keeps the screen open for another attempt; clearing the flag lets the next tap through.
     */
    @Override
    public void checkPasswordFail() {
        isProcessing = false;
        progressDialog.dismiss();

        String msg = getString(R.string.msg_account_verify_pass_err);
        CustomToast.showToast(getActivity(),msg,CustomToast.ERROR);
    }

    /**
     * Shows the presenter's message and releases the tap guard the same way a failed check does.
     */
    @Override
    public void showError(String message) {
        CustomToast.showToast(getActivity(),message,CustomToast.ERROR);
        isProcessing = false;
        progressDialog.dismiss();
    }

    /**
     * The header close icon cancels verification through handleGoBack.
     */
    private void onGoBack(){
        ImageView goBack = rootView.findViewById(R.id.dialog_header_close);
        goBack.setOnClickListener(view -> {
            handleGoBack();
        });
    }
}
