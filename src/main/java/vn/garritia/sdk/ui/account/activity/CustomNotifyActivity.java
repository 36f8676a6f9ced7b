/*
 * Shows a read-only notice dialog with a message from the msg intent extra and a fixed header
 * title. onCreate runs initUI only when the custom_confirm view is present; initUI fills the
 * texts, sizes the dialog by screen width and wires the header close icon, which finishes the
 * activity. The activity registers with ActivityHelper on create and unregisters on destroy.
 */
package vn.garritia.sdk.ui.account.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.utils.Utils;

public class CustomNotifyActivity extends Activity {

  String txtActivity;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_custom_notify);

    View view = findViewById(R.id.custom_confirm);
    if (view != null) {
      view.requestFocus();

      initUI(view);
    }
    ActivityHelper.addActivity(this);

    Utils.fitWindow(this.getWindow());
  }

  private void initUI(View view) {
    String msg = getIntent().getStringExtra("msg");
    txtActivity = getIntent().getStringExtra("activity");

    TextView tvContent = findViewById(R.id.content);
    tvContent.setText(msg);

    String title = VS.Companion.getStringResource(R.string.lbl_header_dialog_notify);
    TextView tvDialogTitle = findViewById(R.id.dialog_header_title);
    tvDialogTitle.setText(title);

    // Dialog width in dp, chosen by screen width bracket
    int deviceWidth = Utils.getScreenWidthDp();
    int calculateWidth;
    // Width brackets in dp: a 320 screen gets 280, 360 gets 320, 380 gets 336 (380 - 44), and
    // anything wider than 411 is capped at 380.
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
  }

  /**
   * Closing only finishes this activity; no result or event is sent back to the caller.
   */
  private void onCancel() {
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ActivityHelper.removeActivity(this);
  }
}
