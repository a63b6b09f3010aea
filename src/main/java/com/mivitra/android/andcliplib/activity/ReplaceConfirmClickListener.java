/*
 * Reads the search text, the replacement text and the regex flag from the replace screen's views,
 * and returns them as extras with RESULT_OK.
 */
package com.mivitra.android.andcliplib.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.resources.Id;
import app.resources.StringIds;
import app.util.ToastUtil;

class ReplaceConfirmClickListener implements View.OnClickListener {

    final ReplaceActivity activity;

    ReplaceConfirmClickListener(ReplaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditText txtBefore = (EditText) activity.findViewById(Id.txtBefore);

        String before = txtBefore.getText().toString();
        // Only an empty search text is rejected; whitespace alone passes this check. An empty
        // replacement is allowed and is returned as an empty string.
        if (before.length() == 0) {
            ToastUtil.showToast(activity, StringIds.msg_err_input_empty,
                    Toast.LENGTH_LONG);
            return;
        }

        EditText txtAfter = (EditText) activity.findViewById(Id.txtAfter);

        CheckBox chkRegex = (CheckBox) activity.findViewById(Id.chkRegex);

        String after = txtAfter.getText().toString();
        // The views are looked up by id on each click, so the listener holds only the activity and
        // reads whatever the fields contain at that moment.
        boolean useRegex = chkRegex.isChecked();

        Intent intent = new Intent();
        intent.putExtra("EXTRA_BEFORE", before);
        intent.putExtra("EXTRA_AFTER", after);
        intent.putExtra("EXTRA_USE_REGEX", useRegex);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

}
