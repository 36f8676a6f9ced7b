/*
 * Shows a confirmation dialog that back presses and outside taps cannot dismiss, with a message,
 * an OK button, and a cancel button that appears only when a cancel callback is given. newInstance
 * stores the message and callbacks in static fields, so every instance shares them and a newer
 * call replaces them for any dialog still showing. onDestroy releases the callbacks once the most
 * recent instance ends outside a configuration change. The view is sized to the screen width in
 * onViewCreated.
 */
package vn.garritia.sdk.ui.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import io.reactivex.rxjava3.annotations.NonNull;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.ui.listener.DialogCallback;
import vn.garritia.sdk.ui.listener.DialogCancelCallback;
import vn.garritia.sdk.utils.Utils;

public class CustomDialogFragment extends DialogFragment {

    /**
     * These are static so that a dialog recreated by the fragment manager after rotation, which
     * does not pass through newInstance, still finds its message and callbacks.
     */
    private static DialogCallback mCallback;
    private static DialogCancelCallback mCancelCallback;
    private static String mContent;
    private static CustomDialogFragment instance = null;

    public
    static CustomDialogFragment newInstance(String content, DialogCallback callback, @Nullable DialogCancelCallback cancelCallback) {
        CustomDialogFragment f = new CustomDialogFragment();
        Bundle args = new Bundle();
        mCallback = callback;
        mCancelCallback = cancelCallback;
        mContent = content;
        instance = f;
        f.setArguments(args);
        return f;
    }

    @Override
    public int getTheme() {
        return R.style.CustomDialog;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // Recreated instances take the instance slot here, so the newest live dialog is the one
        // whose onDestroy clears the callbacks.
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callbacks are let go when the latest dialog ends, but kept for the dialog recreated
        // after a configuration change.
        if (instance == this && !requireActivity().isChangingConfigurations()) {
            instance = null;
            mCallback = null;
            mCancelCallback = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_confirm, container, false);

        ImageView btnClose = view.findViewById(R.id.dialog_header_close);
        btnClose.setOnClickListener(v -> {

            // Closing counts as cancelling: the dialog is dismissed, then the cancel callback runs
            // if there is one.
            dismiss();
            if(mCancelCallback != null)
                mCancelCallback.onCancel();
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int screenWidthDp = Utils.getScreenWidthDp();
        // Width tiers by screen width: up to 320 dp gives 280 dp, 321 to 360 gives 320 dp, 361 to
        // 411 leaves a 44 dp margin (393 gives 349), and anything wider is capped at 380 dp.
        int widthDp = 0;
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
        // With no container, the inflated root has no layout params, so new ones are made with
        // wrap-content height. Either way only the width is forced.
        if(view.getLayoutParams()!=  null){
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width =  Utils.dpToPx(widthDp);
            view.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Utils.dpToPx(widthDp), ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
        }



        TextView txtContent = view.findViewById(R.id.dialog_content);
        txtContent.setText(mContent);

        Button btnCancel = view.findViewById(R.id.btn_cancel);
        if(mCancelCallback == null) {
            btnCancel.setVisibility(View.GONE);
        }

        btnCancel.setOnClickListener(v -> {
            dismiss();

            if(mCancelCallback != null)
                mCancelCallback.onCancel();
        });


        Button btnAccept = view.findViewById(R.id.btn_ok);
        // OK does not dismiss. The callback receives the tag confirm and this fragment, and has to
        // dismiss the dialog itself.
        btnAccept.setOnClickListener(v -> {

            if(mCallback != null)
                mCallback.onConfirm("confirm", this);
        });

    }

}
