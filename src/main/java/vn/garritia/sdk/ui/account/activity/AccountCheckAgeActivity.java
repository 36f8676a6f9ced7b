/*
 * Shows a confirm dialog whose message comes from the "msg" extra and whose OK action depends on
 * the "activity" extra. Cancel and the header close both log the user out and finish. OK from
 * "game" opens AccountActivity on the profile with the edit lock set. OK from "profile" posts
 * EventBusEditEvent(true), returns RESULT_OK with the update flag, and posts the LinkAccFailMain
 * event. The dialog width is chosen from the screen width.
 */
package vn.garritia.sdk.ui.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.model.EventBusEditEvent;
import vn.garritia.sdk.data.model.account.EventBusEnum;
import vn.garritia.sdk.eventBus.CallbackEventBus;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.ui.account.fragment.UserProfileFragment;
import vn.garritia.sdk.utils.Utils;

public class AccountCheckAgeActivity extends Activity {
    /**
     * Caller tag from the "activity" extra; onOk acts only on "game" and "profile".
     */
    String txtActivity;

    private void initUI(View moduleView) {
        String txtContent = this.getIntent().getStringExtra("msg");
        txtActivity = this.getIntent().getStringExtra("activity");

        TextView lblContent = findViewById(R.id.dialog_content);
        lblContent.setText(txtContent);
        TextView lblHeaderTitle = findViewById(R.id.dialog_header_title);
        String headerTitle = VS.Companion.getStringResource(R.string.lbl_header_dialog_notify);
        lblHeaderTitle.setText(headerTitle);

        String btnCancelTitle = VS.Companion.getStringResource(R.string.btn_cancel);
        Button btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setText(btnCancelTitle);

        String btnOkTitle = VS.Companion.getStringResource(R.string.btn_ok);
        Button btnOkView = findViewById(R.id.btn_ok);
        btnOkView.setText(btnOkTitle);
        Log.i("VIHUB", "ACC CHECK AGE::" + txtActivity);
        // Dialog width in dp: 280 for screens up to 320 wide, 320 for screens from 321 to 360, the
        // screen width minus 44 from 361 to 411, and 380 above that. For example, a 393 dp screen
        // gives 349 dp.
        int widthDP = Utils.getScreenWidthDp();
        int calculatedWidthDp = 320;
        if (widthDP <= 320) {
            calculatedWidthDp = 280;
        } else if (widthDP > 360) {
            calculatedWidthDp = widthDP > 411 ? 380 : widthDP - 44;
        }
        // Existing layout params keep everything except the width; without params, new ones are
        // built with a wrap-content height.
        if (moduleView.getLayoutParams() != null) {
            ViewGroup.LayoutParams layoutParams = moduleView.getLayoutParams();
            layoutParams.width = Utils.dpToPx(calculatedWidthDp);
            moduleView.setLayoutParams(layoutParams);
        } else {
            moduleView.setLayoutParams(new ViewGroup.LayoutParams(Utils.dpToPx(calculatedWidthDp), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        findViewById(R.id.dialog_header_close).setOnClickListener(view -> onCancel());
        findViewById(R.id.btn_cancel).setOnClickListener(view -> onCancel());

        findViewById(R.id.btn_ok).setOnClickListener(view -> onOk());

    }

    /**
     * Declining logs out through VS before closing, so the session does not survive a refused age
     * check.
     */
    private void onCancel() {
        VS.Companion.doLogout();
        this.finish();
    }

    /**
     * The "game" branch opens AccountActivity on the profile fragment with isUpdateInfo true, so
     * that screen starts with close and back locked. This dialog then finishes and leaves
     * ActivityHelper's list.
     */
    private void onOk() {
        if (txtActivity.equals("game")) {
            Log.i("VIHUB", "ON OK::" + txtActivity);
            Intent intent = new Intent(this, AccountActivity.class);

            // check for navigateTo
            intent.putExtra("navigateTo", "userProfile");
            intent.putExtra("isUpdate", "true");
            intent.putExtra("isUpdateInfo", true);
            intent.putExtra("activity", "game");
            startActivity(intent);
            finish();

            new Handler(Looper.getMainLooper()).postDelayed(() -> finish(), 100);
            ActivityHelper.removeActivity(this);
        } else if (txtActivity.equals("profile")) {
            // The edit event reaches any started AccountActivity and locks it; the result intent
            // carries the same flag back to a caller that started this dialog for a result.
            EventBus.getDefault().post(new EventBusEditEvent(true));
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result_data", "Profile");
            resultIntent.putExtra("isUpdateInfo", true);
            setResult(RESULT_OK, resultIntent);
            CallbackEventBus.post(EventBusEnum.LinkAccFailMain.toString());
            this.finish();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_acc_check_age);
        // The dialog is set up only when the notify_confirm view exists in the layout.
        View moduleView = findViewById(R.id.notify_confirm);
        if (moduleView != null) {
            moduleView.requestFocus();
            initUI(moduleView);
        }
        // initialize activity
        ActivityHelper.addActivity(this);
        UserProfileFragment fragmentB = new UserProfileFragment();

        // Gán callback để nhận dữ liệu từ Activity B
        fragmentB.setCallback(result -> {
            // Xử lý dữ liệu từ Activity B
            Log.d("CALLBACK", "Nhận dữ liệu từ Activity B: " + result);
        });
        Utils.fitWindow(getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving ActivityHelper's list means a later finishAllActivities no longer reaches this
        // dialog.
        ActivityHelper.removeActivity(this);
    }
}
