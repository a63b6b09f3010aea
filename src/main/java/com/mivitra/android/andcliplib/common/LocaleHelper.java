/*
 * Switches the process default locale and the given context's resource configuration to a language
 * picked by a numeric setting code. When no branch matches, the current default locale stays in
 * place.
 */
package com.mivitra.android.andcliplib.common;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleHelper {

    public static void applyLanguage(Context context, String value) {
        Locale locale = Locale.getDefault();

        // Code "1" selects English, "2" Japanese, "3" German, "4" French, "5" Korean and "6"
        // Russian; a value matching no branch keeps the default.
        if ("1".endsWith(value))
            locale = Locale.ENGLISH;
        else if ("2".endsWith(value))
            locale = Locale.JAPANESE;
        else if ("3".endsWith(value))
            locale = Locale.GERMAN;
        else if ("4".endsWith(value))
            locale = Locale.FRENCH;
        else if ("5".endsWith(value))
            locale = Locale.KOREAN;
        else if ("6".endsWith(value))
            locale = new Locale("ru");

        Locale current = Locale.getDefault();
        // Skips the reconfiguration when the chosen locale already is the default, so repeated
        // calls with the same code change nothing.
        if (!current.equals(locale)) {
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, null);
        }
    }
}
