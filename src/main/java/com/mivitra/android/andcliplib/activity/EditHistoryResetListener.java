/*
 * Reset handler for EditHistoryDialog that puts the entry's content text back into the edit field,
 * dropping unsaved edits.
 */
package com.mivitra.android.andcliplib.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.mivitra.android.andcliplib.data.HistoryData;

class EditHistoryResetListener
        implements
            OnClickListener {
    final EditHistoryDialog dialog;
    final EditText          textInput;
    final HistoryData       historyData;

    EditHistoryResetListener(EditHistoryDialog dialog, EditText textInput,
            HistoryData historyData) {
        this.dialog = dialog;
        this.textInput = textInput;
        this.historyData = historyData;
    }

    @Override
    public void onClick(View view) {
        // Reads the HistoryData shared with EditHistorySaveListener; until a save overwrites it,
        // it still holds the text the dialog opened with.
        textInput.setText(historyData.getContentText());
    }
}
