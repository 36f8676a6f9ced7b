/*
 * Shows a resend link with a 60-second countdown and a continue button in one horizontal row
 * inflated from layout_resend. Tapping the link calls onResendClick and, if autoStartCountdown is
 * true, starts the timer. The timer disables and greys the link and shows the remaining seconds.
 * When it finishes, it hides the timer and re-enables the link in the link colour. Tapping
 * continue calls onNextClick. The timer is cancelled when the view leaves the window.
 */
package vn.garritia.sdk.ui.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import vn.garritia.sdk.R

class CustomResendView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val txtResendCode: TextView
    private val txtTimer: TextView
    /**
     * The layout must give btn_continue the CustomGreenButton type, because the typed findViewById
     * result is stored as one.
     */
    private val btnContinue: CustomGreenButton

    /**
     * Holds at most one running timer, since startCountDown cancels the old one before replacing
     * it.
     */
    private var countDownTimer: CountDownTimer? = null
    var onResendClick: (() -> Unit)? = null
    var onNextClick: (() -> Unit)? = null

    /**
     * totalTime and interval are declared before init, so they already hold their values when init
     * starts the first countdown.
     */
    private val totalTime = 60_000L
    private val interval = 1_000L

    // Flag quyết định có tự động bắt đầu đếm ngược hay không
    var autoStartCountdown: Boolean = true

    init {
        orientation = HORIZONTAL
        // attachToRoot is true, so the inflated children go straight into this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.layout_resend, this, true)

        txtResendCode = findViewById(R.id.txt_resend_code)
        txtTimer = findViewById(R.id.timer)
        btnContinue = findViewById(R.id.btn_continue)

        // Lấy attribute custom từ XML
        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.CustomResendView).apply {
                getString(R.styleable.CustomResendView_button_text)?.let { text ->
                    if (text.isNotEmpty()) btnContinue.text = text
                }

                recycle()
            }
        }


        // Resend click
        txtResendCode.setOnClickListener {
            // The link acts only while enabled, which is false from startCountDown until onFinish.
            if (txtResendCode.isEnabled) {
                callApiResend()
                // The callback runs before the timer restarts, and the timer restarts at the full
                // 60 seconds.
                if (autoStartCountdown) startCountDown()
            }
        }

        // Continue click
        btnContinue.setOnClickListener {
            callApiNext()
        }

        // Nếu cần tự động countdown khi khởi tạo
        if (autoStartCountdown) {
            // This runs during construction, so setting autoStartCountdown or calling
            // setAutoCountdown afterwards cannot stop the first countdown. It only affects later
            // resend taps.
            startCountDown()
        }
    }

    fun setNextText(text: String) {
        btnContinue.text = text
    }

    fun setResendText(text: String) {
        txtResendCode.text = text
    }

    fun setTimerText(text: String) {
        txtTimer.text = text
        // An empty string hides the timer. A running countdown still overwrites this text on its
        // next tick.
        txtTimer.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }

    fun setAutoCountdown(autoCountdown: Boolean) {
        autoStartCountdown = autoCountdown
    }

    fun startCountDown() {
        txtResendCode.isEnabled = false
        txtResendCode.setTextColor(resources.getColor(R.color.txtGray, null))
        txtTimer.visibility = View.VISIBLE

        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(totalTime, interval) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the remaining time. For example, 59_400 ms shows as
                // "(59s)".
                val seconds = millisUntilFinished / 1000
                txtTimer.text = "($seconds" + "s)"
            }

            override fun onFinish() {
                txtTimer.text = ""
                txtTimer.visibility = View.GONE
                txtResendCode.isEnabled = true
                txtResendCode.setTextColor(resources.getColor(R.color.linkText, null))
            }
        }.start()
    }

    fun callApiResend() {
        onResendClick?.invoke()
    }

    fun callApiNext() {
        onNextClick?.invoke()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling stops further ticks from updating the views after detachment. Because
        // onFinish is then not called, the link keeps whatever state it had.
        countDownTimer?.cancel()
    }
}
