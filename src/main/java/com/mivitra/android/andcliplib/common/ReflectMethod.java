/*
 * Two platform wrappers: one turns on a split action bar for type 1, and the other loads a
 * typeface from a font file.
 */
package com.mivitra.android.andcliplib.common;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.view.Window;

import java.io.File;

public class ReflectMethod {

    /**
     * アクションバーの種類を適用する. 1: 分割アクションバー.
     */
    public static void applyActionBarType(Window window, int type) {
        // Any other type leaves the window's UI options unchanged.
        if (type == 1)
            window.setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
    }

    public static Typeface loadTypeface(File file) {
        return Typeface.createFromFile(file);
    }
}
