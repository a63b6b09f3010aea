/*
 * Opens an options list dialog for a long-pressed contact, passing the item in a params Bundle
 * under "data" with request code 1, which ContactsFragment.onChoiceResult reads back to run the
 * chosen action.
 */
package com.mivitra.android.andcliplib.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.mivitra.android.andcliplib.data.SortableItem;

class ContactLongClickListener implements AdapterView.OnItemLongClickListener {
	
	final ContactsFragment fragment;
	ContactLongClickListener(final ContactsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		SortableItem item = (SortableItem)fragment.listView.getItemAtPosition(position);
		
		// オプション用ダイアログ
		Bundle params = new Bundle();
		params.putSerializable("data", item);

		CharSequence[] items = fragment.getEnabledLabels("key_func_contacts");
		ListDialogFragment.ListDialogBuilder builder = new ListDialogFragment.ListDialogBuilder(fragment,
				1);
		builder.setItems(items);
		builder.setParams(params);
		ListDialogFragment dialog = builder.build();

		dialog.show(fragment.getFragmentManager(), "longpress");
		// Returning true consumes the long press so the regular item click listener does not also
		// fire.
		return true;
	}
	
}
