/*
 * Shows a draggable floating button inside the app's own window, keeps its position in
 * SharedPreferences, and opens a small menu with account, support and mini-game entries.
 * showBubble inflates the view, builds window parameters from the saved position, and installs the
 * gesture detector and touch listener before adding the view on the main thread. Each touch goes
 * to the detector first, which handles taps, and then to the touch switch, which drags the bubble
 * on move and snaps it to a side and saves on release. removeBubble detaches the view and clears
 * the menu state, and init must run before getInstance.
 */
package vn.garritia.sdk.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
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
import vn.garritia.sdk.ui.payment.WebViewActivity

/**
 * Singleton kept for the process and holding the latest Context given to init; taps cast it to
 * Activity, and the bubble is only added when it is a live Activity.
 */
class FloatingBubbleManagerSingletonCopy private constructor(
    private val context: Context
) {
    /**
     * All add, update and remove calls on the bubble go through this window manager, which comes
     * from the held context.
     */
    private val windowManager =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Null until showBubble inflates it and again after removeBubble; window calls also check
     * windowToken, so a view that is not attached is left alone.
     */
    private var bubbleView: View? = null
    /**
     * True while the menu container is open; each tap that reaches the menu logic flips it.
     */
    private var isShowing = false

    /**
     * Assigned only in showBubble; reading it earlier from the drag, snap or save paths throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var layoutParams: WindowManager.LayoutParams
    /**
     * Drag anchors taken on ACTION_DOWN: the window position and the raw screen point of the
     * finger.
     */
    private var initialX = 0
    private var initialY = 0
    private var initialTouchX = 0f
    private var initialTouchY = 0f

    /**
     * A separate preferences file that holds only the bubble position under pos_x and pos_y.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("bubble_prefs", Context.MODE_PRIVATE)

    /**
     * Runs at once on the main looper and otherwise posts to it, so window changes always happen
     * on the main thread.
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
        // Saves the current window offsets; apply writes in the background.
        prefs.edit()
            .putInt("pos_x", layoutParams.x)
            .putInt("pos_y", layoutParams.y)
            .apply()
    }

    private lateinit var gestureDetector: GestureDetector
    /**
     * Each call builds a new detector and replaces the old one, and showBubble calls it every
     * time.
     */
    private fun setupGestureDetector() {
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // Children are looked up on every tap, and the safe calls make each step do
                // nothing while bubbleView is null.
                val container = bubbleView?.findViewById<View>(R.id.container)
                val accountBtn = bubbleView?.findViewById<View>(R.id.btn_account)
                val supportBtn = bubbleView?.findViewById<View>(R.id.btn_support)
                val gameBtn = bubbleView?.findViewById<View>(R.id.btn_game)
                bubbleView?.findViewById<TextView>(R.id.txt_account)
                    ?.setText(VS.getStringResource(R.string.txt_btn_account))
                bubbleView?.findViewById<TextView>(R.id.txt_support)
                    ?.setText(VS.getStringResource(R.string.txt_btn_support))
                bubbleView?.findViewById<TextView>(R.id.txt_game)
                    ?.setText(VS.getStringResource(R.string.txt_btn_mini_game))

                // Flags are compared as the strings "true" and "false", and the defaults make a
                // missing flag count as "false".
                val pref = VS.getInstance().pref
                val showCSKH = pref.getString("show_link_cskh", "false")
                val linkCSKH = pref.getString("link_cskh", "")
                val showGame = pref.getString("show_link_mini_game", "false")
                val linkGame = pref.getString("link_mini_game", "")

                // Bấm single tap sẽ vào tài khoản
                if (showCSKH == "false" && showGame == "false") {
                    container?.visibility = View.GONE
                    accountBtn?.visibility = View.GONE
                    VS.doShowProfile(context as Activity)
                    return true // return true => consume event
                }

                // Closing the menu waits 200 ms before snapping, so that snapToEdge reads the
                // bubble width after the menu is gone; the snapped position is then saved.
                if (isShowing) {
                    container?.visibility = View.GONE
                    isShowing = false
                    // Hiệu ứng trượt về dính cạnh sau 200ms
                    Handler(Looper.getMainLooper()).postDelayed({
                        snapToEdge()
                        savePosition()
                    }, 200)
                } else {
                    container?.visibility = View.VISIBLE

                    // Only the exact string "true" shows an extra button; the account button's
                    // visibility is not set here.
                    if (showCSKH == "true") supportBtn?.visibility = View.VISIBLE
                    else supportBtn?.visibility = View.GONE

                    if (showGame == "true") gameBtn?.visibility = View.VISIBLE
                    else gameBtn?.visibility = View.GONE

                    isShowing = true
                }
                // Listeners are attached again on every tap and replace the earlier ones, and each
                // one first closes the container.
                accountBtn?.setOnClickListener {
                    container?.visibility = View.GONE
                    VS.doShowProfile(context as Activity)
                }
                supportBtn?.setOnClickListener {
                    container?.visibility = View.GONE
                    val title = VS.getStringResource(R.string.txt_btn_support)
                    // An empty link only closes the menu; otherwise WebViewActivity is started
                    // with url and title extras.
                    if (linkCSKH.isNotEmpty()) {
                        val intent = Intent(context, WebViewActivity::class.java)
                        intent.putExtra("url", linkCSKH)
                        intent.putExtra("title", title)
                        context.startActivity(intent)
                    }
                }
                gameBtn?.setOnClickListener {
                    container?.visibility = View.GONE
                    val title = VS.getStringResource(R.string.txt_btn_mini_game)
                    if (linkGame.isNotEmpty()) {
                        val intent = Intent(context, WebViewActivity::class.java)
                        intent.putExtra("url", linkGame)
                        intent.putExtra("title", title)
                        context.startActivity(intent)
                    }
                }
                // Returning true reports the tap as handled by the detector.
                return true // return true => consume event
            }
        })
    }
    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        // The detector sees every event first, but the value of the when block decides whether the
        // listener consumes it.
        bubbleView?.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)

            when (event.action) {
                // Returning true on DOWN is what keeps MOVE and UP of the same gesture coming to
                // this listener.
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
                            try {
                                // The new position is the start position plus the finger's travel;
                                // for example, initialX 6 with rawX going from 100 to 180 gives x
                                // = 86.
                                layoutParams.x = initialX + (event.rawX - initialTouchX).toInt()
                                layoutParams.y = initialY + (event.rawY - initialTouchY).toInt()
                                windowManager.updateViewLayout(bubbleView, layoutParams)
                            } catch (e: Exception) {
                                Log.e(
                                    "FloatingBubbleManager",
                                    "Error updating view layout: ${e.message}"
                                )
                            }
                        }
                    }
                    true
                }

                // Every release snaps and saves, including a plain tap, and the snap changes only
                // x.
                MotionEvent.ACTION_UP -> {
                    snapToEdge() // hiệu ứng trượt về dính cạnh
                    savePosition()
                    true
                }
                else -> false
            }
        }
    }

    private fun snapToEdge() {
        runOnUiThread {
            if (bubbleView != null && bubbleView?.windowToken != null) {
                try {
                    // The snap uses the full screen width from system resources, not the width of
                    // the app window.
                    val screenWidth = Resources.getSystem().displayMetrics.widthPixels
                    val bubbleWidth = bubbleView?.width ?: 0
                    // The left half goes to 0 and the right half goes flush right; for example,
                    // with a 1080 screen and a 120 bubble, x 400 becomes 0 and x 700 becomes 960.
                    layoutParams.x =
                        if (layoutParams.x < screenWidth / 2) 0 else (screenWidth - bubbleWidth)
                    windowManager.updateViewLayout(bubbleView, layoutParams)
                } catch (e: Exception) {
                    Log.e("FloatingBubbleManager", "Error updating view layout: ${e.message}")
                }
            }
        }
    }

    /**
     * Detaches only an attached view, then clears it so the next showBubble inflates a fresh one,
     * and closes the menu state.
     */
    fun removeBubble() {
        runOnUiThread {
            try {
                if (bubbleView != null && bubbleView?.windowToken != null) {
                    bubbleView?.let {
                        windowManager.removeView(it)
                        bubbleView = null
                        isShowing = false
                    }
                }
            } catch (e: Exception) {
                Log.e("FloatingBubbleManager", "Error remove view layout: ${e.message}")
            }
        }
    }

    fun showBubble() {
        // An already inflated view is reused as long as removeBubble has not cleared it.
        if (bubbleView == null) {
            bubbleView = LayoutInflater.from(context)
                .inflate(R.layout.bubble_button, null)
        }

        // FLAG_NOT_FOCUSABLE keeps key input with the window underneath, and TYPE_APPLICATION
        // keeps the bubble among the app's own windows.
        layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION, // không đè lên app khác
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            // Top-start gravity makes x and y offsets from the top-left corner, which the snap
            // arithmetic relies on.
            gravity = Gravity.TOP or Gravity.START
        }

        // Restores the saved spot, or 6 dp from the left and 160 dp from the top on the first
        // show.
        layoutParams.x = prefs.getInt("pos_x", ViewUtils.dpToPx(6))
        layoutParams.y = prefs.getInt("pos_y", ViewUtils.dpToPx(160))

        // The detector must exist before the touch listener calls it.
        setupGestureDetector()
        setupTouchListener()

        runOnUiThread {
            try {
                if (context is Activity && !context.isFinishing && !context.isDestroyed) {
                    windowManager.addView(bubbleView, layoutParams)
                }
            } catch (e: Exception) {
                // A failed add is only logged, so the bubble stays hidden without an error
                // reaching the caller.
                Log.e("FloatingBubbleManager", "Error add view layout: ${e.message}")
            }
        }
    }

    companion object {
        /**
         * Volatile so that reads outside the lock see an instance published inside it.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: FloatingBubbleManagerSingletonCopy? = null

        /**
         * Throws until init has stored an instance.
         */
        fun getInstance(): FloatingBubbleManagerSingletonCopy =
            instance ?: throw IllegalStateException(
                "FloatingBubbleManager is not initialized. Call init(context) first."
            )

        /**
         * Uses double-checked locking. A call with a context other than the held one removes the
         * old bubble and makes a new instance for that context.
         */
        fun init(context: Context) {
            Log.i("VIHUB", "INIT FloatingBubbleManager")
            // Contexts are compared by equality, so passing the held context again does nothing,
            // and the check repeated inside the lock settles a race between two callers.
            if (instance?.context != context) {
                synchronized(this) {
                    if (instance?.context != context) {
                        // The old bubble's removal runs, or is posted to the main thread, before
                        // the instance is replaced.
                        instance?.removeBubble()
                        instance = FloatingBubbleManagerSingletonCopy(context)
                    }
                }
            }
        }
    }
}
