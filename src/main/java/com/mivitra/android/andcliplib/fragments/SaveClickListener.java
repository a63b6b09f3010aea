/*
 * Handles a dialog's save button. It reads the selected folder, a PasswordRecord wrapped in the
 * spinner's ValueHolder, and the tag text. Then it closes the dialog and passes tag, folder and
 * the history items to the owner's sendHistory.
 */
package com.mivitra.android.andcliplib.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.mivitra.android.andcliplib.common.ValueHolder;
import com.mivitra.android.andcliplib.data.HistoryData;
import com.mivitra.android.andcliplib.data.PasswordRecord;

class SaveClickListener
		implements View.OnClickListener
	{
		final HistoryListFragment owner;

		final Spinner spinner;
		final Dialog dialog;
		final EditText tagText;
		final HistoryData[] dataArray;

		SaveClickListener(HistoryListFragment owner, Spinner spinner, Dialog dialog, EditText tagText, HistoryData[] dataArray)
			{
				this.owner = owner;
				this.spinner = spinner;
				this.dialog = dialog;
				this.tagText = tagText;
				this.dataArray = dataArray;
			}

		@Override
		public void onClick(View view)
			{
				// The spinner's items must be ValueHolders that wrap PasswordRecords, or these
				// casts throw ClassCastException.
				ValueHolder item = (ValueHolder)spinner.getSelectedItem();
				PasswordRecord folder = (PasswordRecord)item.getValue();
				// The widget values are read before dismiss, while the dialog is still showing.
				String tag = tagText.getText().toString();
				dialog.dismiss();

				owner.sendHistory(tag, folder, dataArray);
			}
	}
