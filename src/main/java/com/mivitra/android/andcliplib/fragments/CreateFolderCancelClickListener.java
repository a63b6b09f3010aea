/*
 * Closes the create-folder dialog it was built with when the user backs out of it.
 */
package com.mivitra.android.andcliplib.fragments;

import android.app.Dialog;
import android.view.View;

/**
 * ダイアログクローズリスナ
 *
 */

class CreateFolderCancelClickListener implements View.OnClickListener {
    final RegistrationFragment fragment;
    final Dialog dialog;

    CreateFolderCancelClickListener(RegistrationFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissing discards the typed name, password and tag, and no folder is added.
        dialog.dismiss();
    }
}
