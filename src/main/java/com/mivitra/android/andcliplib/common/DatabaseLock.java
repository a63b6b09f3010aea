/*
 * Returns the same static object on every call, for use in synchronized blocks.
 */
package com.mivitra.android.andcliplib.common;

/**
 * データベース操作を直列化するための共有ロック.
 */
public class DatabaseLock {
    private static final Object lock = new Object();

    public static Object getLock() {
        return lock;
    }
}
