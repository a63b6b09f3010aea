/*
 * Dialog-style activity for editing the text of one clipboard history entry received as a
 * HistoryDataParcelable. onCreate fills the text field, attaches save, reset, cancel and convert
 * listeners, and registers the activity as a TextWatcher so the character counter follows every
 * edit. Convert opens a choice list: choice 0 starts ReplaceActivity, whose result is applied in
 * onActivityResult, and any other choice is applied at once through SeparatorEncoder.convert.
 * onDestroy detaches the watcher and the button listeners.
 */
package com.mivitra.android.andcliplib.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.Id;
import app.resources.Layout;
import app.util.ToastUtil;
import com.mivitra.android.andcliplib.common.SeparatorEncoder;
import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.common.ThemeResolver;
import com.mivitra.android.andcliplib.data.HistoryData;
import com.mivitra.android.andcliplib.data.HistoryDataParcelable;
import com.mivitra.android.andcliplib.fragments.ListDialogFragment;

/**
 * 履歴項目編集ダイアログアクティビティ
 */
public class EditHistoryDialog
        extends Activity
        implements
            ListDialogFragment.ListDialogListener,
            TextWatcher {
    /**
     * Quote string from INTENT_QUOTATION_MARKS, passed unchanged to SeparatorEncoder.convert; it
     * is null when the caller sends no such extra.
     */
    private String    quotationMark;
    /**
     * Character counter view, set in onCreate and cleared in onDestroy, which is why updateLength
     * checks it for null.
     */
    private TextView  lengthView;

    /**
     * Shows the length of the text as a number, for example 3 for "abc"; a null text shows 0 and a
     * null view is skipped.
     */
    private void updateLength(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(String.valueOf(text != null ? text.length()
                    : 0));
        }
    }

    @Override
    public void onChoiceResult(Dialog dialog, int requestCode, Bundle extras, int which) {
        // Only picks from the convert list are handled: index 0 opens the replace dialog, and
        // every other index is a conversion mode that SeparatorEncoder.convert applies to the
        // whole field.
        if (requestCode == 1) {
            if (which == 0) {
                Intent intent = new Intent(this, ReplaceActivity.class);
                // Request code 1 ties this launch to the matching branch in onActivityResult.
                startActivityForResult(intent, 1);
            } else {
                EditText txtData = (EditText)findViewById(Id.txtData);
                String text = txtData.getText().toString();
                text = SeparatorEncoder.convert(text, which, quotationMark);
                txtData.setText(text);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateLength(lengthView, s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Called with the text before the change, so the counter first shows the old length;
        // onTextChanged and afterTextChanged then set the new one.
        updateLength(lengthView, s);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // A cancelled replace leaves the text alone. If the replacement throws, its message is
            // shown as a toast and the field keeps its earlier text.
            if (resultCode == RESULT_OK) {
                EditText txtData = (EditText)findViewById(Id.txtData);
                String before = data.getStringExtra("EXTRA_BEFORE");
                String after = data.getStringExtra("EXTRA_AFTER");
                boolean useRegex = data.getBooleanExtra("EXTRA_USE_REGEX", false);
                try {
                    String text = txtData.getText().toString();
                    text = SeparatorEncoder.replace(text, before, after, useRegex);
                    txtData.setText(text);
                } catch (Exception e) {
                    ToastUtil.showToast(this, e.getMessage(), Toast.LENGTH_LONG);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int themeid = ThemeResolver
                .getThemeStyle(
                        SharedPrefs.getInstance()
                                .getString("key_theme", "0"));
        setTheme(themeid);
        super.onCreate(savedInstanceState);
        setContentView(Layout.dialog_history_edit);
        // lengthView must be found before txtData.setText below, because that call fires the
        // watcher that fills the counter.
        lengthView = (TextView)findViewById(Id.txtLength);

        // 引用符を取得します。
        Intent intent = getIntent();
        quotationMark = intent.getStringExtra("INTENT_QUOTATION_MARKS");

        // データの初期値を設定したクリップボード履歴項目を取得します。
        HistoryDataParcelable data = intent
                .getParcelableExtra("INTENT_HISTORY_DATA");
        HistoryData item = data.toHistoryData();

        // リスト先頭の項目かどうかを確認します。
        boolean isFirst = intent.getBooleanExtra("INTENT_IS_FIRST", false);

        // 内容入力欄を初期化します。
        EditText txtData = (EditText)findViewById(Id.txtData);
        // The watcher is added before setText so the initial text already sets the counter.
        txtData.addTextChangedListener(this);
        // getInputExtras(true) creates the extras bundle when needed; the allowEmoji flag reaches
        // the input method through it.
        Bundle extras = txtData.getInputExtras(true);
        if (extras != null) {
            extras.putBoolean("allowEmoji", true);
        }
        txtData.setText(item.getContentText());

        // 保存ボタンのイベントリスナーを設定します。
        Button btnSave = (Button)findViewById(Id.btnSave);
        // item is shared: the save listener writes the edited text into it and the reset listener
        // reads its content back.
        btnSave.setOnClickListener(new EditHistorySaveListener(this, item, txtData, isFirst));

        // リセットボタンのイベントリスナーを設定します。
        Button btnReset = (Button)findViewById(Id.btnReset);
        btnReset.setOnClickListener(new EditHistoryResetListener(this, txtData, item));

        // キャンセルボタンのイベントリスナーを設定します。
        Button btnCancel = (Button)findViewById(Id.btnCancel);
        btnCancel.setOnClickListener(new EditHistoryCancelListener(this));

        // 文字列変換ボタンのイベントリスナーを設定します。
        Button btnConvert = (Button)findViewById(Id.btnConvert);
        btnConvert.setOnClickListener(new EditHistoryConvertListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unhooks the watcher and every button listener that onCreate registered.
        EditText txtData = (EditText)findViewById(Id.txtData);
        txtData.removeTextChangedListener(this);
        ((Button)findViewById(Id.btnSave)).setOnClickListener(null);
        ((Button)findViewById(Id.btnReset)).setOnClickListener(null);
        ((Button)findViewById(Id.btnCancel)).setOnClickListener(null);
        ((Button)findViewById(Id.btnConvert)).setOnClickListener(null);
        lengthView = null;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateLength(lengthView, s);
    }
}
