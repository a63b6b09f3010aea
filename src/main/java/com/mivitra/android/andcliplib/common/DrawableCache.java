/*
 * Keeps a process-wide static map from string keys to soft references of drawables. A drawable
 * stored once can be handed back by key until the garbage collector clears it under memory
 * pressure. cacheDrawable fills the map and getDrawable reads it.
 */
package com.mivitra.android.andcliplib.common;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * <code>Drawable</code>をメモリに保持し、
 * 同じリソースの複数使用を避けることを目的とするクラス。
 */
public class DrawableCache {

    private static HashMap<String, SoftReference<Bitmap>> bitmapCache;
    private static HashMap<String, SoftReference<Drawable>> drawableCache;

    static {
        bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
        drawableCache = new HashMap<String, SoftReference<Drawable>>();
    }

    /**
     * 指定されたキーを持つ<code>Drawable</code>をキャッシュから取得する。
     * 
     * @param key キー
     * @return <code>Drawable</code>
     */
    public static Drawable getDrawable(String key) {
        SoftReference<Drawable> reference = null;

        if (drawableCache.containsKey(key))
            reference = drawableCache.get(key);

        // Returns null both when the key was never cached and when its soft reference has been
        // cleared, so callers must be ready to load and cache the drawable again.
        return (reference != null ? reference.get() : null);
    }

    /**
     * 指定されたキーと値をキャッシュする。
     * 
     * @param key キー
     * @param draw <code>Drawable</code>
     */
    public static void cacheDrawable(String key, Drawable draw) {
        // A live entry is never overwritten: caching a second drawable under a key whose first
        // drawable is still reachable keeps the first. Only a missing or cleared entry gets
        // replaced.
        if (!drawableCache.containsKey(key) || drawableCache.get(key).get() == null)
            drawableCache.put(key, new SoftReference<Drawable>(draw));
    }
}
