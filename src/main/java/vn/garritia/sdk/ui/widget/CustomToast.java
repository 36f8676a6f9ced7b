package vn.garritia.sdk.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import vn.garritia.sdk.R;
import vn.garritia.sdk.utils.ViewUtils;

/**
 * Toast with a rounded coloured box: green for SUCCESS, red for ERROR. It may be called from any
 * thread; off the main thread the toast is posted to the main looper.
 */
public class CustomToast {

    public static final int SUCCESS = 1;
    public static final int ERROR = 2;

    /**
     * A null context shows nothing. The application context is used, so the toast still shows
     * after the calling activity has finished.
     */
    public static void showToast(Context context, String message, int type) {
        if (context == null) return;
        Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(appContext, message, type);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> show(appContext, message, type));
        }
    }

    private static void show(Context context, String message, int type) {
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(ContextCompat.getColor(context, R.color.white));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(ViewUtils.dpToPx(16), ViewUtils.dpToPx(10), ViewUtils.dpToPx(16), ViewUtils.dpToPx(10));

        // Any type other than SUCCESS is drawn as an error.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(ViewUtils.dpToPx(8));
        background.setColor(ContextCompat.getColor(context, type == SUCCESS ? R.color.green : R.color.red));
        textView.setBackground(background);

        // Errors stay longer, since they are usually longer to read.
        Toast toast = new Toast(context);
        toast.setDuration(type == SUCCESS ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.setView(textView);
        toast.show();
    }
}
