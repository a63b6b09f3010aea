/*
 * Save handler for EditHistoryDialog that returns the edited history entry, together with the
 * caller's isFirst flag, to the launching activity.
 */
package com.mivitra.android.andcliplib.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.mivitra.android.andcliplib.data.HistoryData;
import com.mivitra.android.andcliplib.data.HistoryDataParcelable;

class EditHistorySaveListener
        implements
            OnClickListener {
    final EditHistoryDialog dialog;
    final HistoryData       historyData;
    final EditText          textInput;
    final boolean           isFirst;

    EditHistorySaveListener(EditHistoryDialog dialog, HistoryData historyData,
            EditText textInput, boolean isFirst) {
        this.dialog = dialog;
        this.historyData = historyData;
        this.textInput = textInput;
        this.isFirst = isFirst;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // Only the content text of the shared entry is changed before it is wrapped; empty text is
        // accepted as is.
        historyData.setContentText(textInput.getText().toString());
        HistoryDataParcelable data = new HistoryDataParcelable(historyData);
        intent.putExtra("INTENT_HISTORY_DATA", data);
        // isFirst is returned exactly as EditHistoryDialog received it in INTENT_IS_FIRST.
        intent.putExtra("INTENT_IS_FIRST", isFirst);
        // setResult must come before finish for the caller to receive RESULT_OK and the extras.
        dialog.setResult(Activity.RESULT_OK, intent);
        dialog.finish();
    }
}
