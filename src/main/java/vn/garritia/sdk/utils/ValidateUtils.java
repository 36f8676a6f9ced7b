package vn.garritia.sdk.utils;

import android.util.Patterns;

/**
 * Format checks shared by the screen validators.
 */
public class ValidateUtils {

    /**
     * True when the text has the form of an e-mail address, e.g. "a.b@example.com". Null or empty
     * text is not valid. Callers trim the text first.
     */
    public static boolean isValidEmail(String email) {
        return email != null && !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
