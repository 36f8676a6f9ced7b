package vn.garritia.sdk.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the system share sheet. The Uri passed to shareImage must already be readable by other
 * apps (a MediaStore or FileProvider content Uri, as ScreenshotShareUtils builds it).
 */
public class ShareUtils {

    public static void shareLink(Activity activity, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static void shareImage(Activity activity, Uri uri, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The ClipData carries the read grant through the chooser to the app the user picks.
        intent.setClipData(ClipData.newRawUri(title, uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
