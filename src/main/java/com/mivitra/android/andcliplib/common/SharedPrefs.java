package com.mivitra.android.andcliplib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * アプリケーションの設定を保存・取得するクラス。
 * 
 */
public class SharedPrefs {

    /**
     * 設定の変更を通知するリスナー。
     * 
     */
    public interface PreferenceChangeListener {

        /**
         * 数値型の設定が変更された場合の処理を定義する。
         * 
         * @param key 設定のキー
         * @param newValue 新しい値
         */
        void onIntChanged(String key, int newValue);

        /**
         * 文字列型の設定が変更された場合の処理を定義する。
         * 
         * @param key 設定のキー
         * @param newValue 新しい値
         */
        void onStringChanged(String key, String newValue);

        /**
         * 真偽値型の設定が変更された場合の処理を定義する。
         * 
         * @param key 設定のキー
         * @param newValue 新しい値
         */
        void onBooleanChanged(String key, boolean newValue);
    }

    /**
     * Both fields are static and shared through the single instance. init must run before any get
     * or put; until then they are null and every accessor throws NullPointerException.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    private static final SharedPrefs instance = new SharedPrefs();
    /**
     * Notified after each put, and only when non-null. Getters never notify.
     */
    private PreferenceChangeListener listener = null;

    /**
     * このクラスのインスタンスを返す。
     * 
     * @return このクラスのインスタンス。
     */
    public static SharedPrefs getInstance() {
        return instance;
    }

    private SharedPrefs() {
    }

    /**
     * 初期化する。
     * 設定を読み書きする前に、
     * 本メソッドを呼び出しておかなければならない。 
     * 
     * @param context コンテキスト
     */
    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor is reused by all put methods. Calling init again replaces both fields for
        // every caller of getInstance.
        editor = prefs.edit();
    }

    /**
     * 指定されたキーを持つ数値型の設定を取得する。
     * 
     * @param key 設定のキー
     * @param defaultVal デフォルト値
     * @return 設定の値。設定が保存されていないならば<code>defaultVal</code>。
     */
    public int getInt(String key, int defaultVal) {
        return prefs.getInt(key, defaultVal);
    }

    /**
     * 指定されたキーを持つ文字列型の設定を取得する。
     * 
     * @param key 設定のキー
     * @param defaultVal デフォルト値
     * @return 設定の値。設定が保存されていないならば<code>defaultVal</code>。
     */
    public String getString(String key, String defaultVal) {
        return prefs.getString(key, defaultVal);
    }

    /**
     * 指定されたキーを持つ真偽値型の設定を取得する。
     * 
     * @param key 設定のキー
     * @param defaultVal デフォルト値
     * @return 設定の値。設定が保存されていないならば<code>defaultVal</code>。
     */
    public boolean getBoolean(String key, boolean defaultVal) {
        return prefs.getBoolean(key, defaultVal);
    }

    /**
     * 数値型の設定を保存する。
     *
     * @param key 設定のキー
     * @param newVal 保存する値
     */
    public void putInt(String key, int newVal) {
        editor.putInt(key, newVal);
        // commit writes synchronously on the calling thread. Its result is not checked, and the
        // listener is notified afterwards either way.
        editor.commit();
        if (listener != null)
            listener.onIntChanged(key, newVal);
    }

    /**
     * 文字列型の設定を保存する。
     *
     * @param key 設定のキー
     * @param newVal 保存する値
     */
    public void putString(String key, String newVal) {
        editor.putString(key, newVal);
        editor.commit();
        if (listener != null)
            listener.onStringChanged(key, newVal);
    }

    /**
     * 真偽値型の設定を保存する。
     *
     * @param key 設定のキー
     * @param newVal 保存する値
     */
    public void putBoolean(String key, boolean newVal) {
        editor.putBoolean(key, newVal);
        editor.commit();
        if (listener != null)
            listener.onBooleanChanged(key, newVal);
    }
}
