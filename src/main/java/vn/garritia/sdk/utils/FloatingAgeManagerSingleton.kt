/*
 * Shows an age-rating bubble as a floating window view over the current Activity. The user can
 * drag it, it snaps to the nearest side edge on release, and a tap expands or collapses a warning
 * text panel. A single instance, created by init, holds the attached activity, its WindowManager,
 * the inflated view and that view's LayoutParams. showBubble inflates and adds the view, and
 * removeBubble and destroy remove it and clear that state. The texts come from VS preferences, and
 * the expanded flag and last position are written back there.
 */
package vn.garritia.sdk.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import vn.garritia.sdk.R
import vn.garritia.sdk.VS

/**
 * Only one instance is created, through init; the private constructor keeps other code from making
 * more.
 */
class FloatingAgeManagerSingleton private constructor() {
    /**
     * This is read when the instance is constructed, so VS.getInstance() must already be usable
     * when init runs.
     */
    private val vsPrefs = VS.getInstance().pref
    private var attachedActivityContext: Context? = null
    private var attachedWindowManager: WindowManager? = null
    private var bubbleView: View? = null
    /**
     * This is assigned only in showBubble, so the drag, snap and save paths depend on a bubble
     * having been shown first.
     */
    private lateinit var layoutParams: WindowManager.LayoutParams
    /**
     * initialX, initialY, initialTouchX and initialTouchY record the window offset and the raw
     * finger position at ACTION_DOWN, and ACTION_MOVE computes the new offset from them.
     */
    private var initialX: Int = 0
    private var initialY: Int = 0
    private var initialTouchX: Float = 0f
    private var initialTouchY: Float = 0f
    private lateinit var gestureDetector: GestureDetector
    /**
     * This is true only between a successful addView and the next removal, destroy or failed add,
     * and it chooses which branch showBubble takes.
     */
    private var isBubbleViewAddedToWindow: Boolean = false

    companion object {
        /**
         * Volatile lets the double-checked locking in init publish the instance safely to other
         * threads.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: FloatingAgeManagerSingleton? = null

        /**
         * This throws IllegalStateException until init has run once.
         */
        fun getInstance(): FloatingAgeManagerSingleton {
            return INSTANCE ?: throw IllegalStateException(
                "FloatingAgeManager is not initialized. Call init(context) first."
            )
        }

        /**
         * The null check is repeated inside the lock so two threads racing here still create only
         * one instance.
         */
        fun init() {
            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) {
                        INSTANCE = FloatingAgeManagerSingleton()
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun firstRenderBubble() {
        // The first render always shows the content expanded at 135 dp and stores show_age_content
        // as "true", so the first tap collapses it.
        val txtContent = bubbleView?.findViewById<TextView>(R.id.txt_content)
        // A missing key gives an empty warning text.
        val txtAge = vsPrefs.getString("age_play_time_warning", "")
        txtContent?.text = txtAge

        val gameAge = vsPrefs.getString("game_age", "")
        val txtAgeBubble = bubbleView?.findViewById<TextView>(R.id.txt_bubble_age)
        // For example, a stored game_age of "16" shows "16+".
        txtAgeBubble?.text = "$gameAge+"

        val containerContent = bubbleView?.findViewById<View>(R.id.txt_content_age)
        // 135 dp is the expanded panel width, and showHideContent uses the same value.
        containerContent?.layoutParams?.width = ViewUtils.dpToPx(135)
        containerContent?.visibility = View.VISIBLE
        saveShowContent("true")
    }

    /**
     * This only records the activity and its WindowManager and does not add any view. If a bubble
     * is already shown under a different activity, it is removed first so it does not stay tied to
     * the old window.
     */
    fun attachActivity(activityContext: Context) {
        if (activityContext is Activity && !activityContext.isFinishing && !activityContext.isDestroyed) {
            if (attachedActivityContext != activityContext && isBubbleViewAddedToWindow) {
                Log.d("VIHUB", "FloatingAgeManager->Activity context changed. Detaching old bubble and preparing for new.")
                removeBubbleInternal()
            }
            attachedActivityContext = activityContext
            attachedWindowManager = activityContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            Log.d("VIHUB", "FloatingAgeManager->Attached to Activity: ${activityContext.javaClass.simpleName}")
            return
        }
        Log.e("VIHUB", "FloatingAgeManager->Provided context for attachment is not a valid Activity. Skipping attachment.")
    }

    @SuppressLint("InflateParams")
    fun showBubble(activityContext: Context) {
        // The default of "false" keeps the bubble hidden unless the preference holds some other
        // value.
        if (vsPrefs.getString("show_age_play_time", "false") == "false") return

        if (activityContext is Activity && !activityContext.isFinishing && !activityContext.isDestroyed) {
            runOnUiThread {
                // There are three cases: nothing is added yet, so build and add a new view; the
                // view is added under another activity, so move it; or the same activity, so just
                // make sure it is visible.
                if (!isBubbleViewAddedToWindow) {
                    // Drop a view still attached from a previous window before inflating a new one
                    if (bubbleView != null && bubbleView?.windowToken != null && attachedWindowManager != null) {
                        try {
                            attachedWindowManager?.removeViewImmediate(bubbleView)
                            Log.d("VIHUB", "FloatingAgeManager->Removed stale bubble view before re-add.")
                        } catch (e: Exception) {
                            Log.e("VIHUB", "FloatingAgeManager->Error removing stale bubble view: ${e.message}")
                        }
                    }

                    attachedActivityContext = activityContext
                    attachedWindowManager = activityContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

                    // The view is inflated with no parent because WindowManager.addView attaches
                    // it directly as its own window.
                    bubbleView = LayoutInflater.from(activityContext).inflate(R.layout.bubble_button_age, null)
                    bubbleView?.setPadding(20, 0, 20, 0)

                    // TYPE_APPLICATION ties the window to the activity's token. FLAG_NOT_FOCUSABLE
                    // keeps key input going to the activity while touches on the bubble still
                    // reach it.
                    layoutParams = WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                    )
                    // With TOP|START gravity, layoutParams.x and y are offsets from the top-left
                    // corner, which the drag and snap arithmetic relies on.
                    layoutParams.gravity = Gravity.TOP or Gravity.START

                    attachedWindowManager = activityContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

                    val displayMetrics = DisplayMetrics()
                    var screenWidth: Int
                    // On API 30 and above the width comes from currentWindowMetrics. Older
                    // versions fall back to defaultDisplay metrics.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        screenWidth = attachedWindowManager?.currentWindowMetrics?.bounds?.width() ?: 0
                    } else {
                        attachedWindowManager?.defaultDisplay?.getMetrics(displayMetrics)
                        screenWidth = displayMetrics.widthPixels
                    }

                    // Start on the right
                    screenWidth -= 60
                    // For example, a 1080 px wide window places the bubble at x = 1020.
                    layoutParams.x = screenWidth
                    layoutParams.y = ViewUtils.dpToPx(30)

                    // The order matters. The view must be rendered before it is added, and the
                    // gesture detector must exist before the touch listener, which calls it on
                    // every event.
                    firstRenderBubble()
                    setupGestureDetector(attachedActivityContext!!)
                    setupTouchListener()

                    try {
                        // If adding fails, all state is cleared so the next showBubble call starts
                        // again from a new inflate.
                        attachedWindowManager?.addView(bubbleView, layoutParams)
                        isBubbleViewAddedToWindow = true
                        bubbleView?.visibility = View.VISIBLE
                        Log.d("VIHUB", "FloatingAgeManager->added bubbleView with new Activity context.")
                    } catch (e: Exception) {
                        Log.e("VIHUB", "FloatingAgeManager->Error add view layout: ${e.message}")
                        isBubbleViewAddedToWindow = false
                        attachedActivityContext = null
                        attachedWindowManager = null
                        bubbleView = null
                    }
                } else if (attachedActivityContext != activityContext) {
                    Log.d("VIHUB", "FloatingAgeManager->Activity context changed. Re-attaching bubble.")
                    // This code already runs on the main thread, so removeBubbleInternal finishes
                    // at once and resets the flag. The recursive call then takes the first branch
                    // and builds a bubble for the new activity.
                    removeBubbleInternal()
                    showBubble(activityContext)
                } else {
                    // Same activity and already added: only the visibility is restored, and the
                    // position and panel state are kept.
                    val view = bubbleView
                    if (view == null || view.visibility != View.VISIBLE) {
                        bubbleView?.visibility = View.VISIBLE
                        Log.d("VIHUB", "FloatingAgeManager->Bubble set to VISIBLE (context unchanged).")
                    }
                }
            }
            return
        }
        Log.e("VIHUB", "FloatingAgeManager->Provided context is not a valid Activity. Cannot show bubble.")
    }

    /**
     * The view is removed with removeViewImmediate only while it has a window token. The fields
     * are cleared even if removal throws, so a later showBubble starts over.
     */
    fun destroy() {
        runOnUiThread {
            try {
                if (bubbleView?.windowToken != null) { // Check if view is attached
                    attachedWindowManager?.removeViewImmediate(bubbleView)
                }
            } catch (e: Exception) {
                Log.e("VIHUB", "FloatingAgeManager->Error destroy view layout: ${e.message}")
            }
            bubbleView = null
            isBubbleViewAddedToWindow = false
            attachedActivityContext = null
            attachedWindowManager = null
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showHideContent(show: Boolean) {
        val txtAge = vsPrefs.getString("age_play_time_warning", "")
        val gameAge = vsPrefs.getString("game_age", "")
        val containerContent = bubbleView?.findViewById<View>(R.id.txt_content_age)
        val txtContent = bubbleView?.findViewById<TextView>(R.id.txt_content)
        val txtAgeBubble = bubbleView?.findViewById<TextView>(R.id.txt_bubble_age)

        txtContent?.text = txtAge
        txtAgeBubble?.text = "$gameAge+"

        val width = if (show) ViewUtils.dpToPx(135) else ViewUtils.dpToPx(0)
        val visible = if (show) View.VISIBLE else View.GONE
        containerContent?.layoutParams?.width = width
        containerContent?.requestLayout()
        containerContent?.visibility = visible
        // On collapse the snap is delayed 200 ms, which gives layout time to apply the new width
        // before snapToEdge reads bubbleView.width for the right-edge position.
        if (!show) Handler(Looper.getMainLooper()).postDelayed({ snapToEdge() }, 200)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        // Every event goes to the gesture detector first so taps are recognised. The same events
        // also drive the manual drag below.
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

                MotionEvent.ACTION_UP -> {
                    // Touch callbacks run on the main thread, so snapToEdge runs synchronously
                    // here and savePosition stores the snapped x.
                    snapToEdge()
                    savePosition()
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    runOnUiThread {
                        try {
                            // For example, with a start x of 1020 and a finger moving from rawX
                            // 500 to 400, the new x is 920.
                            layoutParams.x = initialX + (event.rawX - initialTouchX).toInt()
                            layoutParams.y = initialY + (event.rawY - initialTouchY).toInt()

                            attachedWindowManager?.updateViewLayout(bubbleView, layoutParams)
                        } catch (e: Exception) {
                            Log.e("VIHUB", "FloatingAgeManager->Error add view layout: ${e.message}")
                        }
                    }
                    true
                }

                else -> false
            }
        }
    }

    fun removeBubble() {
        removeBubbleInternal()
        Log.d("VIHUB", "FloatingAgeManager->Public removeBubble called.")
    }

    private fun removeBubbleInternal() {
        runOnUiThread {
            try {
                // The view is removed only while it is attached to a window. The state is reset
                // either way, since a destroyed activity's window is already gone.
                if (bubbleView?.windowToken != null && attachedWindowManager != null) {
                    // This uses removeView, unlike the immediate removal in showBubble and
                    // destroy. The fields are reset only if this call does not throw.
                    attachedWindowManager?.removeView(bubbleView)
                    Log.d("VIHUB", "FloatingAgeManager->Bubble internal removed.")
                }
                bubbleView = null
                isBubbleViewAddedToWindow = false
                attachedActivityContext = null
                attachedWindowManager = null
            } catch (e: Exception) {
                Log.e("VIHUB", "FloatingAgeManager->Error internal remove view layout: ${e.message}")
            }
        }
    }

    // Runs directly when already on the main thread, otherwise posts to it
    private fun runOnUiThread(block: () -> Unit) {
        // Because the block runs inline on the main thread, callers already there see its effects
        // before they continue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            Handler(Looper.getMainLooper()).post { block() }
        }
    }

    private fun setupGestureDetector(activityContext: Context) {
        gestureDetector = GestureDetector(
            activityContext,
            object : GestureDetector.SimpleOnGestureListener() {
                // The stored show_age_content flag, not the current view state, decides the toggle
                // direction. The flag is saved after each change, so the next tap reverses it.
                override fun onSingleTapUp(event: MotionEvent): Boolean {
                    val currentShowContent = vsPrefs.getString("show_age_content", "false")
                    if (currentShowContent == "true") {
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

    private fun snapToEdge() {
        runOnUiThread {
            if (bubbleView != null && bubbleView?.windowToken != null) {
                try {
                    // This is the width of the system display metrics, not the activity's window
                    // metrics used when the bubble is first placed.
                    val screenWidth = Resources.getSystem().displayMetrics.widthPixels

                    // For example, with a screen width of 1080 and a bubble width of 200, an x of
                    // 400 (below 540) snaps to 0, while an x of 700 snaps to 880.
                    layoutParams.x = if (layoutParams.x < screenWidth / 2) 0 else screenWidth - (bubbleView?.width ?: 0)

                    attachedWindowManager?.updateViewLayout(bubbleView, layoutParams)
                } catch (e: Exception) {
                    Log.e("VIHUB", "FloatingAgeManager->Error updating view layout: ${e.message}")
                }
            }
        }
    }

    @SuppressLint("UseKtx")
    private fun saveShowContent(newValue: String){
        vsPrefs.saveString("show_age_content", newValue)
    }

    @SuppressLint("UseKtx")
    private fun savePosition() {
        // Both coordinates are stored as strings under pos_x_age and pos_y_age.
        vsPrefs.saveString("pos_x_age", layoutParams.x.toString())
        vsPrefs.saveString("pos_y_age", layoutParams.y.toString())
    }
}
