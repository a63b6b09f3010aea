/*
 * Dismisses the dialog it was built with when the clicked view fires, and does nothing else.
 */
package com.mivitra.android.andcliplib.fragments;

import android.app.Dialog;
import android.view.View;

class RegistHistoryCancelClickListener
		implements View.OnClickListener
	{
		final HistoryListFragment owner;
		final Dialog dialog;

		RegistHistoryCancelClickListener(HistoryListFragment owner, Dialog dialog)
			{
				this.owner = owner;
				this.dialog = dialog;
			}

		@Override
		public void onClick(View view)
			{
				dialog.dismiss();
			}
	}
