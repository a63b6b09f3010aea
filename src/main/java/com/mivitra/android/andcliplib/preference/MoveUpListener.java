/*
 * Click handler that asks the sort adapter to swap the item at its fixed row position with the one
 * above.
 */
package com.mivitra.android.andcliplib.preference;

import android.view.View;

class MoveUpListener implements View.OnClickListener {

	final SortPreference.SortAdapter adapter;
	final int position;

	MoveUpListener(SortPreference.SortAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.moveUp(position);
	}

}
