/*
 * Shows a draggable floating button as an app-level window overlay, remembers where it was left,
 * and can expand it into a small menu of account, support and mini-game actions. showBubble
 * inflates the view, restores the saved x/y, wires a GestureDetector and a touch listener, then
 * adds the view to the WindowManager; removeBubble detaches it. Each touch goes to the detector
 * first, so a tap toggles the menu while a drag moves the window; on release the bubble snaps to
 * the nearer horizontal edge and its position is stored in SharedPreferences. layoutParams and
 * gestureDetector are assigned only by showBubble, so the other helpers rely on it having run
 * first.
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

class FloatingBubbleManager(private val context: Context) {
    private var bubbleView: View? = null
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * Assigned only in showBubble; savePosition called before that throws because the property is
     * still uninitialized.
     */
    private lateinit var layoutParams: WindowManager.LayoutParams

    private lateinit var gestureDetector: GestureDetector
    /**
     * True while the menu container is expanded; removeBubble resets it so a new bubble starts
     * collapsed.
     */
    private var isShowing = false

    /**
     * Drag anchors captured at ACTION_DOWN: the window position and the raw screen touch point;
     * each move applies the total offset from these rather than summing small deltas.
     */
    private var initialX = 0
    private var initialY = 0
    private var initialTouchX = 0f
    private var initialTouchY = 0f

    private val prefs: SharedPreferences =
        context.getSharedPreferences("bubble_prefs", Context.MODE_PRIVATE)

    private var delayTransparentMs = 1000L
    private var transparentOpacity = 0.4f
    private var transparentDuration = 500L

    /**
     * Runs the block inline when already on the main thread, otherwise posts it to the main
     * looper, in which case it runs after the caller has returned.
     */
    private fun runOnUiThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block()
        else Handler(Looper.getMainLooper()).post { block() }
    }

    @SuppressLint("UseKtx")
    private fun savePosition() {
        // Writes the current window x/y under the keys that showBubble reads back; apply() commits
        // asynchronously.
        prefs.edit().apply {
            putInt("pos_x", layoutParams.x)
            putInt("pos_y", layoutParams.y)
            apply()
        }
    }

    private fun setupGestureDetector() {
        // The feature flags are read from the VS preferences on every tap and compared as the
        // strings "true" and "false". For example, with show_link_cskh "true" and
        // show_link_mini_game "false", the first tap shows the container with support visible and
        // game hidden, and the next tap collapses it and snaps to the edge.
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                val container: View? = bubbleView?.findViewById(R.id.container)
                val btnAccount: View? = bubbleView?.findViewById(R.id.btn_account)
                val btnSupport: View? = bubbleView?.findViewById(R.id.btn_support)
                val btnGame: View? = bubbleView?.findViewById(R.id.btn_game)
                bubbleView?.findViewById<TextView>(R.id.txt_account)?.setText(VS.getStringResource(R.string.txt_btn_account))
                bubbleView?.findViewById<TextView>(R.id.txt_support)?.setText(VS.getStringResource(R.string.txt_btn_support))
                bubbleView?.findViewById<TextView>(R.id.txt_game)?.setText(VS.getStringResource(R.string.txt_btn_mini_game))

                val vsPrefs = VS.getInstance().pref
                val showLinkCSKH = vsPrefs.getString("show_link_cskh", "false")
                val linkCSKH = vsPrefs.getString("link_cskh", "")
                val showLinkMiniGame = vsPrefs.getString("show_link_mini_game", "false")
                val linkMiniGame = vsPrefs.getString("link_mini_game", "")

                // With no extra links enabled, a tap opens the profile directly
                if (showLinkCSKH == "false" && showLinkMiniGame == "false") {
                    container?.visibility = View.GONE
                    btnAccount?.visibility = View.GONE
                    VS.doShowProfile(context as Activity)
                    return true
                }
                if (!isShowing) {
                    container?.visibility = View.VISIBLE
                    if (showLinkCSKH == "true") {
                        btnSupport?.visibility = View.VISIBLE
                    } else {
                        btnSupport?.visibility = View.GONE
                    }
                    if (showLinkMiniGame == "true") {
                        btnGame?.visibility = View.VISIBLE
                    } else {
                        btnGame?.visibility = View.GONE
                    }
                    isShowing = true
                } else {
                    container?.visibility = View.GONE
                    isShowing = false
                    // The delay lets layout run after the container is hidden, so snapToEdge reads
                    // the collapsed width for the right edge; that snapped position is saved.
                    Handler(Looper.getMainLooper()).postDelayed({ snapToEdge(); savePosition() }, 200)
                }
                // The click listeners are set again on each tap so they use that tap's links.
                // Clicking a button hides the container but leaves isShowing true, so the next tap
                // runs the collapse branch instead of reopening the menu.
                btnAccount?.setOnClickListener {
                    container?.visibility = View.GONE
                    VS.doShowProfile(context as Activity)
                }

                btnSupport?.setOnClickListener {
                    container?.visibility = View.GONE
                    val nameBtn = VS.getStringResource(R.string.txt_btn_support)
                    // An empty link opens nothing, but the menu has already been hidden.
                    if (linkCSKH.isNotEmpty()) {
                        val intent = Intent(context, WebViewActivity::class.java).apply {
                            putExtra("url", linkCSKH)
                            putExtra("title", nameBtn)
                        }
                        context.startActivity(intent)
                    }
                }

                btnGame?.setOnClickListener {
                    container?.visibility = View.GONE
                    val nameBtn = VS.getStringResource(R.string.txt_btn_mini_game)
                    if (linkMiniGame.isNotEmpty()) {
                        val intent = Intent(context, WebViewActivity::class.java).apply {
                            putExtra("url", linkMiniGame)
                            putExtra("title", nameBtn)
                        }
                        context.startActivity(intent)
                    }
                }

                    return true
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        // Any touch restores full opacity. The detector's return value is ignored, so a tap also
        // reaches the ACTION_UP branch below and snaps and saves as well.
        bubbleView?.setOnTouchListener { _, event ->
            bubbleView?.alpha = 1.0f
            gestureDetector.onTouchEvent(event)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    initialX = layoutParams.x
                    initialY = layoutParams.y
                    initialTouchX = event.rawX
                    initialTouchY = event.rawY
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_MOVE -> {
                    // Example: window at x=100, touch down at rawX=300, finger moved to rawX=350,
                    // so the new x is 100 + 50 = 150.
                    layoutParams.x = initialX + (event.rawX - initialTouchX).toInt()
                    layoutParams.y = initialY + (event.rawY - initialTouchY).toInt()
                    windowManager.updateViewLayout(bubbleView, layoutParams)
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_UP -> {
                    snapToEdge()
                    savePosition()
                    return@setOnTouchListener true
                }
            }
            false
        }
    }

    /**
     * Only acts while the view is attached to a window, which the windowToken check confirms. Any
     * layout exception is logged rather than thrown.
     */
    private fun snapToEdge() {
        runOnUiThread {
            try {
                if (bubbleView != null && bubbleView?.windowToken != null) {
                    val screenWidth = Resources.getSystem().displayMetrics.widthPixels
                    // Example with screenWidth 1080: x=400 is below 540 and snaps to 0; x=700
                    // snaps to 1080 minus the view width, so 930 for a 150 px wide bubble.
                    layoutParams.x = if (layoutParams.x < screenWidth / 2) 0 else screenWidth - (bubbleView?.width ?: 0)
                    windowManager.updateViewLayout(bubbleView, layoutParams)
                }
            } catch (e: Exception) {
                Log.e("VIHUB", "FloatingBubbleManager error updating view layout", e)
            }
        }
    }

    /**
     * Removes the view only if it is attached and then clears bubbleView, so a later showBubble
     * can create a new one.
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
                Log.e("FloatingAgeManager", "Error removing view layout: ${e.message}")
            }
        }
    }

    fun showBubble() {
        // A second call while a bubble exists does nothing, which prevents adding the view twice.
        if (bubbleView != null) return

        bubbleView = LayoutInflater.from(context).inflate(R.layout.bubble_button, null)

        // The window wraps its content and is not focusable, so key input still goes to the window
        // underneath. Top-start gravity makes x and y offsets from the top-left corner.
        layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.START or Gravity.TOP
        }
        // Without a saved position the bubble starts at 6 dp from the left and 160 dp from the
        // top.
        layoutParams.x = prefs.getInt("pos_x", ViewUtils.dpToPx(6))
        layoutParams.y = prefs.getInt("pos_y", ViewUtils.dpToPx(160))


        // The detector must exist before the touch listener can receive its first event.
        setupGestureDetector()
        setupTouchListener()

        windowManager.addView(bubbleView, layoutParams)
    }
}
