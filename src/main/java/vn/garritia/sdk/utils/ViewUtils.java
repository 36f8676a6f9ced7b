/*
 * Small view helpers. One installs an insets listener that pads a view above the keyboard, but
 * only in landscape. Another hides the keyboard using the activity's decor view. A third turns an
 * EditText into a password field with a lock icon and a show/hide icon that can be tapped. dpToPx
 * here rounds, using the system display density.
 */
package vn.garritia.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import vn.garritia.sdk.R;

public final class ViewUtils {
    public static void setupKeyboard(Context context, View viewRoot, View viewPadding) {
        // The listener runs on each insets change on viewRoot, so the padding follows the keyboard
        // as it opens and closes.
        ViewCompat.setOnApplyWindowInsetsListener(viewRoot, (v, insets) -> {
            // --Set padding Bottom khi keyboard xuất hiện
            if (viewPadding != null) {
                int bottomKeyboard = 0;
                bottomKeyboard = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;

                // Check nếu là màn hình landscape (horizontal)
                Configuration configuration = context.getResources().getConfiguration();
                // The orientation is read again on each inset pass, so a rotation takes effect on
                // the next pass.
                boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

                // Nếu là màn hình landscape, áp dụng padding bottom nếu bottom > 0
                if (isLandscape && bottomKeyboard > 0) {
                    // Pads by the keyboard height less 60 dp. For example, a 700 px keyboard at
                    // density 2 gives 700 - 120 = 580 px.
                    viewPadding.setPadding(0, 0, 0, bottomKeyboard - dpToPx(60));
                } else {
                    // Nếu không phải màn hình landscape hoặc bottom == 0, không áp dụng padding
                    // bottom
                    viewPadding.setPadding(0, 0, 0, 0);
                }
            }
            // The insets are returned unchanged, so child views still receive them.
            return insets;
        });
    }
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getWindow().getDecorView().getWindowToken(), 0);
    }
    @SuppressLint("ClickableViewAccessibility")
    public static void showOrHidePass(EditText edt, Activity activity) {
        Drawable lock = ContextCompat.getDrawable(activity, R.drawable.ic_lock);
        Drawable show = ContextCompat.getDrawable(activity, R.drawable.ic_show_pass);
        Drawable hide = ContextCompat.getDrawable(activity, R.drawable.ic_hide_pass);

        // The size is in pixels, not dp, so the icons are 40 px square at every density.
        int size = 40;
        if (show != null) show.setBounds(0, 0, size, size);  // ic_show_pass
        if (hide != null) hide.setBounds(0, 0, size, size);  // ic_hide_pass
        lock.setBounds(0, 0, size, size);

        // Mặc định hiển thị drawableEnd là ic_show_pass
        edt.setCompoundDrawables(lock, null, show, null);

        edt.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int[] location = new int[2];
                edt.getLocationOnScreen(location);
                Drawable[] drawables = edt.getCompoundDrawables();
                int drawableWidth = drawables[2].getBounds().width();
                // Treats the tap as hitting the end icon when the raw X, moved by the field's
                // screen X less the icon width plus 30, reaches the right edge less the icon
                // width. For example, with X at 100, a width of 40 and a right edge of 500, this
                // needs rawX - 30 >= 460, so rawX >= 490.
                if (event.getRawX() - (location[0] - (drawableWidth + 30)) >= edt.getRight() - drawableWidth) {
                    // Only text plus password counts as hidden; any other input type is treated as
                    // visible, and a tap hides it.
                    if (edt.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        // Nếu đang bị ẩn -> hiển thị và đổi icon thành ic_hide.
                        edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        edt.setCompoundDrawablesRelative(lock, null, hide, null);
                    } else {
                        // Nếu đang hiển thị (text, visible) -> ẩn lại và đổi icon thành ic_show.
                        edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        edt.setCompoundDrawablesRelative(lock, null, show, null);
                    }
                    // Moves the cursor back to the end of the text after the input type changes.
                    edt.setSelection(edt.getText().length());
                    // Returning true consumes the icon tap, and returning false below leaves the
                    // EditText to handle every other touch as usual.
                    return true;
                }
            }
            return false;
        });
    }
    public static int dpToPx(int dp) {
        // Unlike Utils.dpToPx, this rounds to the nearest pixel, so 60 dp at density 2.625 gives
        // 158 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
