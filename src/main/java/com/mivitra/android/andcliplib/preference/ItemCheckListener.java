/*
 * Copies a row checkbox's checked state into its bound Selectable item, so the item list itself
 * records which entries are enabled; the adapter field is not read in this class.
 */
package com.mivitra.android.andcliplib.preference;

import android.widget.CompoundButton;

import com.mivitra.android.andcliplib.data.Selectable;

class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {

	final SortPreference.SortAdapter adapter;
	final Selectable item;

	ItemCheckListener(SortPreference.SortAdapter adapter, Selectable item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		item.setSelected(isChecked);
	}
}
