/*
 * Closes the replace screen on click and reports RESULT_CANCELED, so the caller receives none of
 * the before, after or regex extras.
 */
package com.mivitra.android.andcliplib.activity;

import android.app.Activity;
import android.view.View;

class ReplaceCancelClickListener implements View.OnClickListener {

    final ReplaceActivity activity;

    ReplaceCancelClickListener(ReplaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

}
