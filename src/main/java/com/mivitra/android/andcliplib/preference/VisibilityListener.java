/*
 * Writes a checkbox's checked state into the bound ListEntry as its visibility flag; the
 * CheckBoxAdapter field is not read in this class.
 */
package com.mivitra.android.andcliplib.preference;

import android.widget.CompoundButton;

import com.mivitra.android.andcliplib.data.ListEntry;

class VisibilityListener implements CompoundButton.OnCheckedChangeListener {

	final ListCheckBoxPreference.CheckBoxAdapter adapter;
	final ListEntry item;

	VisibilityListener(ListCheckBoxPreference.CheckBoxAdapter adapter, ListEntry item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		item.setVisible(isChecked);
	}
}
