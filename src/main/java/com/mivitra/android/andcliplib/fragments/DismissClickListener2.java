package com.mivitra.android.andcliplib.fragments;

import android.app.Dialog;
import android.view.View;

class DismissClickListener2
		implements View.OnClickListener
	{
		final HistoryListFragment owner;
		final Dialog fileListDialog;

		DismissClickListener2(HistoryListFragment owner, Dialog fileListDialog)
			{
				this.owner = owner;
				this.fileListDialog = fileListDialog;
			}

		@Override
		public void onClick(View view)
			{
				fileListDialog.dismiss();
			}
	}
