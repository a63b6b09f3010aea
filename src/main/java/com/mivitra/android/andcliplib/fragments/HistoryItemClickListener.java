/*
 * Handles taps on a HistoryListFragment's history list. With no action mode active, a tap copies
 * the item's content text. During an action mode, it updates the subtitle with the number of
 * checked rows.
 */
package com.mivitra.android.andcliplib.fragments;

import android.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;

import com.mivitra.android.andcliplib.data.HistoryData;

import app.resources.Plurals;

class HistoryItemClickListener
		implements AdapterView.OnItemClickListener
	{
		final HistoryListFragment owner;

		HistoryItemClickListener(HistoryListFragment owner)
			{
				this.owner = owner;
			}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (owner.getActionMode() == null)
					{
						HistoryData data = (HistoryData)owner.listView.getItemAtPosition(position);
						owner.copyText(data.getContentText());
					}
				else
					{
						ActionMode actionMode = owner.getActionMode();

						int checkedItems = owner.listView.getCheckedItemCount();

						String subTitle = null;
						// No checked rows clears the subtitle. Otherwise the count is formatted
						// into the plural string chosen for it, so 3 selects the form for three
						// and fills in 3.
						if (checkedItems == 0)
							{
								subTitle = null;
							}
						else
							{
								subTitle = String.format(owner.getContext().getResources().getQuantityString(Plurals.title_action_multiselect, checkedItems), checkedItems);
							}

						actionMode.setSubtitle(subTitle);
						// Redraws the visible rows so their appearance follows the current check
						// state.
						owner.listView.invalidateViews();
					}
			}
	}
