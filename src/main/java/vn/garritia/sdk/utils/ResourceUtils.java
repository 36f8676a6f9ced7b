/*
 * Picks brand logos from the stored company code and loads the app's own icon as a round avatar.
 * The code is read from the SDK preferences under company_code. Only THS, in any letter case,
 * selects the THS drawables; any other value, including a missing one, falls back to the RGS
 * drawables.
 */
package vn.garritia.sdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.CropCircleWithBorderTransformation;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;

public class ResourceUtils {

    public static int getCompanyIcon() {
        String companyCode = VS.Companion.getInstance().getPref().getString("company_code", "");

        Log.d("VIHUB", "check getCompanyIcon =" + companyCode);

        if ("THS".equalsIgnoreCase(companyCode)) {
            return R.drawable.ico_logo_ths;
        } else {
            return R.drawable.ico_logo_rgs;
        }
    }

    public static int getCompanyIconVer() {
        String companyCode = VS.Companion.getInstance().getPref().getString("company_code", "");

        if ("THS".equalsIgnoreCase(companyCode)) {
            return R.drawable.logo_ths_ver;
        } else {
            return R.drawable.logo_rgs_ver;
        }
    }

    /**
     * Uses the host application's icon; if the package manager throws, the bundled avatar_bg
     * drawable is used instead.
     */
    private static Drawable getDefaultAvatar(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationIcon(context.getApplicationInfo());
        } catch (Exception e) {
            // fallback nếu không lấy được icon app
            return ContextCompat.getDrawable(context, R.drawable.avatar_bg);
        }
    }

    public static void setAvatar(Context context, ImageView imageView) {
        Drawable defaultAvatar = getDefaultAvatar(context);

        // Glide crops the drawable to a circle with a green border before showing it in imageView;
        // the result depends only on the app icon, never on the user.
        Glide.with(context)
                .load(defaultAvatar)
                .transform(new CropCircleWithBorderTransformation(
                        2, // độ dày viền
                        ContextCompat.getColor(context, R.color.green)
                ))
                .into(imageView);
    }
}
