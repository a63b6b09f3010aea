/*
 * Turns a release of the Enter key in the password field into a click on the confirm button, so a
 * keyboard submit runs the same check as a tap.
 */
package com.mivitra.android.andcliplib.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

class EnterKeyListener implements View.OnKeyListener {

    final PasswordActivity activity;
    final Button confirmButton;

    EnterKeyListener(PasswordActivity activity, Button confirmButton) {
        this.activity = activity;
        this.confirmButton = confirmButton;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Only ACTION_UP is consumed. The matching ACTION_DOWN returns false and goes on to the
        // view's default handling, so one key press clicks once.
        if ((event.getAction() == KeyEvent.ACTION_UP)
                && (keyCode == KeyEvent.KEYCODE_ENTER)) {

            confirmButton.performClick();
            return true;
        }

        return false;
    }

}
