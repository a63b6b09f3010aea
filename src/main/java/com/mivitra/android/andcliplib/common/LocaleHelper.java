package com.mivitra.android.andcliplib.common;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleHelper {

    public static void applyLanguage(Context context, String key) {
        Locale locale = Locale.getDefault();

        if ("1".endsWith(key))
            locale = Locale.ENGLISH;
        else if ("2".endsWith(key))
            locale = Locale.JAPANESE;
        else if ("3".endsWith(key))
            locale = Locale.GERMAN;
        else if ("4".endsWith(key))
            locale = Locale.FRENCH;
        else if ("5".endsWith(key))
            locale = Locale.KOREAN;
        else if ("6".endsWith(key))
            locale = new Locale("ru");

        Locale current = Locale.getDefault();
        if (!current.equals(locale)) {
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, null);
        }
    }
}
