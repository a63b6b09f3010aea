/*
 * Copies the display title of a tapped contact row through the owning ContactsFragment, reading
 * the item from that fragment's listView at the tapped position.
 */
package com.mivitra.android.andcliplib.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.mivitra.android.andcliplib.data.SortableItem;

class ContactClickListener implements AdapterView.OnItemClickListener {
	
	final ContactsFragment fragment;
	ContactClickListener(final ContactsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		SortableItem item = (SortableItem)fragment.listView.getItemAtPosition(position);
		fragment.copyText(item.getDisplayTitle());
	}
	
}
