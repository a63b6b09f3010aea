/*
 * Maps a theme setting code to a style resource id, choosing between built-in Holo themes and the
 * app's custom styles.
 */
package com.mivitra.android.andcliplib.common;

import app.resources.Style;

public class ThemeResolver {
    public static int getThemeStyle(String value) {
        // Holo dark is also the result for null or any unmatched value such as "7", since equals
        // is called on the literals.
        int theme = android.R.style.Theme_Holo;

        if ("0".equals(value))
            theme = android.R.style.Theme_Holo;
        else if ("1".equals(value))
            theme = android.R.style.Theme_Holo_Light_DarkActionBar;
        else if ("3".equals(value))
            theme = Style.CustomThemeLight_Sweet;
        else if ("2".equals(value))
            theme = Style.CustomThemeLight_Standard;
        else if ("4".equals(value))
            theme = Style.CustomThemeLight_Elegant;
        else if ("5".equals(value))
            theme = Style.CustomThemeLight_Chrome;
        else if ("6".equals(value))
            theme = Style.CustomThemeDark_HoneyComb;

        return theme;
    }
}
