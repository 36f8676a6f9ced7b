/*
 * Shows a full-screen layer holding a 60dp image that the user can drag around or tap. The layer
 * itself never takes touches: its listener, onTouchEvent and onInterceptTouchEvent all return
 * false, so touches outside the image reach the views underneath. The image's own touch listener
 * moves it by rewriting its left and top margins. A touch counts as a click only when it is short
 * and stays nearly still, and a click only writes a log line.
 */
package vn.garritia.sdk.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import vn.garritia.sdk.R

@SuppressLint("ClickableViewAccessibility")
class FloatingOverlayView(context: Context) : FrameLayout(context) {

    private var initialTouchX = 0f
    private var initialTouchY = 0f
    private var lastX = 0
    private var lastY = 0

    private val imageView: AppCompatImageView

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        setClickable(false)
        setFocusable(false)

        // Returning false leaves touches on the layer unconsumed, so they are not handled here.
        setOnTouchListener { _, _ ->
            false
        }

        // Tạo floatingImage
        imageView = AppCompatImageView(context).apply {
            // The top and left margins act as the image's position, and the drag logic below
            // rewrites them.
            layoutParams = LayoutParams(dpToPx(60), dpToPx(60)).apply {
                gravity = Gravity.START or Gravity.TOP
                topMargin = dpToPx(100)
                leftMargin = dpToPx(1)
            }

            setImageResource(R.drawable.ic_floating_btn_rgs)

            setOnClickListener {
                Log.d("VIHUB", "Floating button clicked")
            }
        }

        // Xử lý touch để kéo và click
        imageView.setOnTouchListener(object : OnTouchListener {
            var startX = 0
            var startY = 0
            var touchX = 0f
            var touchY = 0f
            var moved = false
            var downTime = 0L

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // This cast works because the image was given FrameLayout.LayoutParams, which
                // extend MarginLayoutParams.
                val params = v.layoutParams as MarginLayoutParams
                return when (event.action) {
                    // Records the margins and raw screen coordinates at the start of the touch.
                    // Returning true is what makes the view receive the MOVE and UP events that
                    // follow.
                    MotionEvent.ACTION_DOWN -> {
                        downTime = System.currentTimeMillis()
                        startX = params.leftMargin
                        startY = params.topMargin
                        touchX = event.rawX
                        touchY = event.rawY
                        moved = false
                        true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val dx = event.rawX - touchX
                        val dy = event.rawY - touchY
                        // Compares the squared pixel distance with 25, which avoids a square root.
                        // For example, dx=3 and dy=4 give 25, which is not greater, so the touch
                        // still counts as a tap. Once moved is set it stays true until the next
                        // DOWN.
                        val distance = dx * dx + dy * dy
                        val threshold = 5 * 5

                        if (distance > threshold) {
                            moved = true
                        }

                        // The new position is the margin at DOWN plus the total finger offset, so
                        // rounding does not build up across MOVE events. Reassigning layoutParams
                        // requests a new layout.
                        params.leftMargin = (startX + dx).toInt()
                        params.topMargin = (startY + dy).toInt()
                        v.layoutParams = params
                        true
                    }
                    MotionEvent.ACTION_UP -> {
                        val duration = System.currentTimeMillis() - downTime
                        // Both conditions must hold, no move past the threshold and under 200 ms,
                        // before performClick runs the click listener set above.
                        if (!moved && duration < 200) {
                            v.performClick()
                        }
                        true
                    }
                    else -> false
                }
            }
        })

        addView(imageView)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false

    private fun dpToPx(dp: Int): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }
}
