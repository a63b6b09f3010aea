/*
 * Validates the typed value, writes the value and tag into the entry it was given, and returns
 * that entry wrapped in a RegistrationItemParcelable with RESULT_OK.
 */
package com.mivitra.android.andcliplib.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.resources.StringIds;
import app.util.AppUtil;
import app.util.ToastUtil;

import com.mivitra.android.andcliplib.data.PasswordEntry;
import com.mivitra.android.andcliplib.data.RegistrationItemParcelable;

class SaveRegistrationClickListener implements View.OnClickListener {

    final EditRegistDialog dialog;
    final EditText valueInput;
    final PasswordEntry item;
    final EditText tagInput;

    SaveRegistrationClickListener(EditRegistDialog dialog, EditText valueInput,
            PasswordEntry item, EditText tagInput) {

        this.dialog = dialog;
        this.valueInput = valueInput;
        this.item = item;
        this.tagInput = tagInput;
    }

    @Override
    public void onClick(View v) {
        String value = valueInput.getText().toString();

        // A blank value is rejected with a toast and the entry is left untouched. The tag may be
        // empty.
        if (AppUtil.isBlank(value)) {
            ToastUtil.showToast(dialog, StringIds.msg_err_input_empty,
                    Toast.LENGTH_LONG);
            return;
        }

        // The entry passed in is changed in place, so any other code holding the same object sees
        // the new value and tag even if the dialog's result is never read.
        item.setValue(value);
        item.setTag(tagInput.getText().toString());

        Intent intent = new Intent();
        intent.putExtra("INTENT_IREGISTRATION_ITEM", new RegistrationItemParcelable(item));
        dialog.setResult(Activity.RESULT_OK, intent);
        dialog.finish();
    }

}
