/*
 * Preference screen that only loads pref_inner_regist and adds no listeners, so each entry saves
 * its value without extra handling.
 */
package com.mivitra.android.andcliplib.preference;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import app.resources.Xml;

/**
 * 機能登録.
 *
 */
public class PrefRegist extends PreferenceFragment {

    /**
     * コンストラクタ.
     */
    public PrefRegist() {
        super();
    }

    /**
     * onCreate処理.
     * @param bundle データ
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // 設定画面生成
        addPreferencesFromResource(Xml.pref_inner_regist);
    }
}
