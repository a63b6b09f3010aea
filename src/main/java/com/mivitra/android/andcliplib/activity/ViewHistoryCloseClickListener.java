/*
 * Closes the history screen when its close button is clicked, without setting a result of its own.
 */
package com.mivitra.android.andcliplib.activity;

import android.view.View;

class ViewHistoryCloseClickListener implements View.OnClickListener {

    final ViewHistoryActivity activity;

    ViewHistoryCloseClickListener(ViewHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
