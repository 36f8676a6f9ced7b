/*
 * Shared base for form validators. Subclasses implement initValidate to hook up their fields and
 * isValidate to run the checks. They use the helpers here to show or clear a field's message and
 * to swap its border drawable. onTextChange clears the error state as soon as the user edits, and
 * the isError overloads set or clear it on each validation pass.
 */
package vn.garritia.sdk.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.garritia.sdk.R;
import vn.garritia.sdk.ui.widget.CustomEditText;

public abstract class BaseValidateUtils {

    public abstract boolean isValidate();

    public abstract void initValidate();

    // ====== Các hàm dùng chung dành cho nhiều màn hình ======
    protected void onTextChange(TextView input, TextView errorTxt) {
        // Any text change resets the border and hides the message, so an error stays visible only
        // until the next edit, not until the next validation.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                input.setBackgroundResource(R.drawable.edittext_border);
                errorTxt.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Trims first, so a value made only of spaces counts as empty.
     */
    protected boolean isFieldEmpty(String input) {
        return input.trim().isEmpty();
    }

    /**
     * Returns hasError. True shows errMsg with the error border. False restores the normal border
     * and hides the message. Callers chain these with || so only the first failing rule's message
     * shows.
     */
    protected boolean isError(boolean hasError, TextView field, TextView fieldErr, String errMsg) {
        if (hasError) {
            fieldErr.setText(errMsg);
            field.setBackgroundResource(R.drawable.edittext_border_err);
            fieldErr.setVisibility(View.VISIBLE);
            return true;
        } else {
            field.setBackgroundResource(R.drawable.edittext_border);
            fieldErr.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Same behaviour for a LinearLayout that wraps the input.
     */
    protected boolean isError(boolean hasError, LinearLayout field, TextView fieldErr, String errMsg) {
        if (hasError) {
            fieldErr.setText(errMsg);
            field.setBackgroundResource(R.drawable.edittext_border_err);
            fieldErr.setVisibility(View.VISIBLE);
            return true;
        } else {
            field.setBackgroundResource(R.drawable.edittext_border);
            fieldErr.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Variant for CustomEditText. Clearing the error saves the relative padding and restores it
     * after the background swap, since setting a background drawable can replace the view's
     * padding with the drawable's own. It also re-enables clicking and focus on the field.
     */
    protected boolean isError(boolean hasError, CustomEditText field, TextView fieldErr, String errMsg) {
        if (hasError) {
            fieldErr.setText(errMsg);
            field.setBackgroundResource(R.drawable.edittext_border_err);
            fieldErr.setVisibility(View.VISIBLE);
            return true;
        } else {
            int paddingStart = field.getPaddingStart();
            int paddingTop = field.getPaddingTop();
            int paddingEnd = field.getPaddingEnd();
            int paddingBottom = field.getPaddingBottom();
            field.setBackgroundResource(R.drawable.edittext_border);
            field.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
            field.setClickable(true);
            field.setFocusable(true);
            field.setFocusableInTouchMode(true);
            fieldErr.setVisibility(View.GONE);
            return false;
        }
    }
}
