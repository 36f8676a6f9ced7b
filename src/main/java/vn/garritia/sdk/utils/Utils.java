/*
 * Helpers the SDK uses across its screens. Most of them read the context and preferences from the
 * VS singleton, so they need it to be set up first. They cover dp/px conversion, a dialog width
 * picked by screen size, age checks on a day/month/year birth string, and saved AppsFlyer
 * attribution and profile keys. The rest handle version strings, which link hosts open outside the
 * app, hiding the keyboard and making a window full screen.
 */
package vn.garritia.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.time.LocalDate;
import java.time.Period;
import java.util.HashMap;
import java.util.Map;

import vn.garritia.sdk.BuildConfig;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.model.account.AppsFlyerSource;

public class Utils {

    //--- Dp-px
    public static int dpToPx(int dp) {
        // The cast to int drops the fraction, so 10 dp at density 2.75 gives 27 px and not 28.
        return (int) (dp * VS.Companion.getInstance().getContext().getResources().getDisplayMetrics().density);
    }
    public static int pxToDp(int px) {
        // Also drops the fraction, so 27 px at density 2.75 gives 9 dp.
        return (int) (px / VS.Companion.getInstance().getContext().getResources().getDisplayMetrics().density);
    }
    /**
     * Removes the five cached profile fields from the SDK preferences, and no other keys.
     */
    public static void removeUserInfoKey() {
        PreferenceUtils pref = VS.Companion.getInstance().getPref();
        pref.remove("fullname_info");
        pref.remove("dob_info");
        pref.remove("address_info");
        pref.remove("phone_info");
        pref.remove("id_info");
    }
    public static void logContentViewEvent(String contentType) {
        Map<String, Object> eventValues = new HashMap<String,Object>();

        eventValues.put("af_content_type",
                contentType);

        // Sends an "af_content_view" event whose only value is the content type given.
        VS.Companion.doAFCustomTracking(
                "af_content_view",
                eventValues
        );
    }
    /**
     * Returns "unknown" when the context is null or the package is not found; otherwise it returns
     * the package's versionName.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = null;
        String packageName = null;
        String versionName = "unknown";

        try {
            // API 33 and up has a getPackageInfo overload that takes PackageInfoFlags, so each
            // branch makes the same flag-free lookup through the call its API level offers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13+ (API 33+)
                if (context != null) {
                    packageManager = context.getPackageManager();
                    packageName = context.getPackageName();
                    PackageInfo packageInfo = packageManager.getPackageInfo(
                            packageName,
                            PackageManager.PackageInfoFlags.of(0)
                    );
                    versionName = packageInfo.versionName;
                }
            } else {
                // Android 12 and lower
                if (context != null) {
                    packageManager = context.getPackageManager();
                    packageName = context.getPackageName();
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    versionName = packageInfo.versionName;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

    public static int getScreenWidthDp() {
        return VS.Companion.getInstance().getContext().getResources().getConfiguration().screenWidthDp;
    }
    /**
     * Picks a working width in dp from the screen width. For example, 320 or less gives 280, 321
     * to 360 gives 320, and 400 gives 400 - 44 = 356, which leaves margins. Anything wider than
     * 411 is held at 380.
     */
    public static int getWidthDpFitDevices() {
        int screenWidthDp = getScreenWidthDp();
        int workingWidthDp = 380;
        if (screenWidthDp <= 320) {
            workingWidthDp = 280;
        } else if (screenWidthDp <= 360) {
            workingWidthDp = 320;
        } else if (screenWidthDp <= 411) {
            workingWidthDp = screenWidthDp - 44;
        } else {
            workingWidthDp = 380;
        }
        return workingWidthDp;
    }
    /**
     * Expects birth as "day/month/year". For example, "05/03/2000" is rebuilt as the ISO text
     * "2000-03-05", and the age is the whole years from then to today. An empty or null string
     * returns false.
     */
    public static boolean isAgePlus(String birth, int age) {
        boolean isValid = false;
        if (birth == null || birth.isEmpty()) {
            return isValid;
        }
        String[] parts = birth.split("/");
        String dayStr = parts[0];
        String monthStr = parts[1];
        String yearStr = parts[2];

        LocalDate birthDate = LocalDate.parse(yearStr + "-" + monthStr + "-" + dayStr);
        LocalDate currentDate = LocalDate.now();

        // Period counts only whole years, so a person turns the given age on the birthday itself.
        Period period = Period.between(birthDate, currentDate);
        int birthAge = period.getYears();
        if (birthAge >= age) {
            isValid = true;
        }
        return isValid;
    }
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, a fresh View stands in so getWindowToken has an object to call
            // on.
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    public static AppsFlyerSource getAppsFlyerData() {
        PreferenceUtils pref = VS.Companion.getInstance().getPref();
        // When nothing has been saved, the status defaults to "Organic" and the source and
        // campaign default to empty strings.
        String af_status = pref.getString("key_af_status", "Organic");
        String media_source = pref.getString("key_media_source", "");
        String campaign = pref.getString("key_campaign", "");
        
        AppsFlyerSource source = new AppsFlyerSource();
        source.af_status = af_status;
        source.media_source = media_source;
        source.campaign = campaign;
        return source;
    }
    public static boolean isUrlOpenExternalBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (host == null) return false;

            // Lowercasing makes the match ignore case. The leading dot lets a bare host such as
            // "facebook.com" match ".facebook.com" just like its subdomains do.
            host = "." + host.toLowerCase();
            // The host must be a listed domain or end in "." plus one, so subdomains count too. For
            // example, "m.facebook.com" returns true and "box.com" returns false.
            if (host.endsWith(".facebook.com") ||
                    host.endsWith(".fb.com") ||
                    host.endsWith(".tiktok.com") ||
                    host.endsWith(".x.com") ||
                    host.endsWith(".youtube.com") ||
                    host.endsWith(".discord.gg") ||
                    host.endsWith(".discord.com")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace(); // Ghi log lỗi để debug
            return false;         // Fallback khi URL lỗi
        }
    }
    /**
     * Builds a label of the form "v" + version name + "-b." + version code. If building it throws,
     * the label becomes "v0.0.0".
     */
    public static String getInfoSdk() {
        String sdkName = "v";
        try {
            sdkName = sdkName + BuildConfig.VERSION_NAME + "-b." + BuildConfig.VERSION_CODE;
        } catch (Exception e) {
            e.printStackTrace();
            sdkName = sdkName + "0.0.0";
        }
        return sdkName;
    }
    /**
     * Makes the window draw edge to edge over display cutouts and hides the status and navigation
     * bars, which a swipe can bring back for a while.
     */
    public static void fitWindow(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // From API 28 up, content may spread into the cutout area along the short edges.
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 up, the insets controller is used, and the window stops fitting itself
            // inside the system bars so content can go under them.
            window.setDecorFitsSystemWindows(false);
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                int typesToHide = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                controller.hide(typesToHide);
                // Cho phép vuốt để hiện lên sau khi ẩn
                controller.setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            //--Support android 10 and lower
            // Ẩn cả status và navigation, đồng thời vẫn có thể vuốt hiện lại
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
