/*
 * Lets the user pick an image from the gallery or take a photo with the camera, and returns the
 * result as a Uri through ImageUploadCallback. The open methods start activities with private
 * request codes. The host must pass its activity results to handleActivityResult, which tells the
 * two cases apart by request code. A camera capture depends on photoUri, which openCamera sets
 * before it launches the camera.
 */
package vn.garritia.sdk.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import vn.garritia.sdk.VS;

public class ImageUploadHelper {
    private static final int REQUEST_IMAGE_PICK = 1;
    private static final int REQUEST_IMAGE_CAPTURE = 2;

    private final Activity activity;
    private final ImageUploadCallback callback;
    /**
     * Set by openCamera and read when the capture result arrives; on a new helper instance it is
     * still null.
     */
    private Uri photoUri;

    private File createImageFile() {
        // The timestamp is only a name prefix; createTempFile adds its own unique suffix. An
        // IOException returns null, and openCamera then does not launch the camera.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            return File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            return null;
        }
    }

    public ImageUploadHelper(Activity activity, Fragment fragment, ImageUploadCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public interface ImageUploadCallback {
        void onImageSelected(Uri imageUri) throws IOException;
    }

    /**
     * Only RESULT_OK with request code 1 or 2 reaches the callback; a gallery result without data
     * is dropped.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) throws IOException {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_PICK && data != null) {
                Uri selectedImageUri = data.getData();
                callback.onImageSelected(selectedImageUri);
            } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                // The capture result reads the stored photoUri rather than the intent, since the
                // photo was written to that file.
                callback.onImageSelected(photoUri);
            }
        }
    }

    public void openCamera() {
        try {
            // The camera opens only when both permissions are already granted; otherwise both are
            // requested under VS.REQUEST_PERMISSIONS.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    ||
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                // The permission request is asynchronous. The camera opens on a later call, once
                // the user has granted it.
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                        VS.REQUEST_PERMISSIONS
                );
                return;
            }

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no app can handle the capture intent, nothing happens and nothing is reported.
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                File photoFile = createImageFile();

                if (photoFile != null) {
                    // The authority must match a FileProvider declared for the package name plus
                    // ".fileprovider", or getUriForFile throws and the catch below logs the error.
                    photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            }
        } catch (Exception e) {
            Log.e("VIHUB", "Error opening camera::" + e.getMessage());
        }
    }

    public void openGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.setType("image/*");
        // The chosen image's content Uri comes back in the result data under REQUEST_IMAGE_PICK.
        activity.startActivityForResult(pickPhoto, REQUEST_IMAGE_PICK);
    }
}
