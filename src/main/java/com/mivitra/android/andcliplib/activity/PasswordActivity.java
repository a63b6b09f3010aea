/*
 * Password prompt shown as a dialog. onCreate reads the folder id, salt, hashed password and an
 * extra parameter bundle from the launching intent and hands them, with the password field, to
 * PasswordConfirmClickListener on the OK button. Cancel goes to PasswordCancelClickListener, and
 * the password field gets an EnterKeyListener that is given the same OK button.
 */
package com.mivitra.android.andcliplib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import app.resources.Id;
import app.resources.Layout;
import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.common.ThemeResolver;

/**
 * パスワード入力ダイアログアクティビティ
 */
public class PasswordActivity
        extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        int themeid = ThemeResolver
                .getThemeStyle(
                        SharedPrefs.getInstance()
                                .getString("key_theme", "0"));
        setTheme(themeid);
        super.onCreate(savedInstanceState);
        setContentView(Layout.dialog_password);

        // このアクティビティが呼び出された時のインテントを取得します。
        Intent callerIntent = getIntent();
        // 以前に表示されていたフォルダーのIDを取得します。
        long folderId = callerIntent
                .getLongExtra("INTENT_RETURN_FOLDER_ID", 0);
        // パスワード認証用のソルトと認証ハッシュを取得します。
        String salt = callerIntent
                .getStringExtra("INTENT_SALT");
        String hashedPassword = callerIntent
                .getStringExtra("INTENT_HASHED_PASSWORD");
        // 追加のデータを取得します。
        Bundle userParams = callerIntent
                .getBundleExtra("INTENT_USER_PARAMS");

        // 入力欄とボタンを取得します。
        EditText txtPassword = (EditText)findViewById(Id.txtPassword);
        Button btnOK = (Button)findViewById(Id.btnOK);

        // OKボタンのイベントリスナーを設定します。
        btnOK.setOnClickListener(new PasswordConfirmClickListener(
                this, txtPassword, salt, hashedPassword, folderId, userParams));

        // キャンセルボタンのイベントリスナーを設定します。
        ((Button)findViewById(Id.btnCancel)).setOnClickListener(new PasswordCancelClickListener(this));

        // btnOK is kept in a local so the key listener receives the same button the confirm
        // listener was attached to.
        txtPassword.setOnKeyListener(new EnterKeyListener(this, btnOK));
    }
}
