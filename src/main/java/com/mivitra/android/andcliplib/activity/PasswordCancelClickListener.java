/*
 * Closes the password screen on click without setting a result itself.
 */
package com.mivitra.android.andcliplib.activity;

import android.view.View;

class PasswordCancelClickListener implements View.OnClickListener {

    final PasswordActivity activity;

    PasswordCancelClickListener(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
