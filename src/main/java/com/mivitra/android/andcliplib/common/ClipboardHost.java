/*
 * Lets shared code ask the application which service class watches the clipboard.
 */
package com.mivitra.android.andcliplib.common;

/**
 * クリップボード監視サービスのクラスを提供するアプリケーション.
 */
public interface ClipboardHost {
    Class<?> getServiceClass();
}
