/*
 * On a long press with no action mode active, opens the per-item action menu: a ListDialogFragment
 * aimed at the owner with request code 1, listing the labels enabled under key_func_history. Its
 * params carry the HistoryData and whether the row is the top one, and they return to the owner
 * through onChoiceResult.
 */
package com.mivitra.android.andcliplib.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.mivitra.android.andcliplib.data.HistoryData;

class HistoryItemLongClickListener
		implements AdapterView.OnItemLongClickListener
	{
		final HistoryListFragment owner;

		HistoryItemLongClickListener(HistoryListFragment owner)
			{
				this.owner = owner;
			}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (owner.getActionMode() == null)
					{
						boolean isFirstPosition = (position == 0);
						HistoryData data = (HistoryData)owner.listView.getItemAtPosition(position);

						CharSequence[] items = owner.getEnabledLabels("key_func_history");

						Bundle params = new Bundle();
						params.putSerializable("data", data);
						params.putBoolean("isfirst", isFirstPosition);

						final ListDialogFragment.ListDialogBuilder dialogBuilder = new ListDialogFragment.ListDialogBuilder(owner, 1);
						dialogBuilder.setParams(params);
						dialogBuilder.setItems(items);
						ListDialogFragment dialog = dialogBuilder.build();

						dialog.show(owner.getFragmentManager(), "long_press");
					}

				// Returning true consumes the long press in both cases, so the list does not also
				// handle it as a click.
				return true;
			}
	}
