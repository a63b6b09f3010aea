/*
 * Dialog-style activity for editing one registration item's value and tag, received as a
 * RegistrationItemParcelable. The item's type picks one of two layouts; onCreate fills the value
 * and tag fields, attaches save, reset, cancel and convert listeners, and registers the activity
 * as a TextWatcher so the character counter follows edits to the value. Convert offers a choice
 * list: choice 0 starts ReplaceActivity, whose result onActivityResult applies, and any other
 * choice is applied at once through SeparatorEncoder.convert. onDestroy detaches the watcher and
 * the button listeners.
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
import com.mivitra.android.andcliplib.data.PasswordEntry;
import com.mivitra.android.andcliplib.data.RegistrationItemParcelable;
import com.mivitra.android.andcliplib.fragments.ListDialogFragment;

/**
 * 登録項目編集ダイアログアクティビティ
 */
public class EditRegistDialog
        extends Activity
        implements
            ListDialogFragment.ListDialogListener,
            TextWatcher {
    /**
     * Character counter view, set in onCreate and cleared in onDestroy, which is why updateLength
     * checks it for null.
     */
    private TextView  lengthView;
    /**
     * Quote string from INTENT_QUOTATION_MARKS, passed unchanged to SeparatorEncoder.convert; null
     * when the caller sends no such extra.
     */
    private String    quotationMark;

    /**
     * Shows the length of the text as a number, for example 5 for "hello"; a null text shows 0 and
     * a null view is skipped.
     */
    private void updateLength(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(String.valueOf(text != null ? text.length()
                    : 0));
        }
    }

    @Override
    public void onChoiceResult(Dialog dialog, int requestCode, Bundle extras, int which) {
        // Only picks from the list with request code 1 are handled: index 0 opens the replace
        // dialog, and every other index is a conversion mode applied to the whole value field.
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
        // Called with the text before the change, so the counter first shows the old length until
        // onTextChanged and afterTextChanged set the new one.
        updateLength(lengthView, s);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // A cancelled replace leaves the value alone. before, after and the regex flag come
            // from ReplaceActivity's result; if the replacement throws, its message is shown and
            // the field keeps its text.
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

        // 引用符を取得します。
        Intent intent = getIntent();
        // The theme is set before super.onCreate so the layout chosen below is inflated with it.
        quotationMark = intent.getStringExtra("INTENT_QUOTATION_MARKS");

        // データの初期値を設定した登録項目を取得します。
        RegistrationItemParcelable data = intent
                .getParcelableExtra("INTENT_IREGISTRATION_ITEM");
        // The caller must supply INTENT_IREGISTRATION_ITEM; the entry is converted and used
        // directly.
        PasswordEntry item = data.toEntry();

        // 編集ダイアログを表示します。
        setContentView(item.getType() == 0 ? Layout.dialog_regist_edit
                : Layout.dialog_regist_folder_edit);
        // Found before txtData.setText below, because that call fires the watcher that fills the
        // counter.
        lengthView = (TextView)findViewById(Id.txtLength);

        // 内容入力欄を初期化します。
        EditText txtData = (EditText)findViewById(Id.txtData);
        // The watcher is added before setText so the initial value already sets the counter.
        txtData.addTextChangedListener(this);
        // getInputExtras(true) creates the extras bundle when needed; the allowEmoji flag reaches
        // the input method through it.
        Bundle extras = txtData.getInputExtras(true);
        if (extras != null) {
            extras.putBoolean("allowEmoji", true);
        }
        txtData.setText(item.getValue());

        // 保存ボタンのイベントリスナーを作成します。
        EditText txtTag = (EditText)findViewById(Id.txtTag);
        txtTag.setText(item.getTag());
        Button btnSave = (Button)findViewById(Id.btnSave);
        // The save and reset listeners both get txtData, txtTag and the same item, so they act on
        // one shared entry and the same two fields.
        btnSave.setOnClickListener(new SaveRegistrationClickListener(this, txtData, item, txtTag));

        // リセットボタンのイベントリスナーを作成します。
        Bundle tagExtras = txtTag.getInputExtras(true);
        if (tagExtras != null) {
            tagExtras.putBoolean("allowEmoji", true);
        }
        Button btnReset = (Button)findViewById(Id.btnReset);
        btnReset.setOnClickListener(new FillRegistrationClickListener(this, txtData, item, txtTag));

        // キャンセルボタンのイベントリスナーを作成します。
        Button btnCancel = (Button)findViewById(Id.btnCancel);
        btnCancel.setOnClickListener(new CancelDialogClickListener(this));

        // 文字列変換ボタンのイベントリスナーを設定します。
        Button btnConvert = (Button)findViewById(Id.btnConvert);
        btnConvert.setOnClickListener(new ConvertDialogClickListener(this));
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
