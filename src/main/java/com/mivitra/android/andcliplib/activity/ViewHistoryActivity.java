/*
 * Read-only dialog for one clipboard history entry received as a serialized HistoryData. It shows
 * the content, its character count and the creation and update dates, lets a SeekBar handled by
 * HistoryTextSizeListener change the text size, and applies a custom font from the key_custom_font
 * preference when that file can be read. The OK button is handled by
 * ViewHistoryCloseClickListener.
 */
package com.mivitra.android.andcliplib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.Id;
import app.resources.Layout;
import app.resources.StringIds;
import app.util.ToastUtil;
import com.mivitra.android.andcliplib.common.ReflectMethod;
import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.common.ThemeResolver;
import com.mivitra.android.andcliplib.data.HistoryData;

import java.io.File;

/**
 * 履歴項目展開ダイアログアクティビティ
 */
public class ViewHistoryActivity
        extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the dialog layout is inflated with it.
        int themeid = ThemeResolver
                .getThemeStyle(
                        SharedPrefs.getInstance()
                                .getString("key_theme", "0"));
        setTheme(themeid);
        super.onCreate(savedInstanceState);

        // 履歴データを取得します。
        Intent intent = getIntent();
        // The caller must put a serialized HistoryData under INTENT_HISTORY_DATA; its content and
        // dates are read from it directly below.
        HistoryData data = (HistoryData)intent
                .getSerializableExtra("INTENT_HISTORY_DATA");

        // ビューを構築します。
        setContentView(Layout.dialog_history_view);

        // タイトルを設定します。
        setTitle(getString(StringIds.func_view));

        // テキストフィールドを初期化します。
        TextView txtData = (TextView)findViewById(Id.txtData);
        txtData.setText(data.getContentText());
        TextView txtLength = (TextView)findViewById(Id.txtLength);
        {
            // String.length counts UTF-16 units, so a character outside the basic plane, such as
            // many emoji, counts as 2.
            int length = data.getContentText().length();
            txtLength.setText(String.valueOf(length));
        }
        TextView txtCreateDate = (TextView)findViewById(Id.txtCreateDate);
        {
            String s = data.getCreateDate();
            // A null or empty creation date is replaced by the dashed placeholder before it is
            // formatted into view_create_date.
            if (s == null || s.length() == 0) {
                s = "--/--/-- --:--:--";
            }
            txtCreateDate.setText(getString(StringIds.view_create_date, s));
        }
        TextView txtUpdateDate = (TextView)findViewById(Id.txtUpdateDate);
        {
            String s = data.getUpdateDate();
            // The update date gets the same placeholder rule before formatting into
            // view_update_date.
            if (s == null || s.length() == 0) {
                s = "--/--/-- --:--:--";
            }
            txtUpdateDate.setText(getString(StringIds.view_update_date, s));
        }

        // ボタンのイベントリスナーを設定します。
        Button btnOK = (Button)findViewById(Id.btnOK);
        btnOK.setOnClickListener(new ViewHistoryCloseClickListener(this));

        // SeekBarの設定を行います。
        SeekBar seekBar = (SeekBar)findViewById(Id.seekBar);
        // The bar runs from 0 to 64 in scale-independent units: the start value is the current
        // size in pixels divided by scaledDensity, so 28 px at scaledDensity 2.0 starts at 14, and
        // the int cast turns 14.5 into 14.
        seekBar.setMax(64);
        seekBar.setProgress((int)(txtData.getTextSize() / getResources().getDisplayMetrics().scaledDensity));
        seekBar.setOnSeekBarChangeListener(new HistoryTextSizeListener(this, txtData));

        // カスタムフォントが読み込める場合は適用します。
        SharedPrefs prefs = SharedPrefs.getInstance();
        File fontFile = new File(prefs.getString("key_custom_font", ""));
        // The font is loaded only when the path names an existing, readable regular file; if
        // loading throws, the message is shown and the default typeface stays.
        if (fontFile.exists() && fontFile.isFile() && fontFile.canRead()) {
            try {
                txtData.setTypeface(ReflectMethod.loadTypeface(fontFile));
            } catch (Exception e) {
                ToastUtil.showToast(this, e.getMessage(), Toast.LENGTH_LONG);
            }
        }
    }
}
