/*
 * On click, copies the stored entry's value and tag into the dialog's two input fields and
 * overwrites whatever was typed there; the entry itself is not changed.
 */
package com.mivitra.android.andcliplib.activity;

import android.view.View;
import android.widget.EditText;

import com.mivitra.android.andcliplib.data.PasswordEntry;

class FillRegistrationClickListener implements View.OnClickListener {

    final EditRegistDialog dialog;
    final EditText valueInput;
    final PasswordEntry item;
    final EditText tagInput;

    FillRegistrationClickListener(EditRegistDialog dialog, EditText valueInput,
            PasswordEntry item, EditText tagInput) {

        this.dialog = dialog;
        this.valueInput = valueInput;
        this.item = item;
        this.tagInput = tagInput;
    }

    @Override
    public void onClick(View v) {
        valueInput.setText(item.getValue());
        tagInput.setText(item.getTag());
    }

}
