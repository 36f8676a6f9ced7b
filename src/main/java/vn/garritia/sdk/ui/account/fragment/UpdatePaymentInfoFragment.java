/*
 * Collects payment-related account and order details from the user, validates them and hands them
 * to UpdatePaymentInfoPresenter, showing only the form sections that PaymentConditionalHelper
 * allows. The three modes (account and order, order only, account only) are checked in the same
 * order in initUI, handleSaveInfo and onGetUserDetailSuccess, so each screen shows, sends and
 * prefills only its own fields. A save that needs email verification goes through onVerifyOtp to
 * CustomOtpActivity; its result returns through the launcher to mCallback, which ends in
 * onSaveInfoSuccess when the callback is this fragment. onSaveInfoSuccess closes the host
 * activity, refreshes the profile and hands the params to the CallbackManager callback. Every view
 * lookup goes through rootView, so none of this may run before onCreateView.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;

import io.reactivex.rxjava3.annotations.NonNull;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.helpers.PaymentConditionalHelper;
import vn.garritia.sdk.ui.account.activity.CustomOtpActivity;
import vn.garritia.sdk.ui.account.activity.UpdatePaymentInfoActivity;
import vn.garritia.sdk.ui.account.presenter.UpdatePaymentInfoPresenter;
import vn.garritia.sdk.ui.account.utils.UpdatePaymentValidateUtils;
import vn.garritia.sdk.ui.account.view.UpdatePaymentInfoView;
import vn.garritia.sdk.ui.base.BaseFrament;
import vn.garritia.sdk.ui.listener.UpdatePaymentVerifyCallback;
import vn.garritia.sdk.ui.payment.CallbackManager;
import vn.garritia.sdk.ui.payment.CallbackPayment;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.utils.Utils;
import vn.garritia.sdk.utils.ViewUtils;

public class UpdatePaymentInfoFragment extends BaseFrament<UpdatePaymentInfoPresenter, UpdatePaymentInfoView>
    implements UpdatePaymentInfoView, UpdatePaymentVerifyCallback {
  /**
   * Created in onViewCreated after initUI; the save listener reads it only when tapped, so it
   * exists by then.
   */
  private UpdatePaymentValidateUtils paymentValidate;
  /**
   * Set in onAttach when the host implements the interface, or through setCallback; when null, OTP
   * results are dropped.
   */
  private UpdatePaymentVerifyCallback mCallback;
  /**
   * Inflated layout set in onCreateView; every findViewById call here depends on it.
   */
  private View rootView;

  /**
   * Registered as a field initializer so registration happens while the fragment is being created,
   * before it starts, as the Activity Result API requires.
   */
  private final ActivityResultLauncher<Intent> activityResultLauncher =
      registerForActivityResult(
          new ActivityResultContracts.StartActivityForResult(),
          result -> {
            // Cancelled or failed OTP screens return another result code and are ignored, leaving
            // the form open.
            if (result.getResultCode() == Activity.RESULT_OK) {
              Intent data = result.getData();
              if (data == null) return;

              String field = data.getStringExtra("field");
              String type = data.getStringExtra("type");
              String otp = data.getStringExtra("otp");
              // The map was stored as a Serializable by onVerifyOtp and is cast back without a
              // type check.
              HashMap<String, String> mapParams =
                  (HashMap<String, String>) data.getSerializableExtra("map_params");
              if (mCallback != null) {
                mCallback.onTaskComplete(field, type, otp, mapParams);
              }
            }
          });

  private void backBtn() {
    View backBtn = rootView.findViewById(R.id.btn_close);
    backBtn.setOnClickListener(view -> handleGoBack());
  }

  /**
   * Attaches a bundle with a fixed marker string under the key "updatePayment".
   */
  public static UpdatePaymentInfoFragment getInstance() {
    UpdatePaymentInfoFragment fragment = new UpdatePaymentInfoFragment();
    Bundle args = new Bundle();
    args.putString("updatePayment", "updatePayment");
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Closing the host activity removes this screen; when the fragment is detached, getActivity is
   * null and nothing happens.
   */
  private void handleGoBack() {
    if (getActivity() != null) {
      getActivity().finish();
    }
  }

  @Override
  protected UpdatePaymentInfoPresenter providePresenter() {
    return new UpdatePaymentInfoPresenter();
  }

  // Copy of the params that is safe to log (no password).
  private static Map<String, String> withoutPassword(Map<String, String> map) {
    Map<String, String> logged = new HashMap<>(map);
    logged.remove("password");
    return logged;
  }

  /**
   * Builds the request map for the current mode and sends it to the presenter; nothing is sent
   * unless both validation steps pass.
   */
  private void handleSaveInfo() {
    ViewUtils.hideKeyboard(requireActivity());
    boolean isValidate = paymentValidate.isValidate();
    // Both checks run before either early return, so the optional-field messages are shown even
    // when isValidate fails.
    boolean isValidateShowAccAndOrderInfo = isValidateShowAccAndOrderInfo();
    if (!isValidate) return;
    if (isValidateShowAccAndOrderInfo) return;
    EditText emailEdit = rootView.findViewById(R.id.edt_email);
    EditText passwordEdit = rootView.findViewById(R.id.edt_password);
    EditText fullNameEdit = rootView.findViewById(R.id.edt_fullName);
    EditText addressEdit = rootView.findViewById(R.id.edt_address);
    EditText identifyIdEdit = rootView.findViewById(R.id.edt_identify_id);

    PaymentConditionalHelper.Companion paymentConditionalHelper = PaymentConditionalHelper.Companion;
    // In account-and-order mode, email and password are always sent, and the other three fields
    // only when filled. The all-or-none check ensures they arrive as a complete set of three or
    // not at all.
    if (paymentConditionalHelper.showAccountAndOrderInfo()) {
      Map<String, String> map = new HashMap<>();
      map.put("email", emailEdit.getText().toString().trim());
      map.put("password", passwordEdit.getText().toString().trim());
      if (!fullNameEdit.getText().toString().trim().isEmpty())
        map.put("full_name", fullNameEdit.getText().toString().trim());
      if (!addressEdit.getText().toString().trim().isEmpty())
        map.put("address", addressEdit.getText().toString().trim());
      if (!identifyIdEdit.getText().toString().trim().isEmpty())
        map.put("indentity_card_number", identifyIdEdit.getText().toString().trim());
      Log.i("VIHUB", "PARAM1::" + withoutPassword(map));
      getPresenter().updatePaymentInfo(map);
    } else if (paymentConditionalHelper.showOrderInfo()) {
      String isSignUp =
          VS.Companion.getInstance().getPref().getString("is_sign_up", "false");
      TextView emailOrder = rootView.findViewById(R.id.edt_email_order);
      Map<String, String> map = new HashMap<>();
      map.put("full_name", fullNameEdit.getText().toString().trim());
      map.put("address", addressEdit.getText().toString().trim());
      map.put("indentity_card_number", identifyIdEdit.getText().toString().trim());
      if (isSignUp.equals("false")) {
        map.put("email", emailOrder.getText().toString().trim());
      }
      Log.i("VIHUB", "PARAM2::" + map);
      getPresenter().updatePaymentInfo(map);
    } else if (paymentConditionalHelper.showAccountInfo()) {
      Map<String, String> map = new HashMap<>();
      map.put("email", emailEdit.getText().toString().trim());
      map.put("password", passwordEdit.getText().toString().trim());
      Log.i("VIHUB", "PARAM3::" + withoutPassword(map));
      getPresenter().updatePaymentInfo(map);
    }
  }

  /**
   * Wires the buttons, asks the presenter for the account details used to prefill the email, and
   * shows the sections for the active mode.
   */
  private void initUI() {
    backBtn();
    saveInfoBtn();
    PreferenceUtils pref = VS.Companion.getInstance().getPref();
    EditText passwordEdit = rootView.findViewById(R.id.edt_password);
    View showUpdateAcc = rootView.findViewById(R.id.show_update_acc);
    View showUpdateInfo = rootView.findViewById(R.id.show_update_info);
    View btnSkipContainer = rootView.findViewById(R.id.btn_skip_container);
    AppCompatButton btnSkip = rootView.findViewById(R.id.btn_skip);
    View showEmailOrder = rootView.findViewById(R.id.show_email_order);
    View emailContainer = rootView.findViewById(R.id.email_container);
    TextView fullNameStar = rootView.findViewById(R.id.fullname_star);
    TextView addressStar = rootView.findViewById(R.id.address_star);
    TextView identifyIdStar = rootView.findViewById(R.id.id_star);

    getPresenter().getAccountDetail();
    PaymentConditionalHelper.Companion paymentCondition = PaymentConditionalHelper.Companion;
    if (paymentCondition.showAccountAndOrderInfo()) {
      // Read here because the landscape case lays the two sections side by side.
      int orientation = getResources().getConfiguration().orientation;
      showUpdateAcc.setVisibility(View.VISIBLE);
      showUpdateInfo.setVisibility(View.VISIBLE);
      fullNameStar.setVisibility(View.VISIBLE);
      identifyIdStar.setVisibility(View.VISIBLE);
      addressStar.setVisibility(View.VISIBLE);
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        // Each pane is 330dp wide with 20dp outer padding and 10dp on the facing sides, giving a
        // 20dp gutter between them.
        int width = Utils.dpToPx(330);
        int padding = Utils.dpToPx(20);
        int gap = Utils.dpToPx(10);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        showUpdateAcc.setPadding(padding, padding, gap, padding);
        showUpdateAcc.setLayoutParams(params1);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        showUpdateInfo.setPadding(gap, padding, padding, padding);
        showUpdateInfo.setLayoutParams(params2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This value goes straight into the layout params, which are in pixels, with no dpToPx
        // conversion.
        params.topMargin = 65;
        emailContainer.setLayoutParams(params);
      }
    } else if (paymentCondition.showOrderInfo()) {
      String isSignUp = pref.getString("is_sign_up", "false");
      showUpdateAcc.setVisibility(View.GONE);
      showUpdateInfo.setVisibility(View.VISIBLE);
      btnSkipContainer.setVisibility(View.VISIBLE);
      // Skip bypasses the presenter and validation and reports success with three empty values, so
      // the payment callback still receives these keys.
      btnSkip.setOnClickListener(v -> {
        Map<String, String> map = new HashMap<>();
        map.put("full_name", "");
        map.put("address", "");
        map.put("indentity_card_number", "");
        Log.i("VIHUB", "PARAM 123::" + map);
        onSaveInfoSuccess(map);
      });
      if (isSignUp.equals("false")) {
        showEmailOrder.setVisibility(View.VISIBLE);
      }
    } else if (paymentCondition.showAccountInfo()) {
      showUpdateAcc.setVisibility(View.VISIBLE);
      showUpdateInfo.setVisibility(View.GONE);
    }
  }

  /**
   * Returns true when it has shown an error, which makes handleSaveInfo stop. Outside
   * account-and-order mode it always returns false.
   */
  private boolean isValidateShowAccAndOrderInfo() {
    EditText fullNameEdit = rootView.findViewById(R.id.edt_fullName);
    EditText addressEdit = rootView.findViewById(R.id.edt_address);
    EditText identifyIdEdit = rootView.findViewById(R.id.edt_identify_id);
    String fullNameText = fullNameEdit.getText().toString().trim();
    String addressText = addressEdit.getText().toString().trim();
    String identifyIDText = identifyIdEdit.getText().toString().trim();
    TextView fullNameError = rootView.findViewById(R.id.fullName_err);
    TextView addressError = rootView.findViewById(R.id.address_err);
    TextView identifyIDError = rootView.findViewById(R.id.identify_id_err);

    Context context = rootView.getContext();
    String fullNameErrorText = context.getString(R.string.err_full_name_require);
    String addressErrorText = context.getString(R.string.err_address_require);
    String identifyIDErrorText = context.getString(R.string.err_identity_id_require);

    boolean isNowShowErrorMessage = false;

    boolean showAccountAndOrder = PaymentConditionalHelper.Companion.showAccountAndOrderInfo();
    if (!showAccountAndOrder) return isNowShowErrorMessage;

    // When any field is empty, the validator's three checks run and any message they report as not
    // showing is hidden. This clears stale errors before the pair checks below set new ones.
    if (fullNameText.isEmpty() || addressText.isEmpty() || identifyIDText.isEmpty()) {
      boolean isIdentifyIDErrorShowing = paymentValidate.identifyIDValidate();
      boolean isAddressErrorShowing = paymentValidate.addressValidate();
      boolean isFullNameErrorShowing = paymentValidate.fullNameValidate();
      if (!isFullNameErrorShowing) fullNameError.setVisibility(View.GONE);
      if (!isAddressErrorShowing) addressError.setVisibility(View.GONE);
      if (!isIdentifyIDErrorShowing) identifyIDError.setVisibility(View.GONE);
    }

    // Check Empty
    if (!fullNameText.isEmpty()) {
      if (addressText.isEmpty()) {
        isNowShowErrorMessage = true;
        addressError.setVisibility(View.VISIBLE);
        addressError.setText(addressErrorText);
      }
      if (identifyIDText.isEmpty()) {
        isNowShowErrorMessage = true;
        identifyIDError.setVisibility(View.VISIBLE);
        identifyIDError.setText(identifyIDErrorText);
      }
    }

    if (!addressText.isEmpty()) {
      if (fullNameText.isEmpty()) {
        isNowShowErrorMessage = true;
        fullNameError.setVisibility(View.VISIBLE);
        fullNameError.setText(fullNameErrorText);
      }
      if (identifyIDText.isEmpty()) {
        isNowShowErrorMessage = true;
        identifyIDError.setVisibility(View.VISIBLE);
        identifyIDError.setText(identifyIDErrorText);
      }
    }

    if (!identifyIDText.isEmpty()) {
      if (fullNameText.isEmpty()) {
        isNowShowErrorMessage = true;
        fullNameError.setVisibility(View.VISIBLE);
        fullNameError.setText(fullNameErrorText);
      }
      if (addressText.isEmpty()) {
        isNowShowErrorMessage = true;
        addressError.setVisibility(View.VISIBLE);
        addressError.setText(addressErrorText);
      }
    }

    return isNowShowErrorMessage;
  }

  private void saveInfoBtn() {
    View saveBtn = rootView.findViewById(R.id.btn_save);
    saveBtn.setOnClickListener(view -> handleSaveInfo());
  }

  /**
   * Forwards a result to mCallback in the same way as the launcher, for when the host receives the
   * OTP result itself.
   */
  public void handleResultFromActivity(String field, String type, String otp,
      Map<String, String> params) {
    if (mCallback != null) {
      mCallback.onTaskComplete(field, type, otp, params);
    }
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // The host becomes the OTP result target; a later setCallback call replaces it.
    if (context instanceof UpdatePaymentVerifyCallback) {
      mCallback = (UpdatePaymentVerifyCallback) context;
    }
    // Registers this fragment with the host so the activity can reach it.
    if (context instanceof UpdatePaymentInfoActivity) {
      ((UpdatePaymentInfoActivity) context).setFragmentListener(this);
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_acc_update_payment, container, false);
    return rootView;
  }

  @Override
  public void onGetUserDetailFailed(String message) {
    CustomToast.showToast(getActivity(), message, CustomToast.ERROR);
  }

  @Override
  public void onGetUserDetailSuccess(UserProfile profile) {
    // An email that is not null is preferred even if empty; the social email is used only when
    // email is null and the social email is non-empty. Other modes leave the field untouched.
    String email = profile.getData().getEmail();
    String socialEmail = profile.getData().getSocialEmail();
    EditText emailEdit = rootView.findViewById(R.id.edt_email);
    PaymentConditionalHelper.Companion paymentCondition = PaymentConditionalHelper.Companion;
    if (paymentCondition.showAccountAndOrderInfo() || paymentCondition.showAccountInfo()) {
      if (email != null) {
        emailEdit.setText(email);
      } else if (socialEmail != null && !socialEmail.isEmpty()) {
        emailEdit.setText(socialEmail);
      }
    }
  }

  @Override
  public void onSaveInfoSuccess(Map<String, String> params) {
    handleGoBack();
    VS.Companion.doGetProfile();
    CallbackPayment callBack = CallbackManager.getCallback();
    if (null != callBack) {
      // After one delivery the callback is cleared through CallbackManager.
      callBack.onResult(params);
      CallbackManager.clearCallback();
    }
  }

  @Override
  public void onTaskComplete(String field, @Nullable String type, @Nullable String otp, Map<String, String> params) {
    // Only params matter here; field, type and otp are ignored.
    onSaveInfoSuccess(params);
  }

  @Override
  public void onVerifyOtp(Map<String, String> params) {
    String msg = getString(R.string.lbl_verify_code);
    // The email entry is used as the verified address; without one, a null field is sent.
    String field = params.get("email");
    Intent intent = new Intent(getActivity(), CustomOtpActivity.class);
    intent.putExtra("msg", msg);
    intent.putExtra("type", "email");
    intent.putExtra("field", field);
    intent.putExtra("map_params", (Serializable) params);
    intent.putExtra("activity", "updatePayment");
    activityResultLauncher.launch(intent);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // initUI must come first, because it registers the save listener that uses paymentValidate,
    // which is created and initialised just after.
    initUI();
    paymentValidate = new UpdatePaymentValidateUtils(rootView);
    paymentValidate.initValidate();
  }

  /**
   * Replaces whatever onAttach set, so later OTP results go to this callback.
   */
  public void setCallback(UpdatePaymentVerifyCallback callback) {
    this.mCallback = callback;
  }

  @Override
  public void showError(String message) {
    CustomToast.showToast(getActivity(), message, CustomToast.ERROR);
  }
}
