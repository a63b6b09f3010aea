/*
 * Opens the list of text conversions for EditHistoryDialog, which implements
 * ListDialogFragment.ListDialogListener and handles the picked entry in onChoiceResult.
 */
package com.mivitra.android.andcliplib.activity;

import android.view.View;
import android.view.View.OnClickListener;

import app.resources.Array;
import app.resources.StringIds;
import com.mivitra.android.andcliplib.fragments.ListDialogFragment;

class EditHistoryConvertListener
        implements
            OnClickListener {
    final EditHistoryDialog dialog;

    EditHistoryConvertListener(EditHistoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        ListDialogFragment.ListDialogBuilder cdBuilder =
            new ListDialogFragment.ListDialogBuilder(1);
        cdBuilder.setTitleResource(StringIds.title_convert);
        cdBuilder.setItemResource(Array.items_convert);
        cdBuilder.build()
                .show(dialog.getFragmentManager(), "convert_dialog");
    }
}
