/*
 * Eagerly created singleton that reports the running device's API level from
 * Build.VERSION.SDK_INT.
 */
package com.mivitra.android.reflect;

import android.os.Build;

public class ReflectParam {

    private static final ReflectParam instance = new ReflectParam();

    public static ReflectParam getInstance() {
        return instance;
    }

    private ReflectParam() {
    }

    public int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }
}
