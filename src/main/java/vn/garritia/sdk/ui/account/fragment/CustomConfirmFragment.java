/*
 * Shows a generic confirm dialog whose text and behaviour come entirely from the host activity's
 * intent extras. "msg" is the text and "activity" picks what OK and Cancel do. "forceUpgrade"
 * hides every cancel control on the upgrade dialog, and "url" is opened by the upgrade button. The
 * dialog width is picked from the screen width in dp. The host activity is registered with
 * ActivityHelper when the view is created and removed when the fragment is destroyed.
 */
package vn.garritia.sdk.ui.account.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import io.reactivex.rxjava3.annotations.NonNull;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.model.account.EventBusEnum;
import vn.garritia.sdk.eventBus.CallbackEventBus;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.ui.account.activity.AccountActivity;
import vn.garritia.sdk.ui.account.activity.UpdatePaymentInfoActivity;
import vn.garritia.sdk.ui.account.presenter.CustomConfirmPresenter;
import vn.garritia.sdk.ui.account.view.CustomConfirmView;
import vn.garritia.sdk.ui.base.BaseFrament;
import vn.garritia.sdk.utils.Utils;

public class CustomConfirmFragment extends BaseFrament<CustomConfirmPresenter, CustomConfirmView> {
    private View rootView;

    private final String TAG = "VIHUB";
    /**
     * Read once in initUI; both onOk and onCancel compare it against fixed strings.
     */
    String txtActivity;
    String url;
    boolean forceUpgrade;
    String forceUpgradeData;

    @Override
    protected CustomConfirmPresenter providePresenter() {
        return new CustomConfirmPresenter();
    }

    public static CustomConfirmFragment getInstance() {
        CustomConfirmFragment f = new CustomConfirmFragment();
        Bundle bundle = new Bundle();
        bundle.putString("customConfirm", "customConfirm");
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityHelper.removeActivity(requireActivity());
    }

    private void initUI(View view) {
        String msgString = requireActivity().getIntent().getStringExtra("msg");
        this.txtActivity = requireActivity().getIntent().getStringExtra("activity");
        // Defaults to false, so cancel controls stay visible unless the extra is explicitly true.
        this.forceUpgrade = requireActivity().getIntent().getBooleanExtra("forceUpgrade",false);
        this.url = requireActivity().getIntent().getStringExtra("url");
        this.forceUpgradeData = requireActivity().getIntent().getStringExtra("forceUpgradeData");

        TextView msg = view.findViewById(R.id.dialog_content);
        msg.setText(msgString);
        Button ok = view.findViewById(R.id.btn_ok);
        Button cancel = view.findViewById(R.id.btn_cancel);

        // Width table: up to 320dp gives 280, up to 360dp gives 320, up to 411dp gives screen
        // minus 44 (400 gives 356), and anything wider keeps 380.
        int dialogWidth = 380;
        int screenWidthDp = Utils.getScreenWidthDp();

        if(screenWidthDp <= 320) {
            dialogWidth = 280;
        } else if (screenWidthDp <= 360) {
            dialogWidth = 320;
        } else if(screenWidthDp <= 411) {
            dialogWidth = screenWidthDp - 44;
        }
        if(view.getLayoutParams() != null){
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = Utils.dpToPx(dialogWidth);
            view.setLayoutParams(params);
        } else {
            view.setLayoutParams(new ViewGroup.LayoutParams(Utils.dpToPx(dialogWidth), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        //Close dialog
        View closeBtn = view.findViewById(R.id.dialog_header_close);
        closeBtn.setOnClickListener(v -> onCancel());

        cancel.setOnClickListener(v -> onCancel());
        ok.setOnClickListener(v -> onOk());
        // Only the upgrade dialog changes the OK label and cancel visibility; other dialogs keep
        // the visibility set by the layout.
        if (txtActivity != null && txtActivity.equals("forceUpdateActivity")) {
            ok.setText(VS.Companion.getStringResource(R.string.btn_upgrade));
            if(!this.forceUpgrade){
                view.findViewById(R.id.dialog_header_close).setVisibility(View.VISIBLE);
                view.findViewById(R.id.view_cancel).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
            }else {
                view.findViewById(R.id.dialog_header_close).setVisibility(View.GONE);
                view.findViewById(R.id.view_cancel).setVisibility(View.GONE);
                view.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            }
        }
    }

    private void onCancel() {
        // For "game", cancelling logs the user out before the activity closes; every other value
        // just closes it.
        if(this.txtActivity != null && this.txtActivity.equals("game")) {
            VS.Companion.doLogout();
        }
        requireActivity().finish();
    }


    /**
     * The checks are separate ifs, but txtActivity can equal only one string, so at most one
     * branch runs. A null or unknown value makes OK do nothing.
     */
    private void onOk() {
        if(this.txtActivity != null && this.txtActivity.equals("game")) {
            // Opens the account screen on the user profile in update mode and tags it with "game"
            // as its caller.
            Intent intent = new Intent(requireActivity(), AccountActivity.class);
            intent.putExtra("navigateTo","userProfile");
            intent.putExtra("isUpdate", "true");
            intent.putExtra("isUpdateInfo", true);
            intent.putExtra("activity", "game");
            startActivity(intent);
            requireActivity().finish();
        }
        if(this.txtActivity != null && this.txtActivity.equals("payment")) {

            Intent intent = new Intent(requireActivity(), UpdatePaymentInfoActivity.class);
            startActivity(intent);
            requireActivity().finish();

        }
        if(this.txtActivity != null && this.txtActivity.equals("accountLinking")) {
            // The enum's name string is posted, and the activity then closes.
            CallbackEventBus.post(EventBusEnum.LinkAccSuccess.toString());
            requireActivity().finish();

        }
        if(this.txtActivity != null && this.txtActivity.equals("accountLinkingMain")) {
            CallbackEventBus.post(EventBusEnum.LinkAccSuccessMain.toString());
            requireActivity().finish();
        }
        if(this.txtActivity != null && this.txtActivity.equals("forceUpdateActivity")) {
            // Opens the upgrade URL with ACTION_VIEW. This branch does not finish the activity, so
            // the dialog is still there when the user returns.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.url));
            startActivity(intent);
        }
        if(this.txtActivity != null && this.txtActivity.equals("notifyPermission")){
            // Opens the system notification settings for this app's package, then closes the
            // dialog.
            Intent settingsIntent = new Intent();
            settingsIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            settingsIntent.putExtra("android.provider.extra.APP_PACKAGE", requireActivity().getPackageName());
            startActivity(settingsIntent);
            requireActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.custom_confirm, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Registers the host activity before the base setup and initUI run.
        ActivityHelper.addActivity(requireActivity());
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }


}
