/*
 * Shows a draggable overlay bubble with an age rating and a play-time warning, both read from the
 * SDK preferences, as an application window on top of the app's window. showBubble inflates the
 * view, adds it through the WindowManager, fills its text, then installs a gesture detector and a
 * touch listener. The listener passes every event to the detector, so a tap toggles the warning
 * panel while drags move the window. Position and the expanded flag are saved as strings in the
 * preferences. The companion keeps one instance per Context, and init must be called before
 * getInstance.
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
import vn.garritia.sdk.data.local.PreferenceUtils

/**
 * The constructor is private, so instances come only from the companion's init.
 */
class FloatingAgeManagerSingletonCopy private constructor(private val context: Context) {
    private val vsPrefs: PreferenceUtils =
        VS.getInstance().pref
    /**
     * Assigned in setupGestureDetector. The touch listener calls it on every event, so
     * setupGestureDetector has to run before setupTouchListener.
     */
    private lateinit var gestureDetector: GestureDetector
    private var bubbleView: View? = null
    /**
     * Assigned only in showBubble. savePosition and snapToEdge use it and are reached only from
     * listeners attached after that assignment.
     */
    private lateinit var layoutParams: WindowManager.LayoutParams
    private val windowManager =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * These drag anchors are captured on ACTION_DOWN and used as the base for every ACTION_MOVE
     * until the next press.
     */
    private var initialX = 0
    private var initialY = 0
    private var initialTouchX = 0f
    private var initialTouchY = 0f

    @SuppressLint("SetTextI18n")
    private fun firstRenderBubble() {
        val txtContent = bubbleView?.findViewById<TextView>(R.id.txt_content)
        val contentText = vsPrefs.getString("age_play_time_warning", "")
        txtContent?.text = contentText
        val ageText = vsPrefs.getString("game_age", "")
        val txtBubbleContent = bubbleView?.findViewById<TextView>(R.id.txt_bubble_age)
        // An empty or missing game_age leaves a lone "+". A value of "18" shows "18+".
        txtBubbleContent?.text = "$ageText+"

        val linearLayout = bubbleView?.findViewById<View>(R.id.txt_content_age)
        // This local shadows the window's layoutParams field. It is the inner panel's own params,
        // and only its width changes.
        val layoutParams = linearLayout?.layoutParams
        layoutParams?.width = ViewUtils.dpToPx(135)
        linearLayout?.visibility = View.VISIBLE
        // Stored as expanded too, so the first tap collapses it.
        saveShowContent("true")
    }


    /**
     * On the main thread the action runs at once. From any other thread it is posted to the main
     * Looper and runs later, after the caller has returned.
     */
    private fun runOnUiThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            Handler(Looper.getMainLooper()).post(action)
        }
    }


    @SuppressLint("UseKtx")
    private fun savePosition() {
        // Both values are window offsets in pixels from the top-left, because showBubble sets
        // TOP|START gravity.
        vsPrefs.saveString(
            "pos_x_age",
            layoutParams.x.toString()
        )
        vsPrefs.saveString(
            "pos_y_age",
            layoutParams.y.toString()
        )
    }
    @SuppressLint("UseKtx")
    private fun saveShowContent(value: String ) {
        vsPrefs.saveString(
            "show_age_content",
            value
        )
    }

    private fun setupGestureDetector() {
        gestureDetector = GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    // The expanded state is stored as the string "true" or "false" and flipped on
                    // each tap. The first render stores "true".
                    if (vsPrefs.getString(
                            "show_age_content",
                            "false"
                        ) == "true"
                    ) {
                        showHideContent(false)
                        saveShowContent("false")
                    } else {
                        showHideContent(true)
                        saveShowContent("true")
                    }
                    // Returning true marks the tap as handled. The touch listener ignores the
                    // detector's result, though, and uses its own when result.
                    return true
                }
            })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        bubbleView?.setOnTouchListener { view: View?, event: MotionEvent ->
            gestureDetector.onTouchEvent(event)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    initialX = layoutParams.x
                    initialY = layoutParams.y
                    initialTouchX = event.rawX
                    initialTouchY = event.rawY
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    runOnUiThread {
                        try {
                            // Example: the bubble is at x=500 and the press was at rawX=520. A
                            // move to rawX=600 gives x = 500 + 80 = 580.
                            layoutParams.x = initialX + (event.rawX - initialTouchX).toInt()
                            layoutParams.y = initialY + (event.rawY - initialTouchY).toInt()
                            windowManager.updateViewLayout(bubbleView, layoutParams)
                        } catch (e: Exception) {
                            Log.e(
                                "FloatingBubbleManager",
                                "Error add view layout: " + e.message
                            )
                        }
                    }
                    true
                }

                MotionEvent.ACTION_UP -> {
                    // The touch listener runs on the main thread, so snapToEdge updates x inline
                    // and savePosition stores the snapped position, not the dragged one.
                    snapToEdge()
                    savePosition()
                    true
                }


                else -> false
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showHideContent(isShow: Boolean) {
        val contentText = vsPrefs.getString("age_play_time_warning", "")
        val ageText = vsPrefs.getString("game_age", "")

        val linearLayout = bubbleView?.findViewById<View>(R.id.txt_content_age)
        val txtContent = bubbleView?.findViewById<TextView>(R.id.txt_content)
        val txtBubbleContent = bubbleView?.findViewById<TextView>(R.id.txt_bubble_age)
        txtContent?.text = contentText
        txtBubbleContent?.text = "$ageText+"
        // The panel is either 135dp wide or collapsed to zero. No widths in between are used.
        val targetWidth = if (isShow) ViewUtils.dpToPx(135) else ViewUtils.dpToPx(0)
        val visibility = if (isShow) View.VISIBLE else View.GONE
        val layoutParams = linearLayout?.layoutParams
        layoutParams?.width = targetWidth
        linearLayout?.requestLayout()
        linearLayout?.visibility = visibility
        if(!isShow) {
            // snapToEdge reads bubbleView.width. Running it 200 ms later lets it use the width
            // after the collapsed layout, so a bubble on the right edge stays flush against it.
            Handler(Looper.getMainLooper()).postDelayed({
                snapToEdge()
            }, 200)
        }
    }

    // Moves the bubble to the nearer horizontal screen edge.
    private fun snapToEdge() {
        runOnUiThread {
            // A detached view has no window token, so updateViewLayout would fail. The snap is
            // skipped instead.
            if (bubbleView?.windowToken == null) return@runOnUiThread

            try {
                // Example: with a width of 1080, a bubble at x=400 snaps to 0. A bubble at x=700
                // that is 200 wide snaps to 880.
                val screenWidth = Resources.getSystem().displayMetrics.widthPixels

                layoutParams.x =
                    if (layoutParams.x < screenWidth / 2) 0
                    else screenWidth - (bubbleView?.width ?: 0)
                windowManager.updateViewLayout(bubbleView, layoutParams)
            } catch (e: Exception) {
                Log.e("FloatingAgeManager", "Error updating view layout: " + e.message)
            }
        }
    }


    fun destroy() {
        try{
            // Runs synchronously on the calling thread. A view that is not attached, or a null
            // view, ends in the logged exception, and bubbleView is still cleared.
            windowManager.removeViewImmediate(bubbleView)
        }catch (e: Exception){
            Log.e("FloatingBubbleManager","Error destroy view layout: "+e.message)
        }
        // Cleared so a later showBubble inflates a fresh view.
        bubbleView = null
    }

    fun removeBubble() {
        // Removal happens only while the view is attached. A bubble that is not yet attached is
        // left in place and keeps its reference, so showBubble will still return early.
        runOnUiThread {
            try {
                if (bubbleView?.windowToken != null && bubbleView != null) {
                    windowManager.removeView(bubbleView)
                    bubbleView = null
                }
            } catch (e: Exception) {
                Log.e("FloatingAgeManager", "Error remove view layout: " + e.message)
            }
        }

    }

    @SuppressLint("InflateParams")
    fun showBubble() {
        // A preference that is missing or "false" keeps the bubble hidden, and any other value
        // shows it. A second call returns while a view already exists.
        val status = vsPrefs.getString("show_age_play_time", "false")
        if (bubbleView != null || status == "false") return
        bubbleView = LayoutInflater.from(context).inflate(R.layout.bubble_button_age, null)
        bubbleView?.setPadding(20,0,20,0)
        // FLAG_NOT_FOCUSABLE sends key input to the window underneath while the bubble still
        // receives touches.
        layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.TOP or Gravity.START
        }
        // This local WindowManager shadows the field and is used both for measuring and for
        // addView.
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // The 100 is always overwritten by one of the two branches below.
        var screenWidth = 100

        // From API 30 the current window bounds give the width. Older versions read it from the
        // default display's deprecated metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            val bounds = windowMetrics.bounds
            screenWidth = bounds.width()
        } else {
            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            screenWidth = displayMetrics.widthPixels
        }


        // Off the main thread, addView is posted. The text filling and listener setup below then
        // run on the calling thread before the view is attached.
        runOnUiThread {
            try {
                // The bubble starts 60 px left of the right edge, for example at x=1020 on a
                // 1080-wide screen, and 30dp from the top.
                layoutParams.x = screenWidth - 60
                layoutParams.y = ViewUtils.dpToPx(30)
                windowManager.addView(bubbleView, layoutParams)
            } catch (e: Exception) {
                Log.e("FloatingBubbleManager", "Error add view layout: " + e.message)
            }
        }

        firstRenderBubble()
        // The detector must exist before the touch listener is installed, because the listener
        // calls it for every event.
        setupGestureDetector();
        setupTouchListener();
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: FloatingAgeManagerSingletonCopy? = null

        /**
         * Throws until init has been called at least once.
         */
        fun getInstance(): FloatingAgeManagerSingletonCopy {
            return INSTANCE
                ?: throw IllegalStateException("FloatingAgeManager is not initialized. Call init(context) first.")
        }

        /**
         * Double-checked locking on the volatile field. A call with a context other than the held
         * one removes the old bubble and makes a new instance for that context.
         */
        fun init(context: Context) {
            // Contexts are compared by equals. The old instance's removeBubble may be posted and
            // only finish after INSTANCE already points to the new instance.
            if (INSTANCE?.context != context) {
                synchronized(this) {
                    if (INSTANCE?.context != context) {
                        INSTANCE?.removeBubble()
                        INSTANCE = FloatingAgeManagerSingletonCopy(context)
                    }
                }
            }
        }
    }
}
