/*
 * Read-only dialog for one registration item received as a serialized ClipEntry. It shows the
 * value, its character count, the tag and the creation and update dates, lets a SeekBar handled by
 * RegistTextSizeListener change the text size, and applies a custom font from the key_custom_font
 * preference when that file can be read. The OK button is handled by ViewRegistCloseClickListener.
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
import com.mivitra.android.andcliplib.data.ClipEntry;

import java.io.File;

/**
 * 登録項目展開ダイアログアクティビティ
 */
public class ViewRegistActivity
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

        // 登録項目を取得します。
        Intent intent = getIntent();
        // The caller must put a serialized ClipEntry under INTENT_REGIST_ITEM; its fields are read
        // from it directly below.
        ClipEntry item = (ClipEntry)intent.getSerializableExtra("INTENT_REGIST_ITEM");

        // ビューを構築します。
        setContentView(Layout.dialog_regist_view);

        // タイトルを設定します。
        setTitle(getString(StringIds.func_view));

        // テキストフィールドを初期化します。
        TextView txtData = (TextView)findViewById(Id.txtData);
        txtData.setText(item.getValue());
        TextView txtLength = (TextView)findViewById(Id.txtLength);
        {
            // A null value counts as 0; otherwise String.length counts UTF-16 units, so a
            // character outside the basic plane counts as 2.
            int length = item.getValue() != null ? item.getValue().length() : 0;
            txtLength.setText(String.valueOf(length));
        }
        TextView txtTag = (TextView)findViewById(Id.txtTag);
        // The tag is shown as stored, with no placeholder when it is missing.
        txtTag.setText(item.getTag());
        TextView txtCreateDate = (TextView)findViewById(Id.txtCreateDate);
        {
            String s = item.getCreateDate();
            // A null or empty creation date is replaced by the dashed placeholder before it is
            // formatted into view_create_date.
            if (s == null || s.length() == 0) {
                s = "--/--/-- --:--:--";
            }
            txtCreateDate.setText(getString(StringIds.view_create_date, s));
        }
        TextView txtUpdateDate = (TextView)findViewById(Id.txtUpdateDate);
        {
            String s = item.getUpdateDate();
            // The update date gets the same placeholder rule before formatting into
            // view_update_date.
            if (s == null || s.length() == 0) {
                s = "--/--/-- --:--:--";
            }
            txtUpdateDate.setText(getString(StringIds.view_update_date, s));
        }

        // ボタンのイベントリスナーを設定します。
        Button btnOK = (Button)findViewById(Id.btnOK);
        btnOK.setOnClickListener(new ViewRegistCloseClickListener(this));

        // SeekBarの設定を行います。
        SeekBar seekBar = (SeekBar)findViewById(Id.seekBar);
        // The bar runs from 0 to 64 in scale-independent units: the start value is the current
        // size in pixels divided by scaledDensity, so 42 px at scaledDensity 3.0 starts at 14, and
        // the int cast truncates any fraction.
        seekBar.setMax(64);
        seekBar.setProgress((int)(txtData.getTextSize() / getResources().getDisplayMetrics().scaledDensity));
        seekBar.setOnSeekBarChangeListener(new RegistTextSizeListener(this, txtData));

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
