package com.mivitra.android.andcliplib.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.util.AppUtil;
import app.util.ToastUtil;
import app.resources.StringIds;

import com.mivitra.android.andcliplib.regist.RegistrationRepository;

/**
 * パスワード入力ダイアログの登録ボタンリスナ
 *
 */
class EditPasswordClickListener implements View.OnClickListener {
    final RegistrationFragment fragment;
    final EditText passwordText;
    final EditText confirmText;
    final EditText retypeText;
    final RegistrationRepository registrator;
    final EditText hintText;
    final Dialog dialog;

    EditPasswordClickListener(RegistrationFragment fragment, EditText passwordText, EditText confirmText, EditText retypeText, RegistrationRepository registrator, EditText hintText, Dialog dialog) {
        this.fragment = fragment;
        this.passwordText = passwordText;
        this.confirmText = confirmText;
        this.retypeText = retypeText;
        this.registrator = registrator;
        this.hintText = hintText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 空はエラー
        if (AppUtil.isBlank(passwordText.getText().toString())) {
            ToastUtil.showToast(fragment.getContext(), StringIds.msg_err_input_empty, Toast.LENGTH_LONG);
            return;
        }

        // 一致しなければエラー
        if (!confirmText.getText().toString().equals(retypeText.getText().toString())) {
            ToastUtil.showToast(fragment.getContext(), StringIds.msg_err_input_password_different, Toast.LENGTH_LONG);
            confirmText.setText("");
            retypeText.setText("");
            return;
        }

        registrator.addFolder(fragment.currentFolderId, confirmText.getText().toString(), passwordText.getText().toString(), hintText.getText().toString());
        dialog.dismiss();
        fragment.getLoaderManager().initLoader(1, null, fragment);
    }
}
