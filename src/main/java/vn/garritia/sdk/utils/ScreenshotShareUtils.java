/*
 * Captures the current activity window into a bitmap, saves it as a PNG and opens the share flow
 * through ShareUtils. On Android 10 and later, the image is inserted into the shared MediaStore
 * images collection. Earlier versions write it to a screenshots folder in the app cache and expose
 * it through a FileProvider. In both cases a main-thread Handler removes the image 60 seconds
 * later. Failures are logged rather than thrown to the caller.
 */
package vn.garritia.sdk.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScreenshotShareUtils {

    static String TAG = "VIHUB";

    /**
     * A failed capture is logged in captureScreen and skips sharing.
     */
    public static void captureAndShare(Activity activity, String title) {
        Bitmap bitmap = captureScreen(activity);
        if (bitmap != null) {
            shareBitmap(activity, bitmap, title);
        }
    }

    private static Bitmap captureScreen(Activity activity) {
        try {
            View rootView = activity.getWindow().getDecorView().getRootView();
            // Draws the decor view at its current size; a view that has not been laid out has a
            // width or height of 0, which makes createBitmap throw, and this method then returns
            // null.
            Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            rootView.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Lỗi khi chụp ảnh màn hình::", e);
            return null;
        }
    }

    private static File saveToCacheFile(Context context, Bitmap bitmap) throws IOException {
        File cacheDir = new File(context.getCacheDir(), "screenshots");
        // Creates the folder on first use; if mkdirs fails and the folder is still missing, the
        // share is aborted with an IOException.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new IOException("Không thể tạo thư mục cache: " + cacheDir.getAbsolutePath());
        }

        // A timestamped name stops separate shares from reusing one file.
        File file = new File(cacheDir, "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return file;
    }

    private static Uri saveToMediaStore(Context context, Bitmap bitmap) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "screenshot_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // IS_PENDING 1 hides the new row from other apps while the bitmap is written; it is set
        // back to 0 after the write.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);

        // ContentResolver.insert() có thể trả null → vẫn phải gán biến rồi kiểm tra null
        ContentResolver resolver = context.getContentResolver();
        Uri imageUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

        if (imageUri == null) {
            throw new IOException("Insert MediaStore failed");
        }

        // Ghi bitmap ra OutputStream của Uri
        try (OutputStream out = resolver.openOutputStream(imageUri)) {
            if (out != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        values.clear();
        values.put(MediaStore.Images.Media.IS_PENDING, 0);
        // Không ném exception; nếu thất bại thì update trả về 0.
        resolver.update(imageUri, values, null, null);

        return imageUri;
    }

    /**
     * Deletes the MediaStore row later; errors are only logged, since the share has already
     * started.
     */
    private static void scheduleDelete(Context context, Uri uri, long delayMs) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            try {
                ContentResolver resolver = context.getContentResolver();
                resolver.delete(uri, null, null);
            } catch (Exception e) {
                Log.e(TAG, "Lỗi scheduleDelete::", e);
            }
        }, delayMs);
    }

    /**
     * Deletes the cache file later; a file that is already gone is skipped.
     */
    private static void scheduleFileDelete(File file, long delayMs) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            try {
                if (file.exists()) {
                    boolean deleted = file.delete();
                    if (!deleted) {
                        Log.w(TAG, "Không thể xoá file: " + file.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Lỗi scheduleFileDelete::", e);
            }
        }, delayMs);
    }

    public static void shareBitmap(Context context, Bitmap bitmap, String title) {
        try {
            Uri photoUri;
            // Với Android 10+, dùng MediaStore để lấy content://
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                photoUri = saveToMediaStore(context, bitmap);
                // The 60000 ms delay gives the receiving app a minute to read the image before it
                // is removed.
                scheduleDelete(context, photoUri, 60_000);
            } else {
                // Android 9 trở xuống: lưu vào cache và dùng FileProvider
                File file = saveToCacheFile(context, bitmap);
                // authority là <applicationId>.sdkfileprovider
                photoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".sdkfileprovider", file);
                scheduleFileDelete(file, 60_000);
            }
            // saveToMediaStore throws rather than returning null, so this check guards the
            // FileProvider branch.
            if (photoUri == null) throw new IOException("Failed to get Uri from bitmap");
            // The cast requires an Activity context; any other context throws, and the error ends
            // up in the log below.
            ShareUtils.shareImage((Activity) context, photoUri, title);

        } catch (Exception e) {
            Log.e(TAG, "Lỗi khi chia sẻ ảnh màn hình::", e);
        }
    }
}
