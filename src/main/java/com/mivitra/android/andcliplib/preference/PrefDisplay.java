/*
 * Display settings screen loaded from pref_inner_display. onPreferenceChange branches on the key:
 * the share option enables or disables the host's share activity, and the notification option
 * sends a show or hide action to the host's service. The remaining keys show a reboot toast, and
 * the locale is also applied at once. Clicking the custom font entry opens a file picker for
 * result 11, or falls back to an input dialog with code 1. Both routes store the path under
 * key_custom_font, via onActivityResult or onInput. The host must be a BasePreference, which
 * supplies the share activity and service classes.
 */
package com.mivitra.android.andcliplib.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import app.resources.StringIds;
import app.resources.Xml;

import app.util.ToastUtil;

import com.mivitra.android.andcliplib.activity.BasePreference;
import com.mivitra.android.andcliplib.common.LocaleHelper;
import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.fragments.InputDialogFragment;

import java.io.File;

/**
 * 表示設定.
 *
 */
public class PrefDisplay extends PreferenceFragment implements
Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
InputDialogFragment.InputDialogListener {

    /**
     * コンストラクタ.
     */
    public PrefDisplay() {
        super();
    }

    /**
     * Input時の処理.
     * @param dialog ダイアログ
     * @param requestCode リクエストコード
     * @param extras エクストラ
     * @param which which
     * @param text テキスト
     */
    @Override
    public void onInput(final Dialog dialog, final int requestCode,
            final Bundle extras, final int which, final String text) {
        // Request 1 is the code given to the fallback dialog builder. Only the positive button
        // with non-empty text overwrites the stored font, so an empty entry keeps the previous
        // path.
        if (requestCode == 1 && which == Dialog.BUTTON_POSITIVE) {
            // OKボタン押下
            if (text != null && (text.length() > 0)) {
                SharedPrefs.getInstance().putString("key_custom_font", text);
            }
        }
    }

    /**
     * アクティビティ結果受け取り.
     * @param requestCode リクエストコード
     * @param resultCode リザルトコード
     * @param data データ
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // Request 11 matches the startActivityForResult call in onPreferenceClick. A RESULT_OK
        // reply is expected to carry data, and the path of its URI becomes the stored font path. A
        // URI with no path stores nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            Uri url = Uri.parse(data.getDataString());
            String path = url.getPath();
            if (path != null) {
                SharedPrefs.getInstance().putString("key_custom_font", path);
            }
        }
    }

    /**
     * onCreate処理.
     * @param bundle データ
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // 設定画面生成
        addPreferencesFromResource(Xml.pref_inner_display);

        // プリファレンスイベント設定
        findPreference(getText(StringIds.pref_key_on_notification)).setOnPreferenceChangeListener(this);
        findPreference(getText(StringIds.pref_key_fontsize)).setOnPreferenceChangeListener(this);
        findPreference(getText(StringIds.pref_key_tab_position)).setOnPreferenceChangeListener(this);
        findPreference(getText(StringIds.pref_key_action_bar)).setOnPreferenceChangeListener(this);
        findPreference(getText(StringIds.pref_key_locale)).setOnPreferenceChangeListener(this);
        findPreference(getText(StringIds.pref_key_theme)).setOnPreferenceChangeListener(this);
        findPreference(getText(StringIds.pref_key_intentshare)).setOnPreferenceChangeListener(this);
        // The custom font entry gets a click listener instead of a change listener; its value is
        // written by onInput or onActivityResult, not by the preference itself.
        findPreference(getText(StringIds.pref_key_custom_font)).setOnPreferenceClickListener(this);
    }

    /**
     * onDestroy処理.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // プリファレンスイベント解除
        findPreference(getText(StringIds.pref_key_on_notification)).setOnPreferenceChangeListener(null);
        findPreference(getText(StringIds.pref_key_fontsize)).setOnPreferenceChangeListener(null);
        findPreference(getText(StringIds.pref_key_tab_position)).setOnPreferenceChangeListener(null);
        findPreference(getText(StringIds.pref_key_action_bar)).setOnPreferenceChangeListener(null);
        findPreference(getText(StringIds.pref_key_locale)).setOnPreferenceChangeListener(null);
        findPreference(getText(StringIds.pref_key_theme)).setOnPreferenceChangeListener(null);
        findPreference(getText(StringIds.pref_key_intentshare)).setOnPreferenceChangeListener(null);
        // Every listener set in onCreate is cleared here, including the click listener.
        findPreference(getText(StringIds.pref_key_custom_font)).setOnPreferenceClickListener(null);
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
        // The cast throws unless the hosting activity is a BasePreference.
        BasePreference activity = (BasePreference) getActivity();
        Context context = activity.getApplicationContext();
        if (preference.getKey().equals(getText(StringIds.pref_key_intentshare).toString())) {
            // クリップボードシェア用に
            int flag;
            // newValue is cast to Boolean, so this key must belong to a two-state preference. True
            // enables the share component, and false disables it. DONT_KILL_APP keeps the running
            // process alive through the change.
            if (((Boolean) newValue).booleanValue()) {
                flag = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
            } else {
                flag = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            }
            context.getPackageManager()
                    .setComponentEnabledSetting(
                            new ComponentName(context, activity.getShareActivityClass()),
                            flag,
                            PackageManager.DONT_KILL_APP);
        } else if (preference.getKey().equals(getText(StringIds.pref_key_on_notification).toString())) {
            Intent intent = new Intent(context, activity.getServiceClass());
            // The value "2" sends "Hide Status Bar" to the host's service, and any other value
            // sends "Show Status Bar". Switching to "0" or "1" therefore both start the service
            // with the show action.
            if ("2".equals(newValue.toString())) {
                intent.setAction("Hide Status Bar");
            } else {
                intent.setAction("Show Status Bar");
            }
            context.startService(intent);
        } else if (preference.getKey().equals(getText(StringIds.pref_key_notification_icon_sort).toString())) {
            // Reads key_on_notification with "0" as its default. The service is restarted with the
            // show action only when that value is "1".
            String onNotification = SharedPrefs.getInstance().getString("key_on_notification", "0");
            if ("1".equals(onNotification)) {
                Intent intent = new Intent(context, activity.getServiceClass());
                intent.setAction("Show Status Bar");
                context.startService(intent);
            }
        } else {
            // The locale goes to the activity's base context right away. Like every other key in
            // this branch, it still ends with the reboot toast.
            if (preference.getKey().equals(getText(StringIds.pref_key_locale).toString())) {
                LocaleHelper.applyLanguage(getActivity().getBaseContext(), String.valueOf(newValue));
            }
            ToastUtil.showToast(context, StringIds.msg_change_after_reboot, Toast.LENGTH_SHORT);
        }
        return true;
    }

    /**
     * プリファレンスクリック.
     * @param preference プリファレンス
     * @return プリファレンス値がtrue(変更してもいい)、またはfalse(変更しない)を返す
     */
    @Override
    public boolean onPreferenceClick(final Preference preference) {
        if (preference.getKey().equals(getText(StringIds.pref_key_custom_font).toString())) {
            // カスタムフォント
            String filePath = SharedPrefs.getInstance().getString("key_custom_font", "");
            try {
                // OI Fileパッケージのインテント
                Intent intent = new Intent("org.openintents.action.PICK_FILE");
                intent.putExtra("org.openintents.extra.TITLE", getString(StringIds.pref_key_custom_font_title));
                intent.setData(Uri.fromFile(new File(filePath)));
                // Any exception from building or starting this intent, such as no activity
                // handling the action, falls back to the text-input dialog.
                startActivityForResult(intent, 11);
            } catch (Exception e) {
                // OI Fileパッケージがない場合
                InputDialogFragment.InputDialogBuilder builder = new InputDialogFragment.InputDialogBuilder(this, 1);
                builder.setTitleResource(StringIds.pref_key_custom_font_title);
                builder.setDefaultText(filePath);
                builder.setSingleLine(true);
                builder.setPositiveButtonResource(android.R.string.ok);
                builder.setNegativeButtonResource(android.R.string.cancel);
                builder.build().show(
                        getFragmentManager(),
                        "pick_font");
            }
        }
        // The click is reported as handled for every preference, including ones that match no
        // branch.
        return true;
    }
}
