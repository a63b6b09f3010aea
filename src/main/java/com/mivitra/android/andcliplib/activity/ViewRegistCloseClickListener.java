/*
 * Closes the registration view screen when its close button is clicked, without setting a result
 * of its own.
 */
package com.mivitra.android.andcliplib.activity;

import android.view.View;

class ViewRegistCloseClickListener implements View.OnClickListener {

    final ViewRegistActivity activity;

    ViewRegistCloseClickListener(ViewRegistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
