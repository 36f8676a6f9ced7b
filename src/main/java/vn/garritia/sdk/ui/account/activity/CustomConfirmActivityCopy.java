/*
 * Shows a notice dialog whose text, button labels and click outcome depend on intent extras.
 * onCreate inflates the layout, and only if the custom_confirm view exists does initUI read the
 * extras into fields, fill the texts, size the dialog to the screen and wire the buttons. The
 * activity extra chooses the behaviour: it shows or hides the close and cancel controls in initUI,
 * decides whether cancel also logs out in onCancel, and picks the target of onOk. The forceUpgrade
 * extra also makes back presses do nothing.
 */
package vn.garritia.sdk.ui.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.model.account.EventBusEnum;
import vn.garritia.sdk.eventBus.CallbackEventBus;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.utils.Utils;

public class CustomConfirmActivityCopy extends Activity {

    String txtActivity;
    String url;
    boolean forceUpgrade;
    String forceUpgradeData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_custom_confirm);

        // If the layout lacks custom_confirm, initUI never runs, so the fields keep their defaults
        // and no buttons are wired.
        View view = findViewById(R.id.custom_confirm);
        if (view != null) {
            view.requestFocus();

            initUI(view);
        }
        ActivityHelper.addActivity(this);

        Utils.fitWindow(this.getWindow());
    }

    private void initUI(View view) {
        // Missing extras come back as null, or false for forceUpgrade; later checks on txtActivity
        // either test for null or call equals on the literal, so a null value matches no flow.
        String msg = getIntent().getStringExtra("msg");
        txtActivity = getIntent().getStringExtra("activity");
        forceUpgrade = getIntent().getBooleanExtra("forceUpgrade", false);
        this.url = getIntent().getStringExtra("url");
        this.forceUpgradeData = getIntent().getStringExtra("forceUpgradeData");

        TextView tvContent = findViewById(R.id.dialog_content);
        tvContent.setText(msg);

        String btnOkTitle = VS.Companion.getStringResource(R.string.btn_ok);
        Button btnOkView = findViewById(R.id.btn_ok);
        btnOkView.setText(btnOkTitle);

        String btnCancelTitle = VS.Companion.getStringResource(R.string.btn_cancel);
        Button btnCancelView = findViewById(R.id.btn_cancel);
        btnCancelView.setText(btnCancelTitle);

        String title = VS.Companion.getStringResource(R.string.lbl_header_dialog_notify);
        TextView tvDialogTitle = findViewById(R.id.dialog_header_title);
        tvDialogTitle.setText(title);

        // Dialog width in dp, chosen by screen width bracket
        int deviceWidth = Utils.getScreenWidthDp();
        int calculateWidth;
        // Brackets by screen width in dp: for example 320 gives 280, 360 gives 320, 400 gives 400
        // - 44 = 356, and anything above 411 is capped at 380.
        if (deviceWidth <= 320) {
            calculateWidth = 280;
        } else if (deviceWidth <= 360) {
            calculateWidth = 320;
        } else if (deviceWidth <= 411) {
            calculateWidth = deviceWidth - 44;
        } else {
            calculateWidth = 380;
        }

        if (view.getLayoutParams() != null) {
            // Get the LayoutParams of the existing view and set the size
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = Utils.dpToPx(calculateWidth);
            view.setLayoutParams(layoutParams);
        } else {
            // Create new LayoutParams if the view does not have any
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(Utils.dpToPx(calculateWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
        }

        findViewById(R.id.dialog_header_close).setOnClickListener(v -> {
            this.onCancel();
        });

        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            this.onCancel();
        });

        btnOkView.setOnClickListener(v -> {
            this.onOk();
        });

        // The force-update flow widens the OK button to 110 dp and relabels it as upgrade; the
        // cast assumes btn_ok sits inside a LinearLayout.
        if (this.txtActivity != null && this.txtActivity.equals("forceUpdateActivity")) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnOkView.getLayoutParams();

            params.width = Utils.dpToPx(110);

            btnOkView.setLayoutParams(params);

            String btnUpgradeTitle = VS.Companion.getStringResource(R.string.btn_upgrade);
            btnOkView.setText(btnUpgradeTitle);
            // Close and cancel are shown only when the upgrade is optional, so a forced upgrade
            // leaves the upgrade button as the only control.
            if (!forceUpgrade) {
                findViewById(R.id.dialog_header_close).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.dialog_header_close).setVisibility(View.GONE);
                findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            }


        }

        // For the game flow the header close icon is hidden, leaving cancel, which logs out, as
        // the way to dismiss.
        if (this.txtActivity != null && this.txtActivity.equals("game")) {
            findViewById(R.id.dialog_header_close).setVisibility(View.GONE);
        }
    }


    private void onCancel() {
        // Cancelling from the game flow logs the user out before closing; every other flow just
        // closes.
        if (this.txtActivity != null && this.txtActivity.equals("game")) {
            VS.Companion.doLogout();
        }
        finish();
    }

    private void onOk() {

        // Each branch compares txtActivity with a different string, so at most one runs; an
        // unknown or null value makes OK do nothing.
        if ("game".equals(this.txtActivity)) {
            Intent intent = new Intent(CustomConfirmActivityCopy.this, AccountActivity.class);
            intent.putExtra("navigateTo", "userProfile");
            intent.putExtra("isUpdate", "true");
            intent.putExtra("isUpdateInfo", true);
            intent.putExtra("activity", "game");
            startActivity(intent);
            finish();
        }

        if ("payment".equals(this.txtActivity)) {

            Intent intent = new Intent(CustomConfirmActivityCopy.this, UpdatePaymentInfoActivity.class);
            startActivity(intent);
            finish();
        }

        if ("accountLinking".equals(this.txtActivity)) {
            // Account linking reports success over the event bus instead of opening a screen, then
            // closes.
            CallbackEventBus.post(EventBusEnum.LinkAccSuccess.toString());
            finish();
        }

        if ("accountLinkingMain".equals(this.txtActivity)) {
            CallbackEventBus.post(EventBusEnum.LinkAccSuccessMain.toString());
            finish();
        }

        // Opens the url extra with an ACTION_VIEW intent and, unlike the other branches, does not
        // finish, so this dialog stays behind the opened page.
        if (this.txtActivity != null && this.txtActivity.equals("forceUpdateActivity")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.url));
            startActivity(intent);
        }

        if (this.txtActivity != null && this.txtActivity.equals("notifyPermission")) {
            Intent intentOpenSettings = new Intent();
            intentOpenSettings.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intentOpenSettings.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivity(intentOpenSettings);
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        // A forced upgrade swallows back presses, so the dialog can only be left through the
        // upgrade button.
        if (forceUpgrade) {
            return;
        }
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.removeActivity(this);
    }
}
