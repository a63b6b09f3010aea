/*
 * Preference screen loaded from pref_inner_convert. Only the combine preference is listened to.
 * Its new value is passed through SeparatorEncoder.encode and also written under
 * key_combine_separator, while returning true still lets the preference save the raw value under
 * its own key.
 */
package com.mivitra.android.andcliplib.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import app.resources.StringIds;
import app.resources.Xml;

import com.mivitra.android.andcliplib.common.SeparatorEncoder;
import com.mivitra.android.andcliplib.common.SharedPrefs;

/**
 * 変換設定.
 *
 */
public class PrefConvert extends PreferenceFragment implements
    Preference.OnPreferenceChangeListener {

    /**
     * コンストラクタ.
     */
    public PrefConvert() {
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
        addPreferencesFromResource(Xml.pref_inner_convert);

        // プリファレンスイベント設定
        findPreference(getText(StringIds.pref_key_combine)).setOnPreferenceChangeListener(this);
    }

    /**
     * onDestroy処理.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // プリファレンスイベント解除
        findPreference(getText(StringIds.pref_key_combine)).setOnPreferenceChangeListener(null);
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
        // The resource key is turned into a String before comparing, and getKey() must be non-null
        // for this preference.
        if (preference.getKey().equals(getText(StringIds.pref_key_combine).toString())) {
            // newValue.toString() accepts any value type, and the encoded copy is kept apart from
            // the preference's own stored value.
            String value = SeparatorEncoder.encode(newValue.toString());
            SharedPrefs.getInstance().putString("key_combine_separator", value);
        }
        // True is returned for every key, so no change is ever rejected.
        return true;
    }
}
