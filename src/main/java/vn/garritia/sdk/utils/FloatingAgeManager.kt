/*
 * Shows a draggable overlay bubble with the game's age rating and a play-time warning, and stores
 * its position and expanded state in the VS preferences. showBubble inflates the view, places it
 * near the right edge and adds it to the window manager. It then renders the content expanded,
 * builds the gesture detector and attaches the touch listener, in that order. Dragging moves the
 * window; each release snaps it to the nearest horizontal edge and saves the coordinates. A single
 * tap toggles the age panel. removeBubble detaches the view and clears the reference so showBubble
 * can build a new one.
 */
package vn.garritia.sdk.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import vn.garritia.sdk.R
import vn.garritia.sdk.VS

/**
 * Keeps at most one bubble. layoutParams and gestureDetector are lateinit and only set in
 * showBubble, so the touch and snap paths depend on showBubble having run first.
 */
class FloatingAgeManager(private val context: Context) {
    private var bubbleView: View? = null
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private lateinit var layoutParams: WindowManager.LayoutParams
    /**
     * The window position and raw touch point captured on ACTION_DOWN; each move is applied as an
     * offset from these.
     */
    private var initialX = 0
    private var initialY = 0
    private var initialTouchX = 0f
    private var initialTouchY = 0f
    private lateinit var gestureDetector: GestureDetector
    private val vsPrefs = VS.getInstance().pref

    /**
     * The age gets a "+" suffix, so a stored "18" shows as "18+" and a missing age shows only "+".
     */
    @SuppressLint("SetTextI18n")
    private fun firstRenderBubble() {
        val content = bubbleView?.findViewById<TextView>(R.id.txt_content)
        val contentStr = vsPrefs.getString("age_play_time_warning", "")
        content?.text = contentStr

        val age = vsPrefs.getString("game_age", "")
        val ageView = bubbleView?.findViewById<TextView>(R.id.txt_bubble_age)
        ageView?.text = "$age+"

        val ageLayoutView = bubbleView?.findViewById<View>(R.id.txt_content_age)
        val layoutParams = ageLayoutView?.layoutParams
        layoutParams?.width = ViewUtils.dpToPx(135)
        ageLayoutView?.visibility = View.VISIBLE
        // Stored as expanded too, so the first tap collapses it.
        saveShowContent("true")
    }

    /**
     * Runs the block at once on the main thread; from any other thread it is posted to the main
     * looper and runs later, not before this returns.
     */
    private fun runOnUiThread(function: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            function()
        } else {
            Handler(Looper.getMainLooper()).post {
                function()
            }
        }
    }

    @SuppressLint("UseKtx")
    private fun savePosition() {
        // Coordinates are kept as strings because the preference wrapper is used through
        // saveString.
        vsPrefs.saveString("pos_x_age", layoutParams.x.toString())
        vsPrefs.saveString("pos_y_age", layoutParams.y.toString())
    }

    @SuppressLint("UseKtx")
    private fun saveShowContent(show: String) {
        vsPrefs.saveString("show_age_content", show)
    }

    private fun setupGestureDetector() {
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            // Reads the state from preferences on every tap instead of a field, so the toggle
            // follows whatever was last saved.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // The first render stores "true", so the first tap collapses the content.
                val curShow = vsPrefs.getString("show_age_content", "false")
                if (curShow == "true") {
                    showHideContent(false)
                    saveShowContent("false")
                } else {
                    showHideContent(true)
                    saveShowContent("true")
                }
                return true
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        bubbleView?.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    initialX = layoutParams.x
                    initialY = layoutParams.y
                    initialTouchX = event.rawX
                    initialTouchY = event.rawY
                    true
                }

                // Runs after every release, including plain taps.
                MotionEvent.ACTION_UP -> {
                    snapToEdge()
                    savePosition()
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    // Example: the window is at x=100 when the touch goes down at raw x=500;
                    // moving to raw x=560 gives x=160.
                    layoutParams.x = initialX + (event.rawX - initialTouchX).toInt()
                    layoutParams.y = initialY + (event.rawY - initialTouchY).toInt()
                    // The non-null assertion relies on the listener only being attached to a live
                    // bubbleView.
                    windowManager.updateViewLayout(bubbleView!!, layoutParams)
                    true
                }
                else -> false
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showHideContent(show: Boolean) {
        val contentStr = vsPrefs.getString("age_play_time_warning", "")
        val ageStr = vsPrefs.getString("game_age", "")
        val ageLayoutView = bubbleView?.findViewById<View>(R.id.txt_content_age)

        val titleContent = bubbleView?.findViewById<TextView>(R.id.txt_content)
        val ageView = bubbleView?.findViewById<TextView>(R.id.txt_bubble_age)
        titleContent?.text = contentStr
        ageView?.text = "$ageStr+"

        // Collapsed means zero width and GONE; requestLayout makes the new width take effect.
        val width = if (show) ViewUtils.dpToPx(135) else ViewUtils.dpToPx(0)
        val visibility = if (show) View.VISIBLE else View.GONE
        val layoutParams = ageLayoutView?.layoutParams

        layoutParams?.width = width
        ageLayoutView?.requestLayout()
        ageLayoutView?.visibility = visibility

        // Collapsing narrows the bubble. The 200 ms delay lets the new width be measured before
        // snapToEdge computes the right-edge x from bubbleView.width.
        if (!show) {
            Handler(Looper.getMainLooper()).postDelayed({
                snapToEdge()
            }, 200)
        }
    }

    // Moves the bubble to the nearest horizontal screen edge
    private fun snapToEdge() {
        runOnUiThread {
            // Skips the snap when the view is not attached to a window, for example after
            // removeBubble.
            if (bubbleView?.windowToken == null) return@runOnUiThread
            try {
                val displayMetrics = Resources.getSystem().displayMetrics
                val screenWidth = displayMetrics.widthPixels
                // Example: screenWidth 1080 and x=600 (at least 540) gives x = 1080 minus the
                // bubble width; x=300 gives 0.
                layoutParams.x = if (layoutParams.x >= screenWidth / 2) screenWidth - (bubbleView?.width ?: 0) else 0
                windowManager.updateViewLayout(bubbleView!!, layoutParams)
            } catch (e: Exception) {
                Log.e("VIHUB", "FloatingAgeManager error updating view layout", e)
            }
        }
    }

    fun removeBubble() {
        runOnUiThread {
            try {
                if (bubbleView?.windowToken == null) return@runOnUiThread
                bubbleView?.let {
                    windowManager.removeView(it)
                    // Clearing the reference lets the bubbleView null check in showBubble pass
                    // again.
                    bubbleView = null
                }
            }
            catch (e: Exception) {
                Log.e("FloatingAgeManager", "Error removing view layout: ${e.message}")
            }
        }

    }

    @SuppressLint("InflateParams")
    fun showBubble() {
        val curShow = vsPrefs.getString("show_age_play_time", "false")
        // Also returns when the flag was never stored, since the default is "false".
        if (bubbleView != null || curShow == "false") return

        // Create the floating bubble view
        val layoutInflater = LayoutInflater.from(context)
        bubbleView = layoutInflater.inflate(R.layout.bubble_button_age, null).apply {
            setPadding(20, 0, 20, 0)
        }

        // Set up layout parameters for the WindowManager
        layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            // TOP|START makes x and y offsets from the top-left, matching the snap and drag
            // arithmetic.
            gravity = Gravity.TOP or Gravity.START
        }

        // Set the initial position of the bubble
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val width: Int
        val displayMetrics = DisplayMetrics()
        // On API 30 and newer the width comes from the current window bounds; older versions read
        // the default display metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val currentWindowMetrics = windowManager.currentWindowMetrics
            width = currentWindowMetrics.bounds.width()
        } else {
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            width = displayMetrics.widthPixels
        }

        // Starts 60 px in from the right edge and 30 dp from the top.
        layoutParams.x = width - 60
        layoutParams.y = ViewUtils.dpToPx(30)

        // Add the bubble to the window
        windowManager.addView(bubbleView, layoutParams)
        firstRenderBubble()
        // The detector must exist before the touch listener is attached, because the listener
        // calls it on every event.
        setupGestureDetector()
        setupTouchListener()
    }
}
