/*
 * Extra settings screen loaded from pref_inner_extra. A change to the web search option enables or
 * disables TextSearchActivity as an app component. A change to the tab or battery icon colour
 * option only shows a reboot toast. Every change is accepted.
 */
package com.mivitra.android.andcliplib.preference;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import app.resources.StringIds;
import app.resources.Xml;

import app.util.ToastUtil;

import com.mivitra.android.andcliplib.activity.TextSearchActivity;

/**
 * 拡張画面.
 *
 */
public class PrefExtra extends PreferenceFragment implements
Preference.OnPreferenceChangeListener {

    /**
     * コンストラクタ.
     */
    public PrefExtra() {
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
        addPreferencesFromResource(Xml.pref_inner_extra);

        // プリファレンスイベント設定
        findPreference(getText(StringIds.pref_key_extra_tab)).setOnPreferenceChangeListener(this);
        // Each of these keys must exist in the XML, or findPreference returns null and the call
        // throws.
        findPreference(getText(StringIds.pref_key_websearch)).setOnPreferenceChangeListener(this);
        findPreference(getText(StringIds.pref_key_battery_icon_color)).setOnPreferenceChangeListener(this);
    }

    /**
     * onDestroy処理.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // プリファレンスイベント解除
        findPreference(getText(StringIds.pref_key_extra_tab)).setOnPreferenceChangeListener(null);
        findPreference(getText(StringIds.pref_key_websearch)).setOnPreferenceChangeListener(null);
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
        if (preference.getKey().equals(getText(StringIds.pref_key_websearch).toString())) {
            // テキスト検索アクティビティの有効/無効切替
            int flag;
            // A Boolean value is required here. True enables TextSearchActivity and false disables
            // it, and DONT_KILL_APP keeps the app process running.
            if (((Boolean) newValue).booleanValue()) {
                flag = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
            } else {
                flag = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            }
            context.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(context, TextSearchActivity.class),
                    flag,
                    PackageManager.DONT_KILL_APP);
        } else if (preference.getKey().equals(getText(StringIds.pref_key_extra_tab).toString())
                || preference.getKey().equals(getText(StringIds.pref_key_battery_icon_color).toString())) {
            // The tab and battery icon colour keys share this toast branch. A registered key named
            // in no branch is accepted without any message.
            ToastUtil.showToast(context, StringIds.msg_change_after_reboot, Toast.LENGTH_SHORT);
        }
        // True lets the preference store its new value in every case.
        return true;
    }
}
