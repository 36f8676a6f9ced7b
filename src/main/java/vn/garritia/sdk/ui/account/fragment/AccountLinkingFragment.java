/*
 * Shows which social accounts (Facebook and Google) are bound to the signed-in user, and drives
 * binding and unbinding them. The rows are rendered from the profile cached as JSON under the
 * "user_object" preference. Each row's button stores its social type under "account_link" before
 * anything else runs, and later steps read the target type back from that preference rather than
 * taking it as a parameter. Confirmation and password checks happen in separate activities that
 * report back through CallbackEventBus, while social linking results arrive through
 * CallbackAuthManager. Both listeners are registered in onViewCreated.
 */
package vn.garritia.sdk.ui.account.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.navigation.fragment.NavHostFragment;

import com.facebook.CallbackManager;
import com.google.gson.Gson;

import io.reactivex.rxjava3.annotations.NonNull;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.model.GoogleOAuthManager;
import vn.garritia.sdk.data.model.account.EventBusEnum;
import vn.garritia.sdk.data.model.account.SocialType;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.data.model.account.UserSocialInfo;
import vn.garritia.sdk.eventBus.CallbackEventBus;
import vn.garritia.sdk.helpers.QuickLoginHelper;
import vn.garritia.sdk.helpers.dialog.DialogHelper;
import vn.garritia.sdk.ui.account.activity.AccountPasswordVerifyActivity;
import vn.garritia.sdk.ui.account.activity.CustomConfirmActivity;
import vn.garritia.sdk.ui.account.presenter.AccountLinkingPresenter;
import vn.garritia.sdk.ui.account.view.AccountLinkingView;
import vn.garritia.sdk.ui.auth.utils.CallbackAuthManager;
import vn.garritia.sdk.ui.base.BaseFrament;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.utils.ResourceUtils;

public class AccountLinkingFragment extends BaseFrament<AccountLinkingPresenter, AccountLinkingView> implements AccountLinkingView {
    private final String TAG = "VIHUB";
    private ActivityResultLauncher<Intent> resultGoogleSignIn;
    private View rootView;
    private ProgressBar progressBar;
    public CallbackManager callbackManager;
    private GoogleOAuthManager googleOAuthManager;
    public QuickLoginHelper quickLoginHelper;

    @Override
    protected AccountLinkingPresenter providePresenter() {
        return new AccountLinkingPresenter();
    }

    /**
     * Builds the fragment with an argument bundle whose "accountLinking" key holds the same
     * string.
     */
    public static AccountLinkingFragment getInstance() {
        AccountLinkingFragment instance = new AccountLinkingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("accountLinking", "accountLinking");
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Opens CustomConfirmActivity with the unlink prompt and tags it with activity
     * "accountLinking". In this fragment the unlink continues only from the LinkAccSuccess event
     * handled in onViewCreated.
     */
    private void confirmRequestUnlink() {
        String msg = getString(R.string.msg_unlink_account_request);
        final Intent iConfirm = new Intent(requireActivity(), CustomConfirmActivity.class);
        iConfirm.putExtra("msg", msg);
        iConfirm.putExtra("activity", "accountLinking");
        startActivity(iConfirm);
    }

    /**
     * Decides whether linking can start right away. When the cached profile's isDefaultPw flag is
     * false, it opens AccountPasswordVerifyActivity with type "linkAccount" and returns false. A
     * successful check there posts VerifyPassLinkSuccess, which calls handleLinkAccount. When the
     * flag is true, linkAccount continues directly.
     */
    private boolean checkLinkValid() {
        String userData = VS.Companion.getInstance().getPref().getString("user_object", "");
        UserProfile userObj = new Gson().fromJson(userData, UserProfile.class);
        boolean isCheckDefaultPw = userObj.getData().getIsDefaultPw();

        if (!isCheckDefaultPw) {
            final Intent verifyPassword = new Intent(requireActivity(), AccountPasswordVerifyActivity.class);
            verifyPassword.putExtra("activity", "accountLinking");
            verifyPassword.putExtra("type", "linkAccount");
            startActivity(verifyPassword);
            return false;
        }else return true;
    }

    /**
     * Returns false without showing anything when no profile is cached. A false isDefaultPw flag
     * sends the user to password verification with type "unlinkAccount", which resumes through
     * VerifyPassUnlinkSuccess. Otherwise it returns true when both Facebook and Google are
     * connected or neither is, and shows a notice dialog when exactly one is. For example,
     * Facebook connected and Google not gives checkLinkFb true and checkLinkGg false, so the
     * dialog appears and nothing is unlinked.
     */
    private boolean checkUnlinkValid() {
        String userData = VS.Companion.getInstance().getPref().getString("user_object", "");
        if (userData.isEmpty()) {
            return false;
        }
        UserProfile userObj = new Gson().fromJson(userData, UserProfile.class);
        boolean isCheckDefaultPw = userObj.getData().getIsDefaultPw();
        boolean checkLinkFb = false;
        boolean checkLinkGg = false;
        for (UserSocialInfo item : userObj.getData().getSocialInfo()) {
            if (item.type.equals(SocialType.FACEBOOK.toString()) && item.connected) {
                checkLinkFb = true;
            }
            if (item.type.equals(SocialType.GOOGLE.toString()) && item.connected) {
                checkLinkGg = true;
            }
        }
        if (!isCheckDefaultPw) {
            // HIỂN THỊ XÁC THỰC MẬT KHẨU
            Log.i(TAG, "Hiển thị activity xác thực mật khẩu");
            final Intent verifyPassword = new Intent(requireActivity(), AccountPasswordVerifyActivity.class);
            verifyPassword.putExtra("activity", "accountLinking");
            verifyPassword.putExtra("type", "unlinkAccount");
            startActivity(verifyPassword);
            return false;
        }
        else if(checkLinkFb && checkLinkGg){
            return true;
        }else if(!checkLinkFb && !checkLinkGg) {
            return true;
        }else {
            DialogHelper.INSTANCE.showCloseDialog(requireActivity(),
                    requireActivity().getString(R.string.lbl_header_dialog_notify),
                    requireActivity().getString(R.string.v2_msg_unlink_account_notify),
                    requireActivity().getString(R.string.btn_Close));
            return false;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_acc_linking, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onGoBack();

        progressBar = rootView.findViewById(R.id.progressBar);

        ImageView logo = rootView.findViewById(R.id.logo);
        if (logo != null) {
            logo.setImageResource(ResourceUtils.getCompanyIconVer());
        }

        getUserInfo();
        // Receives the linking outcome. "Success" shows the success toast and reloads user detail,
        // "Fail" only hides the progress bar, and any other string is shown as an error toast. The
        // callback is cleared in onDestroy.
        CallbackAuthManager.setCallback(value -> {
            progressBar.setVisibility(View.GONE);

            if (value.equals("Success")) {
                onLinkSocialSuccess();
            }else if(value.equals("Fail")){
                progressBar.setVisibility(View.GONE);
            }else {
                onLinkSocialFail(value);
            }
        });

        // Routes results posted by the confirm and password screens; observing with the view
        // lifecycle owner stops delivery once the view is gone. Each action is posted 100 ms later
        // through a Handler on the current thread's looper.
        CallbackEventBus.getEvents().observe(getViewLifecycleOwner(), s -> {
            if (s != null) {
                Log.i(TAG, "CallbackEventBus::" + s);
                if (s.equals(EventBusEnum.LinkAccSuccess.toString())) {
                    new Handler().postDelayed(this::handleUnlink, 100);
                }
                if (s.equals(EventBusEnum.HandleLinkAccSuccess.toString())) {
                    new Handler().postDelayed(this::onLinkSocialSuccess, 100);
                }
                if (s.equals(EventBusEnum.VerifyPassUnlinkSuccess.toString())) {
                    new Handler().postDelayed(this::unLinkSocial, 100);
                }
                if (s.equals(EventBusEnum.VerifyPassLinkSuccess.toString())) {
                    new Handler().postDelayed(this::handleLinkAccount, 100);
                }
                if (s.equals(EventBusEnum.LinkAccountFail.toString())) {
                    new Handler().postDelayed(this::handleError, 100);
                }
                // Resets the bus value after handling so the same event is not processed twice;
                // the null check above ignores this reset value.
                CallbackEventBus.post(null);
            }
        });
    }

    /**
     * Renders only from the cached profile; when no "user_object" is stored, the rows keep their
     * layout defaults.
     */
    private void getUserInfo() {
        String userData = VS.Companion.getInstance().getPref().getString("user_object", "");
        if (userData.isEmpty()) {
            return;
        }
        UserProfile userObj = new Gson().fromJson(userData, UserProfile.class);
        onGetUserDetailSuccess(userObj);
    }

    /**
     * Hides the progress bar, shows a success toast and asks the presenter for fresh user detail
     * so the rows reflect the new binding.
     */
    @Override
    public void onLinkSocialSuccess() {
        progressBar.setVisibility(View.GONE);
        String msgText = getString(R.string.msg_link_account_scc);
        CustomToast.showToast(getActivity(), msgText, CustomToast.SUCCESS);
        getPresenter().getUserDetail();
    }

    public void onLinkSocialFail(String message) {
        progressBar.setVisibility(View.GONE);
        CustomToast.showToast(getActivity(), message, CustomToast.ERROR);
    }

    @Override
    public void onUnlinkSocialSuccess() {
        // The type saved by unlinkAccount picks which row's text is reset immediately, before
        // refreshed user detail is requested.
        String type = VS.Companion.getInstance().getPref().getString("account_link", "");

        progressBar.setVisibility(View.GONE);
        String msgText = getString(R.string.msg_unlink_account_scc);
        CustomToast.showToast(getActivity(), msgText, CustomToast.SUCCESS);
        if (type.equals(SocialType.GOOGLE.toString())) {
            EditText edt = rootView.findViewById(R.id.edt_google);
            edt.setText(R.string.lbl_not_linking);
        }
        if (type.equals(SocialType.FACEBOOK.toString())) {
            EditText edt = rootView.findViewById(R.id.edt_facebook);
            edt.setText(R.string.lbl_not_linking);
        }
        getPresenter().getUserDetail();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the auth callback set in onViewCreated so it no longer refers to this fragment's
        // views after destruction.
        CallbackAuthManager.clearCallback();
    }

    //action
    private void unLinkSocial() {
        // The type comes from "account_link", written when the row was clicked, so that write must
        // happen before this runs.
        String type = VS.Companion.getInstance().getPref().getString("account_link", "");
        getPresenter().unlinkSocial(type);
    }

    private void unlinkAccount(String socialType) {
        // Stores the type before confirming, because the confirmation returns only as a plain
        // event string and the later steps read the type back from this preference.
        VS.Companion.getInstance().getPref().saveString("account_link", socialType);
        confirmRequestUnlink();
    }

    private void linkAccount(String socialType) {
        // Saved first so that handleLinkAccount, which may run later after password verification,
        // knows which provider to link.
        VS.Companion.getInstance().getPref().saveString("account_link", socialType);
        if (!checkLinkValid()) {
            return;
        }
        handleLinkAccount();
    }

    /**
     * Runs on the LinkAccSuccess event; the checks may redirect to password verification or show a
     * dialog instead of unlinking.
     */
    private void handleUnlink() {
        if (!checkUnlinkValid()) {
            return;
        }
        unLinkSocial();
    }

    /**
     * Starts provider linking for the type saved in "account_link": Facebook through
     * onFacebookLinking and Google through onGoogleLinking, where any exception is only logged. An
     * empty or unknown type starts nothing.
     */
    private void handleLinkAccount() {
        String type = VS.Companion.getInstance().getPref().getString("account_link", "");

        Log.i(TAG, "TYPE handleLinkAccount::" + type);
        if (type.equals(SocialType.FACEBOOK.toString())) {
            QuickLoginHelper.onFacebookLinking();
        }
        if (type.equals(SocialType.GOOGLE.toString())) {
            if (type.equals(SocialType.GOOGLE.toString())) {
                try {
                    QuickLoginHelper.onGoogleLinking();
                } catch (Exception e) {
                    Log.i(TAG, "ERROR::" + e.getMessage());
                }
            }
        }
    }

    //view
    @Override
    public void onGetUserDetailSuccess(UserProfile userModel) {
        // Looks up the Facebook or Google row views for each matching socialInfo entry and renders
        // them. Other types are ignored, and a row with no entry keeps its layout defaults.
        for (UserSocialInfo item : userModel.getData().getSocialInfo()) {
            if (item.type.equals(SocialType.FACEBOOK.toString())) {
                ImageView iconFb = rootView.findViewById(R.id.icon_facebook);
                EditText edtFb = rootView.findViewById(R.id.edt_facebook);
                TextView txtFb = rootView.findViewById(R.id.txt_facebook_linking);
                View btnFb = rootView.findViewById(R.id.btn_facebook_linking);
                renderSocialInfo(item, iconFb, edtFb, txtFb, btnFb);
            }
            if (item.type.equals(SocialType.GOOGLE.toString())) {
                ImageView iconGoogle = rootView.findViewById(R.id.icon_google);
                EditText edtGoogle = rootView.findViewById(R.id.edt_google);
                TextView txtGoogle = rootView.findViewById(R.id.txt_google_linking);
                View btnGoogle = rootView.findViewById(R.id.btn_google_linking);
                renderSocialInfo(item, iconGoogle, edtGoogle, txtGoogle, btnGoogle);
            }
        }
    }

    /**
     * A connected row shows a check icon, the unbind label and a click that starts unlinking. Its
     * field shows fullname, else email, else a generic linked label, with empty strings treated
     * like null. An unconnected row hides the icon and shows the bind label and a click that
     * starts linking. Each click captures item.type, so the stored type matches the row tapped.
     */
    private void renderSocialInfo(UserSocialInfo item, ImageView icon, EditText edt, TextView txt, View btn) {
        if (item.connected) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.ic_check_green_2);
            txt.setText(R.string.v2_btn_unbind);
            txt.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_A6A7A7));

            btn.setOnClickListener(v -> unlinkAccount(item.type));
            edt.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            if (item.fullname != null && !item.fullname.isEmpty()) {
                edt.setText(item.fullname);
            } else if (item.email != null && !item.email.isEmpty()) {
                edt.setText(item.email);
            } else edt.setText(R.string.lbl_linked);
        }
        else {
            icon.setVisibility(View.GONE);
            edt.setHint(R.string.v2_lbl_not_bind);
            txt.setText(R.string.v2_btn_bind);
            txt.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_44D62C));
            btn.setOnClickListener(v -> linkAccount(item.type));
        }
    }

    /**
     * Handles LinkAccountFail by only hiding the progress bar; no message is shown.
     */
    private void handleError() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showError(String message) {
        CustomToast.showToast(getActivity(), message, CustomToast.ERROR);
    }

    /**
     * The back button pops the navigation stack found from the parent fragment, so this fragment
     * must be hosted inside a NavHostFragment.
     */
    private void onGoBack() {
        LinearLayout btnGoBack = rootView.findViewById(R.id.btn_back);
        btnGoBack.setOnClickListener(view -> handleGoBack());
    }

    private void handleGoBack() {
        NavHostFragment.findNavController(requireParentFragment()).popBackStack();
    }
}
