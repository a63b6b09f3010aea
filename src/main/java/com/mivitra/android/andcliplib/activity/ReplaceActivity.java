/*
 * Dialog where the user enters a text replacement; its OK and cancel buttons are handled by
 * ReplaceConfirmClickListener and ReplaceCancelClickListener. EditHistoryDialog and
 * EditRegistDialog launch it with request code 1 and, on RESULT_OK, read EXTRA_BEFORE, EXTRA_AFTER
 * and EXTRA_USE_REGEX from its result. It also shows a link to regular-expression help when the
 * app allows external links.
 */
package com.mivitra.android.andcliplib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import app.resources.Bool;
import app.resources.Id;
import app.resources.Layout;
import app.resources.StringIds;
import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.common.ThemeResolver;

/**
 * 文字列置換設定ダイアログアクティビティ
 */
public class ReplaceActivity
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
        setContentView(Layout.dialog_replace);
        Button btnCancel = (Button)findViewById(Id.btnCancel);
        btnCancel.setOnClickListener(new ReplaceCancelClickListener(this));
        Button btnOK = (Button)findViewById(Id.btnOK);
        btnOK.setOnClickListener(new ReplaceConfirmClickListener(this));
        StringBuilder sb = new StringBuilder();
        // Builds an HTML anchor whose target is the regex_help_url string and whose label is the
        // btn_help string.
        sb.append("<a href=\"")
                .append(getString(StringIds.regex_help_url))
                .append("\">")
                .append(getString(StringIds.btn_help)).append("</a>");
        TextView txtRegexHelp = (TextView)findViewById(Id.txtRegexHelp);
        // 外部リンクが許可されている場合のみヘルプへのリンクを表示します。
        if (getResources().getBoolean(Bool.external_link)) {
            txtRegexHelp.setText(Html.fromHtml(sb.toString()));
            txtRegexHelp.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            txtRegexHelp.setText("");
        }
    }
}
