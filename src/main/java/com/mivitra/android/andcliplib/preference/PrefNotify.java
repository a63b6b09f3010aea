/*
 * Preference screen that only loads pref_inner_notify and adds no listeners, so each entry saves
 * its value without extra handling.
 */
package com.mivitra.android.andcliplib.preference;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import app.resources.Xml;

/**
 * 通知画面の設定.
 *
 */
public class PrefNotify extends PreferenceFragment {

    /**
     * コンストラクタ.
     */
    public PrefNotify() {
        super();
    }

    /**
     * 初期化処理.
     * @param bundle バンドル
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // 設定画面作成
        addPreferencesFromResource(Xml.pref_inner_notify);
    }

}
