/*
 * Closes the registration edit dialog on click and reports RESULT_CANCELED, so the caller gets no
 * edited entry back.
 */
package com.mivitra.android.andcliplib.activity;

import android.app.Activity;
import android.view.View;

class CancelDialogClickListener implements View.OnClickListener {

    final EditRegistDialog dialog;

    CancelDialogClickListener(EditRegistDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.setResult(Activity.RESULT_CANCELED);
        dialog.finish();
    }

}
