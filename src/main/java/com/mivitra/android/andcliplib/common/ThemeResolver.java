package com.mivitra.android.andcliplib.common;

import app.resources.Style;

public class ThemeResolver {
    public static int getThemeStyle(String key) {
        int theme = android.R.style.Theme_Holo;

        if ("0".equals(key))
            theme = android.R.style.Theme_Holo;
        else if ("1".equals(key))
            theme = android.R.style.Theme_Holo_Light_DarkActionBar;
        else if ("3".equals(key))
            theme = Style.CustomThemeLight_Sweet;
        else if ("2".equals(key))
            theme = Style.CustomThemeLight_Standard;
        else if ("4".equals(key))
            theme = Style.CustomThemeLight_Elegant;
        else if ("5".equals(key))
            theme = Style.CustomThemeLight_Chrome;
        else if ("6".equals(key))
            theme = Style.CustomThemeDark_HoneyComb;

        return theme;
    }
}
