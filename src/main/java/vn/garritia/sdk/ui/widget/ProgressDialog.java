package vn.garritia.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import vn.garritia.sdk.R;

/**
 * Loading dialog built from custom_progress_dialog with a transparent window background.
 */
public class ProgressDialog {

    private Context mContext;
    private Dialog progressDialog;

    public ProgressDialog(Context context) {
        this.mContext = context;
    }

    /**
     * Does nothing before show or when already hidden. Only a visible dialog is dismissed.
     */
    public void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void show() {
        // A dialog still showing is kept, so one dismiss hides it; otherwise a new Dialog is built.
        // The back key can cancel it.
        if (progressDialog != null && progressDialog.isShowing()) return;
        progressDialog = new Dialog(mContext);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(true);
        Window window = progressDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
    }
}
