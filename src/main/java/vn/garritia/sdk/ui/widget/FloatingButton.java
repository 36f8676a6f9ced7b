/*
 * Image button that opens the profile screen when tapped and can be dragged around the screen,
 * snapping to the nearer side edge when released. Each constructor casts its context to Activity,
 * and init sets the icon, the click action and the view itself as its own touch listener. onTouch
 * handles each gesture through the fields set on ACTION_DOWN and read on MOVE and UP. A release
 * that has moved only a short distance becomes performClick.
 */
package vn.garritia.sdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import io.reactivex.rxjava3.annotations.NonNull;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;

public class FloatingButton extends AppCompatImageView implements View.OnTouchListener {

    /**
     * The activity handed to the profile screen on click; every constructor casts its context to
     * Activity, so any other kind of context throws ClassCastException.
     */
    Activity mActivity;
    /**
     * Offset from the finger's raw position to the view's origin, set on down so the view keeps
     * the same grab point while it is dragged.
     */
    private float dX, dY;
    /**
     * Raw touch position at down, compared on up to tell a tap from a drag.
     */
    private float downRawX, downRawY;
    private int lastAction = 0; // 0: vừa chạm xuống, 2: đang kéo
    /**
     * Read on the first touch and used only for the edge snap; 0 means it has not been read yet.
     */
    private int screenWidth = 0;

    public FloatingButton(@NonNull Context context) {
        super(context);
        this.mActivity = (Activity) context;
        init();
    }

    public FloatingButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mActivity = (Activity) context;
        init();
    }

    public FloatingButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mActivity = (Activity) context;
        init();
    }

    private void init() {
        setImageResource(R.drawable.ic_floating_btn_rgs);

        setOnClickListener(v -> VS.Companion.doShowProfile(this.mActivity));
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        if (screenWidth == 0) {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
        }
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Example: a view at x=100 touched at raw x=130 gives dX=-30, so a move to raw 400
                // places the view at 370.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                lastAction = MotionEvent.ACTION_DOWN;
                return true;

            case MotionEvent.ACTION_MOVE:
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();
                view.getParent();


                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int displayWidth = displayMetrics.widthPixels;
                int displayHeight = displayMetrics.heightPixels;

                // Keeps the view on screen in the range 0 to display width minus view width; with
                // a 1080 px display and a 150 px view, x 1000 becomes 930.
                float newX = Math.max(
                        0,
                        event.getRawX() + dX);
                newX = Math.min(
                        displayWidth - viewWidth,
                        newX);

                float newY = Math.max(
                        0,
                        event.getRawY() + dY);
                newY = Math.min(
                        displayHeight - viewHeight,
                        newY);

                // Zero duration moves the view at once on every move event.
                view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();
                lastAction = MotionEvent.ACTION_MOVE;
                return true;

            case MotionEvent.ACTION_UP:
                // Only a release that follows a move snaps; a plain tap leaves the view where it
                // is.
                if (lastAction == MotionEvent.ACTION_MOVE) {
                    // Nếu view nằm ở nửa trái thì đẩy về trái, nếu ở nửa phải thì đẩy về phải
                    float targetX;
                    int center = screenWidth / 2;
                    // Compares the view's left edge with half the width: with screenWidth 1080, a
                    // view at x=600 goes to 1080 minus its width, and one at x=500 goes to 0.
                    if (view.getX() < center) {
                        targetX = 0;
                    } else {
                        targetX = screenWidth - view.getWidth();
                    }
                    view.animate()
                            .x(targetX)
                            .setDuration(300)
                            .start();
                }

                // Measured from the down point, so a drag that ends within 10 px of its start on
                // both axes still counts as a tap and opens the profile.
                float moveX = event.getRawX() - downRawX;
                float moveY = event.getRawY() - downRawY;

                // Nếu di chuyển ít hơn 10 pixel thì coi như là chạm
                if (Math.abs(moveX) < 10 && Math.abs(moveY) < 10) {
                    return performClick(); // Gọi click để kích hoạt OnClickListener
                } else {
                    return true;
                }

            default:
                // Other actions such as cancel are not consumed and leave lastAction unchanged.
                return false;
        }
    }
}
