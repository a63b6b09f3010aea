/*
 * On click, opens a list dialog on top of the edit dialog, with its title and items taken from the
 * convert string and array resources.
 */
package com.mivitra.android.andcliplib.activity;

import android.view.View;

import app.resources.Array;
import app.resources.StringIds;

import com.mivitra.android.andcliplib.fragments.ListDialogFragment.ListDialogBuilder;

class ConvertDialogClickListener implements View.OnClickListener {

    final EditRegistDialog dialog;

    ConvertDialogClickListener(EditRegistDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ListDialogBuilder builder = new ListDialogBuilder(1);
        builder.setTitleResource(StringIds.title_convert);
        builder.setItemResource(Array.items_convert);
        // The dialog is shown through the edit dialog's fragment manager under the tag
        // "convert_dialog", so it can be found again by that tag.
        builder.build().show(dialog.getFragmentManager(), "convert_dialog");
    }

}
