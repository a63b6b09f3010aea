/*
 * Preference screen loaded from pref_inner_bookmarks. The bookmark tab preference reports changes
 * to this fragment from onCreate until onDestroy. Each change shows a short
 * msg_change_after_reboot toast and is accepted.
 */
package com.mivitra.android.andcliplib.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import app.resources.StringIds;
import app.resources.Xml;

import app.util.ToastUtil;

/**
 * ブックマーク.
 *
 */
public class PrefBookmarks extends PreferenceFragment implements
    Preference.OnPreferenceChangeListener {

    /**
     * コンストラクタ.
     */
    public PrefBookmarks() {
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
        addPreferencesFromResource(Xml.pref_inner_bookmarks);

        // プリファレンスイベント設定
        findPreference(getText(StringIds.pref_key_bookmark_tab)).setOnPreferenceChangeListener(this);
    }

    /**
     * onDestroy処理.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // プリファレンスイベント解除
        findPreference(getText(StringIds.pref_key_bookmark_tab)).setOnPreferenceChangeListener(null);
    }

    /**
     * プリファレンス値変更イベント.
     * @param preference プリファレンス
     * @param newValue 新しいデータ
     * @return プリファレンス値がtrue(変更してもいい)、またはfalse(変更しない)を返す
     */
    @Override
    public boolean onPreferenceChange(final Preference preference,
            final Object newValue) {
        Context context = getActivity().getApplicationContext();
        // The toast is shown for every change to the single registered preference, whatever the
        // new value is.
        ToastUtil.showToast(context, StringIds.msg_change_after_reboot, Toast.LENGTH_SHORT);
        // Returning true lets the preference save the value.
        return true;
    }
}
