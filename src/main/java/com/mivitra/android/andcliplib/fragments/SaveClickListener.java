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
		final Dialog fileListDialog;
		final EditText fileNameEditText;
		final HistoryData[] dataArray;

		SaveClickListener(HistoryListFragment owner, Spinner spinner, Dialog fileListDialog, EditText fileNameEditText, HistoryData[] dataArray)
			{
				this.owner = owner;
				this.spinner = spinner;
				this.fileListDialog = fileListDialog;
				this.fileNameEditText = fileNameEditText;
				this.dataArray = dataArray;
			}

		@Override
		public void onClick(View view)
			{
				ValueHolder item = (ValueHolder)spinner.getSelectedItem();
				PasswordRecord record = (PasswordRecord)item.getValue();
				String fileName = fileNameEditText.getText().toString();
				fileListDialog.dismiss();

				owner.sendHistory(fileName, record, dataArray);
			}
	}
