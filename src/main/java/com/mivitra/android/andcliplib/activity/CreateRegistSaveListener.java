/*
 * Save handler for CreateRegistItemDialog that either returns the typed entry to the launching
 * activity or keeps the dialog open with an error toast.
 */
package com.mivitra.android.andcliplib.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import app.resources.StringIds;
import app.util.AppUtil;
import app.util.ToastUtil;
import com.mivitra.android.andcliplib.data.RegistDataforCreateParcelable;

class CreateRegistSaveListener
        implements
            OnClickListener {
    final CreateRegistItemDialog dialog;
    final EditText               valueInput, summaryInput;

    CreateRegistSaveListener(CreateRegistItemDialog argDialog, EditText argValue,
            EditText argSummary) {
        dialog = argDialog;
        valueInput = argValue;
        summaryInput = argSummary;
    }

    @Override
    public void onClick(View view) {
        // The fields are read at click time, not when the listener is built, so the result carries
        // what the user typed last.
        String value = valueInput.getText().toString();
        // A blank value is rejected and the dialog stays open; the summary has no such check and
        // may be empty.
        if (!AppUtil.isBlank(value)) {
            Intent intent = new Intent();
            RegistDataforCreateParcelable data = new RegistDataforCreateParcelable(
                    value, summaryInput.getText().toString());
            intent.putExtra("INTENT_REGIST_DATA", data);
            // setResult has to come before finish for the caller to receive RESULT_OK and the
            // INTENT_REGIST_DATA extra.
            dialog.setResult(Activity.RESULT_OK, intent);
            dialog.finish();
        } else {
            ToastUtil.showToast(dialog, StringIds.msg_err_input_empty, Toast.LENGTH_LONG);
        }
    }
}
