/*
 * Provides a styled text input with a fixed 40 dp height, white text, optional 16 dp start and end
 * icons, an optional password mode and an error state. init reads the XML attributes and installs
 * listeners, and updateDrawables places the icons whenever they change and on every draw. In
 * password mode, a touch released over the end icon toggles masking and swaps the eye icon.
 * showError marks the field by adding state_activated to its drawable state, and the next text
 * change clears that mark.
 */
package vn.garritia.sdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import vn.garritia.sdk.R;

public class CustomEditText extends AppCompatEditText {

    private Drawable prefixDrawable, suffixDrawable, iconPasswordOn, iconPasswordOff;
    private boolean isPassword = false;
    private boolean passwordVisible = false;

    private final int iconWidth = dpToPx(16);
    private final int iconHeight = dpToPx(16);

    /**
     * This flag alone decides whether state_activated appears in the drawable state.
     */
    private boolean hasError = false; // 🔹 dùng để biết có lỗi hay không

    public CustomEditText(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public CustomEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 16 dp at density 1.3 is 20.8 px
     * and becomes 21, not 20.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Mutating gives this view its own drawable state, so setting bounds here does not change the
     * same icon used elsewhere.
     */
    private Drawable getMutatedDrawable(int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes);
        if (drawable != null) drawable = drawable.mutate();
        return drawable;
    }

    private void init(Context context, AttributeSet attrs) {
        int padding = dpToPx(8);
        setPadding(padding, 0, padding, 0);
        setCompoundDrawablePadding(dpToPx(8));
        setGravity(Gravity.CENTER_VERTICAL);
        setBackground(ContextCompat.getDrawable(context, R.drawable.bg_edittext_selector));
        setTextColor(Color.WHITE);
        setHintTextColor(0xFFA6A7A7);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);

            // A resource id of -1 means the attribute was not set.
            isPassword = a.getBoolean(R.styleable.CustomEditText_is_password, false);
            int prefixIconId = a.getResourceId(R.styleable.CustomEditText_prefix_icon, -1);
            int suffixIconId = a.getResourceId(R.styleable.CustomEditText_suffix_icon, -1);
            int iconOnId = a.getResourceId(R.styleable.CustomEditText_icon_password_on, -1);
            int iconOffId = a.getResourceId(R.styleable.CustomEditText_icon_password_off, -1);

            if (prefixIconId != -1) setPrefixIcon(prefixIconId);

            // In password mode the end slot belongs to the eye icon, so a suffix_icon attribute is
            // ignored.
            if (suffixIconId != -1 && !isPassword) setSuffixIcon(suffixIconId);

            if (isPassword) {
                // Without explicit icons, the bundled open and closed eye drawables are used.
                int onRes = iconOnId != -1 ? iconOnId : R.drawable.ic_eye_open_2;
                int offRes = iconOffId != -1 ? iconOffId : R.drawable.ic_eye_close_2;

                iconPasswordOn = getMutatedDrawable(onRes);
                iconPasswordOff = getMutatedDrawable(offRes);

                // The field starts masked and shows the closed-eye icon.
                passwordVisible = false;
                setTransformationMethod(PasswordTransformationMethod.getInstance());
                suffixDrawable = iconPasswordOff;
            }

            // Recycling returns the TypedArray for reuse, so it has to come after the last read.
            a.recycle();
        }

        updateDrawables();
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Passes through the overridden setEnabled so the text colours match an enabled state
        // already set from XML.
        setEnabled(isEnabled());

        // 🔹 Reset error khi nhập lại
        addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears an error mark, so the field looks normal again as soon as the
                // user types.
                if (hasError) {
                    hasError = false;
                    refreshDrawableState();
                }
            }
        });

        // refresh state khi focus đổi
        setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasError) refreshDrawableState();
        });

        setOnEditorActionListener((v, actionId, event) -> {
            // Done hides the keyboard and drops focus, and returning true consumes the action.
            // Other actions fall through to the default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
                clearFocus();
                return true;
            }
            return false;
        });
    }

    private void togglePasswordVisibility() {
        // Changing the transformation method resets the cursor, so the selection end is saved here
        // and restored afterwards.
        int selection = getSelectionEnd();
        if (!passwordVisible) {
            setTransformationMethod(null);
            suffixDrawable = iconPasswordOn;
        } else {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
            suffixDrawable = iconPasswordOff;
        }
        passwordVisible = !passwordVisible;

        updateDrawables();
        setSelection(selection);
    }

    private void updateDrawables() {
        if (prefixDrawable != null) prefixDrawable.setBounds(0, 0, iconWidth, iconHeight);
        if (suffixDrawable != null) suffixDrawable.setBounds(0, 0, iconWidth, iconHeight);
        setCompoundDrawablesRelative(prefixDrawable, null, suffixDrawable, null);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that mergeDrawableStates has room to append
        // state_activated.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (hasError) {
            // nếu đã đánh dấu lỗi -> giữ nguyên state lỗi
            return mergeDrawableStates(drawableState, new int[]{android.R.attr.state_activated});
        } else {
            // nếu không lỗi -> bỏ state_activated
            int remove = android.R.attr.state_activated;
            // Without an error, state_activated is filtered out even if setActivated(true) was
            // called, so only showError controls that look. When nothing was removed, the original
            // array is returned unchanged.
            int count = 0;
            for (int i : drawableState) if (i != remove) count++;
            if (count == drawableState.length) return drawableState;

            int[] filtered = new int[count];
            int idx = 0;
            for (int i : drawableState) if (i != remove) filtered[idx++] = i;
            return filtered;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds are re-applied before each draw, which keeps both icons at 16 dp even after a
        // drawable is swapped.
        updateDrawables();
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 40 dp whatever the parent allows, while the width
        // follows the normal spec.
        int height = dpToPx(40);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release of a touch is tested, and only in password mode.
        if (isPassword && event.getAction() == MotionEvent.ACTION_UP) {
            if (suffixDrawable == null) return super.onTouchEvent(event);

            int x = (int) event.getX();
            // The hit area is one icon width to the left of the right padding. With a 300 px wide
            // view, 21 px padding and a 42 px icon, x from 237 to 279 toggles.
            int drawableStart = getWidth() - getPaddingRight() - iconWidth;
            int drawableEnd = getWidth() - getPaddingRight();

            if (x >= drawableStart && x <= drawableEnd) {
                togglePasswordVisibility();
                // The toggling release is marked cancelled and not handed to the text view's own
                // handling, so it does not move the cursor.
                event.setAction(MotionEvent.ACTION_CANCEL);
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled text takes the same grey as the hint.
        setTextColor(enabled ? Color.WHITE : 0xFFA6A7A7);
        setHintTextColor(0xFFA6A7A7);
    }

    // --- Thêm API ---
    public void setPrefixIcon(int drawableRes) {
        prefixDrawable = getMutatedDrawable(drawableRes);
        if (prefixDrawable != null) prefixDrawable.setBounds(0, 0, iconWidth, iconHeight);
        updateDrawables();
    }

    public void setSuffixIcon(int drawableRes) {
        // A resource id of zero or less removes the end icon.
        if (drawableRes <= 0) {
            suffixDrawable = null;
        } else {
            suffixDrawable = getMutatedDrawable(drawableRes);
            if (suffixDrawable != null) suffixDrawable.setBounds(0, 0, iconWidth, iconHeight);
        }
        updateDrawables();
    }

    // --- Xử lý lỗi ---
    public void showError(boolean show) {
        // Refreshing the drawable state lets drawables that depend on state_activated, such as the
        // background selector, update.
        hasError = show;
        refreshDrawableState();
    }
}
