/*
 * Dismisses the dialog it was given when the view it is attached to is clicked, for use as a
 * view's click listener.
 */
package com.mivitra.android.andcliplib.fragments;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

class DismissClickListener implements OnClickListener {
	final RegistrationFragment fragment;
	final Dialog dialog;
	
	DismissClickListener(RegistrationFragment fragment, Dialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
	
}
