/*
 * Stores the chosen language code in private shared preferences and applies it. setLocale changes
 * the process default locale, saves the code and returns a context whose configuration uses that
 * locale and its layout direction.
 */
package vn.garritia.sdk.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleHelper {
    public static String LanguagePrefs = "LanguagePrefs";
    public static String VIETNAMESE = "vi";
    public static String ENGLISH = "en";
    public static String THAILAND = "th";
    public static String CHINESE = "zh";

    public static String getLang(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LanguagePrefs, Context.MODE_PRIVATE);
        // With no saved value, English is returned.
        return prefs.getString("language_setting", ENGLISH);
    }

    public static void saveLang(Context context, String language) {
        SharedPreferences prefs = context.getSharedPreferences(LanguagePrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("language_setting", language);
        // apply writes to disk asynchronously, but the new value is readable through these
        // preferences at once.
        editor.apply();
    }

    public static Context setLocale(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        // This changes the default locale for the whole process, not only for this context.
        Locale.setDefault(locale);
        saveLang(context, languageCode);
        return updateResources(context, locale);
    }

    private static Context updateResources(Context context, Locale locale) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        // The locale only takes effect through the returned context, so callers must use it in
        // place of the one they passed in.
        return context.createConfigurationContext(config);
    }
}
