/*
 * Cancel handler for CreateRegistItemDialog that closes it without setting a result, so the caller
 * receives the default RESULT_CANCELED.
 */
package com.mivitra.android.andcliplib.activity;

import android.view.View;
import android.view.View.OnClickListener;

class CreateRegistCancelListener
        implements
            OnClickListener {
    final CreateRegistItemDialog dialog;

    CreateRegistCancelListener(CreateRegistItemDialog argDialog) {
        dialog = argDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.finish();
    }
}
