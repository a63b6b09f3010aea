/*
 * Handles the confirm button of a set-password dialog for one entry. It reads both password fields
 * from the dialog and rejects an empty or mismatched entry with a toast. Otherwise a new
 * RegistrationRepository changes the entry's password, given the old value oldSaltPassword. The
 * list is then reloaded through loader 1 and the dialog is closed.
 */
package com.mivitra.android.andcliplib.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.resources.Id;
import app.resources.StringIds;
import app.util.AppUtil;
import app.util.ToastUtil;

import com.mivitra.android.andcliplib.data.PasswordEntry;
import com.mivitra.android.andcliplib.regist.RegistrationRepository;

/**
 * パスワード設定ボタンリスナ
 *
 */
class SetPasswordClickListener implements View.OnClickListener {
    final RegistrationFragment fragment;
    final Dialog dialog;
    final PasswordEntry item;
    final String oldSaltPassword;

    SetPasswordClickListener(RegistrationFragment fragment, Dialog dialog, PasswordEntry item, String oldSaltPassword) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.item = item;
        this.oldSaltPassword = oldSaltPassword;
    }

    @Override
    public void onClick(View v) {
        // The fields are looked up in the dialog on each click, so its layout must contain
        // Id.txtPassword and Id.txtRetype.
        EditText txtPassword = dialog.findViewById(Id.txtPassword);
        EditText txtRetype = dialog.findViewById(Id.txtRetype);

        // 空はエラー
        if (AppUtil.isBlank(txtPassword.getText().toString())) {
            ToastUtil.showToast(fragment.getContext(), StringIds.msg_err_input_empty, Toast.LENGTH_LONG);
            return;
        }

        // 一致しなければエラー
        String pass = txtPassword.getText().toString();
        String retypePass = txtRetype.getText().toString();
        if (!pass.equals(retypePass)) {
            ToastUtil.showToast(fragment.getContext(), StringIds.msg_err_input_password_different, Toast.LENGTH_LONG);
            txtPassword.setText("");
            // Both fields are cleared on mismatch and the dialog stays open for another try.
            txtRetype.setText("");
            return;
        }

        // パスワード登録
        RegistrationRepository registrator = new RegistrationRepository(fragment.getContext());
        // A repository is built per click from the fragment's context instead of being passed in.
        registrator.changePassword(item.getId(), oldSaltPassword, pass);

        // 一覧を更新
        fragment.getLoaderManager().initLoader(1, null, fragment);

        dialog.dismiss();
    }
}
