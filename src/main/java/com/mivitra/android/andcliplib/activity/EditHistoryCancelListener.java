/*
 * Cancel handler for EditHistoryDialog that closes it without setting a result, so the caller
 * receives the default RESULT_CANCELED.
 */
package com.mivitra.android.andcliplib.activity;

import android.view.View;
import android.view.View.OnClickListener;

class EditHistoryCancelListener
        implements
            OnClickListener {
    final EditHistoryDialog dialog;

    EditHistoryCancelListener(EditHistoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.finish();
    }
}
