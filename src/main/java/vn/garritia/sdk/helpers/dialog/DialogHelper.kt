package vn.garritia.sdk.helpers.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import vn.garritia.sdk.R
import vn.garritia.sdk.VS
import vn.garritia.sdk.ui.widget.CustomGreyButton

object DialogHelper {
    private const val KEY_ACCESS_TOKEN = "token"

    // Listener để báo về SDK chính (Optional)
    interface Listener {
        /**
         * Empty defaults let callers override only the events they need.
         */
        fun onOpened(requestId: String) {}
        fun onError(requestId: String, error: String) {}
        fun onClosed(requestId: String) {}
    }

    private fun originOf(url: String?): String? {
        val uri = Uri.parse(url ?: return null)
        val scheme = uri.scheme?.lowercase() ?: return null
        val host = uri.host?.lowercase() ?: return null
        return "$scheme://$host:${uri.port}"
    }

    /**
     * The view is detached first and destroyed last, since the WebView cannot be used after
     * destroy().
     */
    private fun cleanupWebView(webView: WebView) {
        val parent = webView.parent as? ViewGroup
        parent?.removeView(webView)

        // Dừng tải trang
        webView.stopLoading()

        // Ngắt Listener để tránh lỗi Context cũ của Activity đã đóng
        webView.webChromeClient = null

        // Giải phóng hoàn toàn tiến trình WebView
        webView.destroy()
    }

    /**
     * Logic tính toán kích thước cửa sổ dialog theo phần trăm màn hình
     */
    private fun applySize(window: Window?, activity: Activity, percent: Int) {
        window ?: return

        val dm = activity.resources.displayMetrics // Lấy DisplayMetrics từ Activity
        val w = dm.widthPixels
        val h = dm.heightPixels

        // 100 fills the whole window with a white background. Any other value is a share of the
        // screen, e.g. 80 on 1080x2400 gives 864x1920, centred with the rounded background.
        if (percent == 100) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        } else {
            val width = (w.toFloat() * percent / 100f).toInt()
            val height = (h.toFloat() * percent / 100f).toInt()

            window.setLayout(width, height)
            window.setGravity(Gravity.CENTER)
            window.setBackgroundDrawableResource(R.drawable.bg_dialog_round)
        }
    }

    private fun setupWebView(
        webView: WebView,
        url: String,
        requestId: String,
        listener: Listener?
    ) {
        // 1. Cấu hình WebSettings
        webView.settings.javaScriptEnabled = true
        // localStorage writes in onPageFinished need DOM storage enabled.
        webView.settings.domStorageEnabled = true // Bắt buộc để lưu token vào LocalStorage
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.allowFileAccess = true
        webView.settings.mediaPlaybackRequiresUserGesture = false

        // 2. Lấy Token
        val token = VS.doGetAccessToken()
        val refreshToken = VS.doGetRefreshToken() // Lấy thêm refresh token nếu cần
        // Backslashes must be doubled before quotes are escaped. Otherwise the backslash added
        // before each quote would be doubled too. Example: a'b becomes a\'b.
        val jsTokenSafe = token
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\"", "\\\"")
        val jsRefreshTokenSafe = refreshToken
            ?.replace("\\", "\\\\")
            ?.replace("'", "\\'")
            ?.replace("\"", "\\\"")
        val allowedOrigin = originOf(url)
        // 3. Setup Client
        webView.webChromeClient = WebChromeClient()

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // This fires on every finished page, including later navigations, not only the
                // first load.
                listener?.onOpened(requestId) // Báo về đã mở xong

                // Tokens are written only when the finished page has the same scheme, host and
                // port as the URL first loaded. Redirects to another origin get none. If that
                // first URL has no scheme or host, they are never written.
                view?.takeIf { allowedOrigin != null && originOf(url) == allowedOrigin }?.let {
                    // SetItem các Token vào LocalStorage
                    it.evaluateJavascript("window.localStorage.setItem('token','$jsTokenSafe');", null)
                    it.evaluateJavascript("window.localStorage.setItem('access_token','$jsTokenSafe');", null)
                    it.evaluateJavascript("window.localStorage.setItem('refresh_token','$jsRefreshTokenSafe');", null)

                    // Log kiểm tra
                    it.evaluateJavascript("(function() { return localStorage.getItem('token'); })();") { result ->
                        if (result != null && result != "null" && result.replace("\"", "") == jsTokenSafe) {
                            Log.d("vihub", "Token đã được lưu")
                        } else {
                            Log.w("vihub", "Token chưa được lưu hoặc bị sai.")
                        }
                    }
                }
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // A null description is reported as "Unknown error".
                listener?.onError(requestId, description ?: "Unknown error")
            }
        }

        webView.loadUrl(url)
    }

    fun doOpenDialog(
        activity: Activity,
        url: String,
        requestId: String,
        aspectRatioPercent: Int = 100,
        listener: Listener? = null
    ) {
        // Khởi tạo Dialog
        val dialog = Dialog(activity)
        // QUAN TRỌNG: Đảm bảo bạn có file layout này trong module
        dialog.setContentView(R.layout.dialog_webview_custom)

        // Setup cửa sổ
        val window = dialog.window
        applySize(window, activity, aspectRatioPercent)

        // Lắng nghe sự thay đổi layout (xoay màn hình...) để resize lại
        window?.decorView?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            applySize(window,activity,aspectRatioPercent)
        }

        // Ánh xạ View
        val webView = dialog.findViewById<WebView>(R.id.webView)
        val closeBtn = dialog.findViewById<ImageView>(R.id.btn_close)

        // Setup WebView (URL + Token + Client)
        setupWebView(webView, url, requestId, listener)

        // Xử lý sự kiện đóng
        dialog.setOnDismissListener {
            cleanupWebView(webView)
            listener?.onClosed(requestId)
        }

        closeBtn.setOnClickListener {
            dialog.dismiss()
        }

        // Xử lý nút Back cứng
        dialog.setOnKeyListener { dialogInterface, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // Only ACTION_UP acts, so one press goes back or closes once. Returning true
                // consumes the release.
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    dialogInterface.dismiss()
                }
                true
            } else false
        }

        dialog.show()
    }

    fun showCloseDialog(
        context: Context,
        title: String,
        content: String,
        buttonText: String
    ) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_container_v2)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // QUAN TRỌNG: Không cho bấm ra ngoài hoặc bấm Back tắt tỏ
        dialog.setCancelable(false)

        val container = dialog.findViewById<FrameLayout>(R.id.fragment_container)
        val inflater = LayoutInflater.from(context)
        // Lưu ý: Truyền container vào inflate để view tự sinh tham số layout đúng
        val view = inflater.inflate(R.layout.fragment_dialog_close, container, false)

        container.addView(view)

        // Tìm view
        val tvTitle = view.findViewById<TextView>(R.id.tv_dialog_title)
        val tvContent = view.findViewById<TextView>(R.id.tv_dialog_content)
        val btnClose = view.findViewById<ImageView>(R.id.iv_close_dialog) // Nút X
        val btnContinue = view.findViewById<CustomGreyButton>(R.id.btn_continue) // Nút "Tiếp tục"

        // Gán dữ liệu
        tvTitle.text = title
        tvContent.text = content
        btnContinue.text = buttonText
        dialog.show()
        // Ẩn thanh hệ thống (immersive sticky, fullscreen, ẩn thanh điều hướng)
        dialog.window?.decorView?.systemUiVisibility = 5894
        // Sự kiện nút "Tiếp tục": Chỉ đóng dialog này
        btnContinue.setOnClickListener {
            dialog.dismiss()
        }

        btnClose.setOnClickListener {
            dialog.dismiss()
        }
    }

    fun showDialogSuccess(
        activity: FragmentActivity,
        title: String,
        content: String,
        buttonText: String,
        onDismiss: ((Activity) -> Unit)? = null
    ) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_container_v2)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        val container = dialog.findViewById<FrameLayout>(R.id.fragment_container)
        val inflater = LayoutInflater.from(activity)
        val dialogView = inflater.inflate(R.layout.fragment_dialog_success, container, false)
        container.addView(dialogView)

        val tvTitle = dialogView.findViewById<TextView>(R.id.tv_dialog_title)
        val tvContent = dialogView.findViewById<TextView>(R.id.tv_dialog_content)
        val btnContinue = dialogView.findViewById<CustomGreyButton>(R.id.btn_continue)

        tvTitle.text = title
        tvContent.text = content
        btnContinue.text = buttonText

        // Xử lý sự kiện click nút Tiếp tục
        btnContinue.setOnClickListener {
            // 1. Đóng dialog hiện tại
            dialog.dismiss()
            // Runs after the dialog is dismissed, with the hosting activity.
            onDismiss?.invoke(activity)
        }
        val widthDp = 370 // Độ rộng mong muốn
        val density = activity.resources.displayMetrics.density
        // Example: 370 dp at density 2.75 gives 1017 px.
        val widthPx = (widthDp * density).toInt()
        val finalWidth = widthPx.coerceAtLeast(-2)
        dialog.show()
        // The width is fixed and the height follows the content.
        dialog.window?.setLayout(finalWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Ẩn thanh hệ thống (immersive sticky, fullscreen, ẩn thanh điều hướng)
        dialog.window?.decorView?.systemUiVisibility = 5894
    }

}
