/*
 * Reacts to a group spinner selection by storing the group's ID on ContactsFragment and restarting
 * contact loader 0 so the list reloads for that group.
 */
package com.mivitra.android.andcliplib.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.mivitra.android.andcliplib.data.DefaultListEntry;

class GroupSelectedListener implements AdapterView.OnItemSelectedListener {
	
	final ContactsFragment fragment;
	GroupSelectedListener(final ContactsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
			final long id) {
		DefaultListEntry entry = (DefaultListEntry)fragment.groupSpinner.getItemAtPosition(position);
		fragment.groupId = entry.getId();
		
		// The callbacks are recreated when null because ContactsFragment.onDestroy clears them.
		if (fragment.contactsLoaderCallbacks == null) {
			fragment.contactsLoaderCallbacks = new ContactsFragment.ContactLoaderCallbacks(fragment);
		}
		
		fragment.getLoaderManager().restartLoader(0, null, fragment.contactsLoaderCallbacks);
	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
		 // 特に処理なし
	}
	
}
