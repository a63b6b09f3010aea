package com.mivitra.android.andcliplib.activity;

import android.view.View;
import android.view.View.OnClickListener;

import app.resources.Array;
import app.resources.StringIds;
import com.mivitra.android.andcliplib.fragments.ChoiceDialogFragment2;

class EditHistoryConvertListener
        implements
            OnClickListener {
    final EditHistoryDialog dialog;

    EditHistoryConvertListener(EditHistoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        ChoiceDialogFragment2.ChoiceDialogBuilder cdBuilder =
            new ChoiceDialogFragment2.ChoiceDialogBuilder(1);
        cdBuilder.setTitleResource(StringIds.title_convert);
        cdBuilder.setItemResource(Array.items_convert);
        cdBuilder.build()
                .show(dialog.getFragmentManager(), "convert_dialog");
    }
}
