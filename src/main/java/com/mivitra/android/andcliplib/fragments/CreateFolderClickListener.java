/*
 * Handles the register button of the create-folder dialog. It checks that a name was entered and
 * that the password matches its retype, then asks the repository to add a folder under the
 * fragment's current folder. After that it closes the dialog and calls the fragment's loader so
 * the listing can refresh.
 */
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
 * フォルダ作成ダイアログの登録ボタンリスナ
 *
 */
class CreateFolderClickListener implements View.OnClickListener {
    final RegistrationFragment fragment;
    final EditText nameText;
    final EditText passwordText;
    final EditText retypeText;
    final RegistrationRepository registrator;
    final EditText tagText;
    final Dialog dialog;

    CreateFolderClickListener(RegistrationFragment fragment, EditText nameText, EditText passwordText, EditText retypeText, RegistrationRepository registrator, EditText tagText, Dialog dialog) {
        this.fragment = fragment;
        this.nameText = nameText;
        this.passwordText = passwordText;
        this.retypeText = retypeText;
        this.registrator = registrator;
        this.tagText = tagText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 空はエラー
        if (AppUtil.isBlank(nameText.getText().toString())) {
            ToastUtil.showToast(fragment.getContext(), StringIds.msg_err_input_empty, Toast.LENGTH_LONG);
            return;
        }

        // 一致しなければエラー
        if (!passwordText.getText().toString().equals(retypeText.getText().toString())) {
            ToastUtil.showToast(fragment.getContext(), StringIds.msg_err_input_password_different, Toast.LENGTH_LONG);
            // On mismatch both password fields are cleared so the user retypes them, while the
            // name and tag are kept and the dialog stays open.
            passwordText.setText("");
            retypeText.setText("");
            return;
        }

        // The folder goes under fragment.currentFolderId; an empty password passes, since only
        // blank names and mismatches are rejected.
        registrator.addFolder(fragment.currentFolderId, passwordText.getText().toString(), nameText.getText().toString(), tagText.getText().toString());
        dialog.dismiss();
        // Loader id 1 with the fragment as callbacks is the same loader the list tap handler
        // restarts when it opens a folder.
        fragment.getLoaderManager().initLoader(1, null, fragment);
    }
}
