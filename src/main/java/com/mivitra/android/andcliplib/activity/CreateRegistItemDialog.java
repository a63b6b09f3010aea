/*
 * Dialog-style activity for entering a new registration item's value and summary. It applies the
 * stored theme, clears both fields, and gives the two EditText fields to CreateRegistSaveListener,
 * which checks the value and returns both to the caller; CreateRegistCancelListener only closes
 * the dialog.
 */
package com.mivitra.android.andcliplib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import app.resources.Id;
import app.resources.Layout;
import app.resources.StringIds;
import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.common.ThemeResolver;

/**
 * 項目作成ダイアログアクティビティ
 */
public class CreateRegistItemDialog
        extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // picks it up; key_theme defaults to "0".
        int themeid = ThemeResolver
                .getThemeStyle(
                        SharedPrefs.getInstance()
                                .getString("key_theme", "0"));
        setTheme(themeid);
        super.onCreate(savedInstanceState);
        setContentView(Layout.dialog_regist_create);

        // タイトルを設定します。
        setTitle(getString(StringIds.func_create_item));

        // テキストフィールドを初期化します。
        EditText txtData = (EditText)findViewById(Id.txtValue);
        txtData.setText("");
        EditText txtTag = (EditText)findViewById(Id.txtSummary);
        txtTag.setText("");

        // 作成ボタンのイベントリスナーを作成します。
        Button btnSave = (Button)findViewById(Id.btnOK);
        btnSave.setOnClickListener(new CreateRegistSaveListener(this, txtData, txtTag));

        // キャンセルボタンのイベントリスナーを作成します。
        Button btnCancel = (Button)findViewById(Id.btnCancel);
        btnCancel.setOnClickListener(new CreateRegistCancelListener(this));
    }
}
