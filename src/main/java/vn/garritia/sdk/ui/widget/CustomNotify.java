/*
 * Shows a full-screen notice that back presses and outside taps cannot dismiss. It has a sized
 * content panel with a close icon and a message built from three string resources, with the middle
 * part coloured green. The callback passed to newInstance is kept in a static field, so every
 * instance shares it and each new call replaces it. The window is sized and given a background
 * when the dialog is created, then again on every onResume, which also hides the status and
 * navigation bars. Tapping the message reports close to the callback, while the close icon
 * dismisses without calling it.
 */
package vn.garritia.sdk.ui.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import io.reactivex.rxjava3.annotations.NonNull;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.ui.listener.DialogNotifyCallback;
import vn.garritia.sdk.utils.Utils;

public class CustomNotify extends DialogFragment {

    private static DialogNotifyCallback mCallback;

    public static CustomNotify newInstance(DialogNotifyCallback callback) {
        CustomNotify dialog = new CustomNotify();
        // The callback is stored statically rather than in arguments, so a recreated fragment uses
        // whichever callback was stored last.
        mCallback = callback;
        return dialog;
    }

    @Override
    public int getTheme() {
        return R.style.FullScreenDialogTheme;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setRetainInstance(true); // giữ lại fragment khi xoay màn hình
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // ép fullscreen ngay từ lúc tạo dialog
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.parseColor("#80000000")  // "#80000000" là đen trong suốt 50%
            ));
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_acc_notify, container, false);

        ImageView btnClose = view.findViewById(R.id.dialog_header_close);
        btnClose.setOnClickListener(v -> dismiss());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // Layout and background are applied again on each resume, and this transparent
            // background replaces the half-black one set in onCreateDialog.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Ẩn thanh nav và status bar khi dialog hiện
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Hides the bars on the dialog's own window; they come back briefly on swipe.
                window.setDecorFitsSystemWindows(false);
                WindowInsetsController controller = window.getInsetsController();
                if (controller != null) {
                    controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } else {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int screenWidthDp = Utils.getScreenWidthDp();
        // Width tiers: 280 dp up to 320, 320 dp up to 360, the screen minus 44 dp up to 411 (400
        // gives 356), and 380 dp beyond that.
        int widthDp;
        boolean checkSmallDevice = screenWidthDp <= 320;
        if (checkSmallDevice) {
            widthDp = 280;
        } else {
            boolean widerThanMedium = screenWidthDp > 360;
            if (widerThanMedium) {
                boolean checkLargeDevice = screenWidthDp <= 411;
                if (checkLargeDevice) {
                    widthDp = screenWidthDp - 44;
                } else {
                    widthDp = 380;
                }
            } else {
                widthDp = 320;
            }
        }

        // Only the inner panel gets this width, while the root keeps filling the full-screen
        // window. The panel must already have layout params from its parent in the layout.
        LinearLayout viewDialog = view.findViewById(R.id.custom_confirm);
        ViewGroup.LayoutParams params = viewDialog.getLayoutParams();
        params.width =  Utils.dpToPx(widthDp);
        viewDialog.setLayoutParams(params);

        // The middle string is wrapped in a font tag so that Html.fromHtml colours it green. The
        // other two parts also pass through fromHtml, so any markup in those resources is
        // interpreted.
        String strContent = getString(R.string.msg_terms_lock_account1)+ " " + "<font color='#44D62C'>"
                + getString(R.string.msg_terms_lock_account2)+ "</font>" + " "+ getString(R.string.msg_terms_lock_account3);

        TextView tv = view.findViewById(R.id.content);
        tv.setText(Html.fromHtml(strContent, Html.FROM_HTML_MODE_LEGACY));
        // LinkMovementMethod makes any link spans produced from the HTML respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        // A tap on the text reports close together with this fragment, and the callback decides
        // whether to dismiss.
        tv.setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onConfirm("close", this);
            }
        });
    }

}
