/*
 * Shows a web page whose URL and optional title arrive as intent extras, in a full-screen window
 * with close, back and forward controls. onCreate wires the views, turns on JavaScript and DOM
 * storage, escapes the SDK's access and refresh tokens, installs a WebViewClient and loads the
 * URL. fitWindow runs last to hide the system bars. The client copies the tokens into the page's
 * localStorage once when a navigation starts and again 100 ms after it finishes, but only while
 * the page shares scheme and authority with the starting URL, as isSameOrigin decides. With no URL
 * extra, nothing is loaded and no client is set.
 */
package vn.garritia.sdk.ui.payment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;

public class WebViewActivity extends MainThreadActivity {

    /**
     * These are the localStorage keys the tokens are written under. The same access token goes
     * under both this key and the next, and the refresh token goes under the third.
     */
    private final String KEY_ACCESS_TOKEN = "token";
    private final String KEY_ACCESS_TOKEN_2 = "access_token";
    private final String KEY_REFRESH_TOKEN = "refresh_token";

    /**
     * Title extra from the intent. When present it stays fixed; otherwise each finished page
     * replaces the header text with that page's own title.
     */
    String titleIntent;
    TextView txtTitle;
    WebView webView;
    ImageView btnPrev;
    ImageView btnNext;

    /**
     * From API 28 the content may extend into short-edge display cutouts. From API 30 the status
     * and navigation bars are hidden through the insets controller and come back briefly on swipe,
     * while older versions get the same effect from the legacy sticky-immersive flags.
     */
    private void fitWindow() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_webview);

        titleIntent = getIntent().getStringExtra("title");
        btnPrev = findViewById(R.id.btn_preview);
        btnNext = findViewById(R.id.btn_forward);
        txtTitle = findViewById(R.id.txt_title);
        if(titleIntent != null){
            txtTitle.setText(titleIntent);
        }
        LinearLayout btnClose = findViewById(R.id.btn_back);
        btnClose.setOnClickListener(v -> onGoBack());

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();

        // Kích hoạt tính năng tương tác cần thiết
        webSettings.setJavaScriptEnabled(true);
        // DOM storage has to be on, or the localStorage writes below have no store to land in.
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // Cho phép đọc nội dung cục bộ
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // Plain file and content access stays on, but pages loaded from file URLs may not read
        // other files or other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        String token = VS.Companion.doGetAccessToken();
        String refreshToken = VS.Companion.doGetRefreshToken();

        // Backslashes are escaped first, then quotes, so the token can sit inside a single-quoted
        // JavaScript string. For example a'b becomes a\'b. If quotes were escaped first, their
        // added backslash would be doubled again to a\\'b, which ends the string early.
        String finalToken = token.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"");
        // A null refresh token stays null, and string concatenation then writes the four-letter
        // text null into localStorage rather than leaving the key unset.
        String finalRefreshToken = refreshToken == null ? null : refreshToken.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"");
        String url = getIntent().getStringExtra("url");
        Log.i("vihub", "url=" + url);
        if (url != null) {
            // Captured copy of the starting URL that every token write compares the current page
            // against.
            final String startUrl = url;
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    String pageTitle = webView.getTitle();
                    if(titleIntent == null){
                        txtTitle.setText(pageTitle);
                    }

                    // Đợi page load hoàn toàn rồi mới set
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // Runs 100 ms after load on the main thread, where evaluateJavascript has
                        // to be called. The origin is checked against view.getUrl() at that
                        // moment, so if the page has moved to another origin in the meantime,
                        // nothing is written.
                        if (!isSameOrigin(startUrl, view.getUrl())) {
                            return;
                        }
                        // Repeats the three writes made in onPageStarted, this time against the
                        // fully loaded document.
                        view.evaluateJavascript(
                                "window.localStorage.setItem('" + KEY_ACCESS_TOKEN + "','" + finalToken + "');",
                                null
                        );
                        view.evaluateJavascript(
                                "window.localStorage.setItem('" + KEY_ACCESS_TOKEN_2 + "','" + finalToken + "');",
                                null
                        );
                        view.evaluateJavascript(
                                "window.localStorage.setItem('" + KEY_REFRESH_TOKEN + "','" + finalRefreshToken + "');",
                                null
                        );

                        // Kiểm tra lại
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            view.evaluateJavascript(
                                    "(function() { return localStorage.getItem('" + KEY_ACCESS_TOKEN + "'); })();",
                                    value -> {
                                        if (value != null && !value.equals("null")) {
                                            // Set success
                                        }
                                    }
                            );
                        }, 100);

                    }, 100);
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Checks the URL being navigated to, so a redirect or link to another scheme
                    // or authority receives no tokens.
                    if (!isSameOrigin(startUrl, url)) {
                        return;
                    }
                    view.evaluateJavascript(
                            "window.localStorage.setItem('" + KEY_ACCESS_TOKEN + "','" + finalToken + "');",
                            null
                    );
                    view.evaluateJavascript(
                            "window.localStorage.setItem('" + KEY_ACCESS_TOKEN_2 + "','" + finalToken + "');",
                            null
                    );
                    view.evaluateJavascript(
                            "window.localStorage.setItem('" + KEY_REFRESH_TOKEN + "','" + finalRefreshToken + "');",
                            null
                    );
                }
            });
            webView.loadUrl(url);
        }
        // Back and forward only move within the WebView's own history; the close control finishes
        // the activity instead.
        btnPrev.setOnClickListener(v -> {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        });

        btnNext.setOnClickListener(v -> {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        });

        // Runs after setContentView, so the window already has its decor view.
        fitWindow();
    }

    /**
     * Two URLs match when both are non-null, their schemes are equal ignoring case, and their
     * authorities (user info, host and port) are equal ignoring case or both absent. For example
     * https with authority host:8443 matches HTTPS with HOST:8443, but not https with plain host,
     * because the port is part of the authority. A first URL with no scheme never matches.
     */
    private static boolean isSameOrigin(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        Uri a = Uri.parse(first);
        Uri b = Uri.parse(second);
        String schemeA = a.getScheme();
        if (schemeA == null || !schemeA.equalsIgnoreCase(b.getScheme())) {
            return false;
        }
        String authA = a.getAuthority();
        String authB = b.getAuthority();
        return authA == null ? authB == null : authA.equalsIgnoreCase(authB);
    }

    /**
     * Shows each arrow only when the WebView has history in that direction, and removes it from
     * the layout otherwise.
     */
    private void updateButton()
    {
        if (webView.canGoBack()) {
            btnPrev.setVisibility(View.VISIBLE);
        } else {
            btnPrev.setVisibility(View.GONE);
        }

        if (webView.canGoForward()) {
            btnNext.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.GONE);
        }
    }
    /**
     * Closing only finishes the activity; it does not step back through the WebView history.
     */
    public void onGoBack(){
        finish();
    }
}
