/*
 * Shows one draggable floating button over the current Activity's window, with a small menu that
 * opens on tap, and keeps the button's position across sessions in shared preferences. `init()`
 * must run before `getInstance()`, and `showBubble` builds the view, its layout params, the
 * gesture detector and the touch listener, in that order, before adding it through the Activity's
 * WindowManager. Touches flow from the view's touch listener: every event goes to the gesture
 * detector, and drags move the window. Taps toggle the menu container, while releases snap the
 * button to the nearer side edge and save x and y. State is shared across calls and is reset by
 * `removeBubbleInternal` or a failed add.
 */
package vn.garritia.sdk.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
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

class FloatingBubbleManagerSingleton private constructor() {

    internal var attachedWindowManager: WindowManager? = null
    private var attachedActivityContext: Context? = null
    /**
     * Read once, at construction, so the VS instance must already exist when `init()` runs.
     */
    private val vsPrefs: PreferenceUtils = VS.getInstance().pref

    /**
     * Tracks whether the menu container is open; a tap flips it, and hiding, removing or any menu
     * button closes it.
     */
    private var isMenuShowing = false
    internal var bubbleView: View? = null
    /**
     * Becomes true only after a successful addView, and is cleared only by `removeBubbleInternal`
     * or a failed add; `hideBubble` leaves it true, so a later `showBubble` for the same Activity
     * only makes the view visible again.
     */
    private var isBubbleViewAddedToWindow = false
    internal lateinit var layoutParams: WindowManager.LayoutParams

    private lateinit var gestureDetector: GestureDetector
    /**
     * Window x and y, and raw touch coordinates, captured on ACTION_DOWN as the base for each drag
     * step.
     */
    internal var initialX = 0
    internal var initialY = 0
    internal var initialTouchX = 0f
    internal var initialTouchY = 0f
    companion object {
        /**
         * Volatile so the double-checked locking in `init` publishes the new instance to other
         * threads.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: FloatingBubbleManagerSingleton? = null
        /**
         * Throws until `init()` has been called; it never creates the instance itself.
         */
        fun getInstance(): FloatingBubbleManagerSingleton =
            INSTANCE ?: run { throw IllegalStateException("FloatingBubbleManager is not initialized. Call init(context) first.") }
        fun init() {
            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) {
                        INSTANCE = FloatingBubbleManagerSingleton()
                        Log.d("VIHUB", "FloatingBubbleManager init")
                    }
                }
            }
        }
    }

    /**
     * Removes the view only while it still has a window token. Every field, including the
     * attached context and window manager, is reset either way, since a destroyed activity's
     * window is already gone.
     */
    private fun removeBubbleInternal() {
        // Off the main thread this reset is posted, so callers see the old field values until the
        // main looper runs it.
        runOnUiThread {
            try {
                if (bubbleView?.windowToken != null && attachedWindowManager != null) {
                    attachedWindowManager?.removeView(bubbleView) // Remove bubbleView
                    Log.d("VIHUB", "FloatingBubbleManager->Bubble internal removed.")
                }
                bubbleView = null // Set null
                isBubbleViewAddedToWindow = false
                isMenuShowing = false
                attachedActivityContext = null // Reset context
                attachedWindowManager = null
            } catch (e: Exception) {
                Log.e("VIHUB", "FloatingBubbleManager->Error internal remove view layout: ${e.message}")
            }
        }
    }

    /**
     * Runs the action inline on the main thread; from any other thread it posts it to a new
     * Handler on the main looper.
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
        vsPrefs.saveString("pos_x", layoutParams.x.toString())
        vsPrefs.saveString("pos_y", layoutParams.y.toString())
    }

    private fun setupGestureDetector(context: Context) {
        // Must run before `setupTouchListener`, whose listener calls this lateinit detector on
        // every event.
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // Views are looked up again and labels reset on each tap, since the bubble may
                // have been re-inflated since the last one.
                val containerLayout = bubbleView?.findViewById<View>(R.id.container) // Lấy container bên trong bubbleView
                val btnAccount = bubbleView?.findViewById<View>(R.id.btn_account) // Lấy btnAccount bên trong bubbleView
                val btnSupport = bubbleView?.findViewById<View>(R.id.btn_support) // Lấy btnSupport bên trong bubbleView
                val btnMiniGame = bubbleView?.findViewById<View>(R.id.btn_game) // Lấy btnMiniGame bên trong bubbleView
                val txtAccount = bubbleView?.findViewById<TextView>(R.id.txt_account)
                txtAccount?.text = VS.getStringResource(R.string.txt_btn_account)
                val txtSupport = bubbleView?.findViewById<TextView>(R.id.txt_support)
                txtSupport?.text = VS.getStringResource(R.string.txt_btn_support)
                val txtMiniGame = bubbleView?.findViewById<TextView>(R.id.txt_game)
                txtMiniGame?.text = VS.getStringResource(R.string.txt_btn_mini_game)

                val vsData = VS.getInstance().pref
                // A flag counts as on only when the stored string is exactly "true"; a missing key
                // falls back to "false" and hides that button.
                val showLinkCSKH = vsData.getString("show_link_cskh", "false") == "true"
                val linkCSKH = vsData.getString("link_cskh", "")

                val showLinkMiniGame = vsData.getString("show_link_mini_game", "false") == "true"
                val linkMiniGame = vsData.getString("link_mini_game", "")

                // Opening shows the container and only the enabled optional buttons, while the
                // account button's visibility is left as the layout sets it.
                if (!isMenuShowing) {
                    containerLayout?.visibility = View.VISIBLE // Hiện container chứa các nút
                    btnSupport?.visibility = if(showLinkCSKH) View.VISIBLE else View.GONE
                    btnMiniGame?.visibility = if(showLinkMiniGame) View.VISIBLE else View.GONE
                    isMenuShowing = true
                } else {
                    containerLayout?.visibility = View.GONE // Ẩn container đi
                    isMenuShowing = false
                    // snapToEdge reads bubbleView.width, so it runs 200 ms after the container is
                    // hidden rather than straight away, and that snapped position is saved.
                    Handler(Looper.getMainLooper()).postDelayed({
                        snapToEdge()
                        savePosition()
                    }, 200)
                }

                // Sự kiện click cho btnAccount
                btnAccount?.setOnClickListener {
                    containerLayout?.visibility = View.GONE
                    isMenuShowing = false
                    // The cast holds because this detector is built with the context `showBubble`
                    // has already checked to be an Activity.
                    VS.doShowProfile(context as Activity)
                }

                // Sự kiện click cho btnSupport
                btnSupport?.setOnClickListener {
                    containerLayout?.visibility = View.GONE
                    isMenuShowing = false
                    val headerString = VS.getStringResource(R.string.txt_btn_support)
                    // With an empty link, the button only closes the menu.
                    if (linkCSKH.isNotEmpty()) {
                        VS.doOpenWebView(linkCSKH, headerString)
                    }
                }
                // Sự kiện click cho MiniGame
                btnMiniGame?.setOnClickListener {
                    containerLayout?.visibility = View.GONE
                    isMenuShowing = false
                    val headerString = VS.getStringResource(R.string.txt_btn_mini_game)
                    if (linkMiniGame.isNotEmpty()) {
                        VS.doOpenWebView(linkMiniGame, headerString)
                    }
                }
                // Returns true so the tap counts as handled.
                return true
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        // The detector sees each event first, so on a tap `onSingleTapUp` has run before the
        // ACTION_UP branch below snaps and saves.
        bubbleView?.setOnTouchListener { v, event ->
            gestureDetector.onTouchEvent(event) // Pass events to GestureDetector

            // Down, move and up return true so the view keeps receiving the gesture; any other
            // action returns false.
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
                        if (bubbleView != null && bubbleView?.windowToken != null) {
                            if (bubbleView?.visibility == View.VISIBLE) {
                                try {
                                    // New position is the start position plus the finger's travel.
                                    // For example, with initialX 0 and rawX going from 100 to 250,
                                    // x becomes 150.
                                    layoutParams.x = initialX + (event.rawX - initialTouchX).toInt()
                                    layoutParams.y = initialY + (event.rawY - initialTouchY).toInt()
                                    attachedWindowManager?.updateViewLayout(bubbleView, layoutParams)
                                } catch (e: Exception) {
                                    Log.e("VIHUB", "FloatingBubbleManager->Error updating view layout: ${e.message}")
                                }
                            }
                        }
                    }
                    true
                }
                // Also runs after a plain tap, so a tap that closes the menu snaps now, at the
                // width with the menu still open, and again in the delayed call.
                MotionEvent.ACTION_UP -> {
                    if (bubbleView != null && bubbleView?.visibility == View.VISIBLE) {
                        snapToEdge()
                        savePosition()
                    }
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Moves the bubble to the left edge when x is left of mid-screen, else flush to the right
     * edge. For example, with width 1080, a bubble 150 wide and x = 600, x becomes 930, while x =
     * 400 becomes 0; y is unchanged.
     */
    private fun snapToEdge() {
        runOnUiThread {
            if (bubbleView != null && bubbleView?.windowToken != null) {
                try {
                    val screenWidth = Resources.getSystem().displayMetrics.widthPixels // Đảm bảo luôn lấy kích thước mới nhất
                    layoutParams.x = if (layoutParams.x < screenWidth / 2) 0 else screenWidth - (bubbleView?.width ?: 0)
                    attachedWindowManager?.updateViewLayout(bubbleView, layoutParams)
                } catch (e: Exception) {
                    Log.e("VIHUB", "FloatingBubbleManager->Error updating view layout: ${e.message}")
                }
            }
        }
    }

    fun attachActivity(activityContext: Context) {
        // A finishing or destroyed Activity is refused, as its window can no longer host the view.
        if (activityContext !is Activity || activityContext.isFinishing || activityContext.isDestroyed) {
            Log.e("VIHUB", "FloatingBubbleManager->Provided context for attachment is not a valid Activity. Skipping attachment.")
            return
        }
        // The bubble is torn down only when it was added for another Activity; for the same one,
        // or when nothing is added, only the references below are replaced.
        if (attachedActivityContext != activityContext && isBubbleViewAddedToWindow) {
            // If a different activity was attached, detach the old bubble first
            Log.d("VIHUB", "FloatingBubbleManager->Activity context changed. Detaching old bubble and preparing for new.")
            removeBubbleInternal() // Detach the old bubble associated with old context
        }

        attachedActivityContext = activityContext
        attachedWindowManager = activityContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        Log.d("VIHUB", "FloatingBubbleManager->Attached to Activity: ${activityContext::class.java.simpleName}")
    }

    /**
     * Only changes visibility, so the view stays in the window and keeps its layout params and
     * listeners.
     */
    fun hideBubble() {
        runOnUiThread {
            if (bubbleView != null && bubbleView?.visibility == View.VISIBLE) {
                bubbleView?.visibility = View.GONE // Set view to GONE
                isMenuShowing = false
                val containerLayout = bubbleView?.findViewById<View>(R.id.container)
                containerLayout?.visibility = View.GONE
                Log.d("VIHUB", "Bubble set to GONE.")
            }
        }
    }

    fun removeBubble() {
        removeBubbleInternal()
        Log.d("VIHUB", "FloatingBubbleManager->Public removeBubble called.")
    }

    fun showBubble(activityContext: Context) {
        Log.d("VIHUB", "FloatingBubbleManager --showBubble context: ${activityContext::class.java.simpleName} --isBubbleViewAddedToWindow:$isBubbleViewAddedToWindow")

        if (activityContext !is Activity || activityContext.isFinishing || activityContext.isDestroyed) {
            Log.e("VIHUB", "FloatingBubbleManager->Provided context is not a valid Activity. Cannot show bubble.")
            return
        }

        // All view and window work happens on the main thread, after the validity check above,
        // which runs on the calling thread.
        runOnUiThread {
            if (!isBubbleViewAddedToWindow) {
                // A view with a window token while the added flag is false is taken off at once
                // with `removeViewImmediate`, so two bubbles cannot be in the window together.
                if (bubbleView != null && bubbleView?.windowToken != null && attachedWindowManager != null) {
                    // Bubble exists and is attached, but not visible, or we are in a weird state. Remove it.
                    try {
                        attachedWindowManager?.removeViewImmediate(bubbleView)
                        Log.d("VIHUB", "FloatingBubbleManager->Removed stale bubble view before re-add.")
                    } catch (e: Exception) {
                        Log.e("VIHUB", "FloatingBubbleManager->Error removing stale bubble view: ${e.message}")
                    }
                }

                attachedActivityContext = activityContext
                attachedWindowManager = activityContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // Inflated with a null parent, so the window manager supplies the layout params
                // that are set just below.
                bubbleView = LayoutInflater.from(attachedActivityContext!!).inflate(R.layout.bubble_button, null)

                // TYPE_APPLICATION places it in the Activity's own window stack, and
                // FLAG_NOT_FOCUSABLE leaves key input to the Activity underneath.
                layoutParams = WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
                )
                layoutParams.gravity = Gravity.TOP or Gravity.START
                // Falls back to 10 dp from the left and 60 dp from the top when nothing has been
                // saved yet.
                layoutParams.x = vsPrefs.getString("pos_x", ViewUtils.dpToPx(10).toString()).toInt() // Load last position or default
                layoutParams.y = vsPrefs.getString("pos_y", ViewUtils.dpToPx(60).toString()).toInt() // Load last position or default

                setupGestureDetector(attachedActivityContext!!)
                setupTouchListener()

                try {
                    attachedWindowManager?.addView(bubbleView, layoutParams)
                    isBubbleViewAddedToWindow = true
                    bubbleView?.visibility = View.VISIBLE // Ensure it's visible
                    Log.d("VIHUB", "FloatingBubbleManager->added bubbleView with new Activity context.")
                } catch (e: Exception) {
                    Log.e("VIHUB", "FloatingBubbleManager->Error add view layout: ${e.message}")
                    // On failure everything is cleared, so the next `showBubble` starts from
                    // scratch.
                    isBubbleViewAddedToWindow = false
                    attachedActivityContext = null
                    attachedWindowManager = null
                    bubbleView = null
                }
            } else if (attachedActivityContext != activityContext) {
                // Already added but with a different context. Remove old and add new.
                Log.d("VIHUB", "FloatingBubbleManager->Activity context changed. Re-attaching bubble.")
                removeBubbleInternal() // Remove old bubble associated with old context
                // We are already on the main thread here, so removeBubbleInternal runs inline
                // before this call. It clears isBubbleViewAddedToWindow, attached or not, so the
                // recursive call takes the first branch and builds a new bubble for this activity.
                showBubble(activityContext) // Recursively call showBubble with new context
            } else {
                // Already added and with the same context, just ensure it's visible
                if (bubbleView?.visibility != View.VISIBLE) {
                    bubbleView?.visibility = View.VISIBLE
                    Log.d("VIHUB", "FloatingBubbleManager->Bubble set to VISIBLE (context unchanged).")
                }
            }
        }
    }
}
