/*
 * Builds a single-choice alert dialog from arguments packed by ChoiceDialogBuilder and reports the
 * tapped index to a ChoiceListener. The builder stores title, message, items, checked index and a
 * params bundle as arguments, and sets the caller as target fragment with the request code.
 * onCreateDialog reads the arguments back; onClick passes request code, params and index to the
 * target fragment, or else the activity, and then dismisses.
 */
package com.mivitra.android.andcliplib.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class ChoiceDialogFragment extends DialogFragment
		implements DialogInterface.OnClickListener {
	
	public interface ChoiceListener {
		
		public void onDialogChoice(Dialog dlg, int requestCode, Bundle params, int result);
		
	}
	
	/**
	 * Collects dialog settings; -1 in a resource field means it is unset, and the matching string
	 * is used instead.
	 */
	public static class ChoiceDialogBuilder {
		
		private String title;
		private int titleResource;
		private String message;
		private int messageResource;
		private CharSequence[] items;
		private int itemResource;
		private int checkedItem;
		private Bundle params;
		
		private Fragment targetFragment;
		private int requestCode;
		
		public ChoiceDialogBuilder(Fragment caller, int requestCode) {
			this.title = null;
			this.titleResource = -1;
			this.message = null;
			this.messageResource = -1;
			this.checkedItem = 0;
			this.params = null;
			
			this.targetFragment = caller;
			this.requestCode = requestCode;
		}
		
		public ChoiceDialogBuilder setTitleResource(int resid) {
			this.titleResource = resid;
			return this;
		}
		
		public ChoiceDialogBuilder setCheckedItem(int item) {
			this.checkedItem = item;
			return this;
		}
		
		public ChoiceDialogBuilder setParams(Bundle params) {
			this.params = params;
			return this;
		}
		
		public ChoiceDialogBuilder setItems(CharSequence[] items) {
			this.items = items;
			return this;
		}
		
		/**
		 * Every setting goes into the arguments bundle, so the dialog can be rebuilt from it when
		 * the fragment is recreated.
		 */
		public ChoiceDialogFragment build() {
			Bundle args = new Bundle();
			ChoiceDialogFragment dlg = new ChoiceDialogFragment();
			args.putString("title", title);
			args.putInt("title_resource", titleResource);
			args.putString("message", message);
			args.putInt("message_resource", messageResource);
			args.putCharSequenceArray("items", items);
			args.putInt("item_resource", itemResource);
			args.putInt("checked", checkedItem);
			args.putBundle("params", params);
			dlg.setArguments(args);
			dlg.setTargetFragment(targetFragment, requestCode);
			return dlg;
		}
		
	}

	public ChoiceDialogFragment() {
		super();
	}
	
	@Override
	public void onClick(DialogInterface dlg, int which) {
		// The target fragment is preferred over the activity; if neither is a ChoiceListener, the
		// choice is dropped but the dialog still closes.
		int request = getTargetRequestCode();
		ChoiceListener listener = null;
		if (getTargetFragment() instanceof ChoiceListener) {
			listener = (ChoiceListener) getTargetFragment();
		} else if (getActivity() instanceof ChoiceListener) {
			listener = (ChoiceListener) getActivity();
		}
		if (listener != null) {
			listener.onDialogChoice(getDialog(), request, getArguments().getBundle("params"), which);
		}
		dismiss();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Defaults to 0, so the first row is preselected unless setCheckedItem set another index.
		int checkedItem = args.getInt("checked");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setCancelable(false);
		// A title resource other than -1 wins over the title string, and with neither no title is
		// set; the message follows the same rule.
		if (args.getInt("title_resource") != -1) {
			builder.setTitle(args.getInt("title_resource"));
		} else if (args.getString("title") != null) {
			builder.setTitle(args.getString("title"));
		}
		if (args.getInt("message_resource") != -1) {
			builder.setMessage(args.getInt("message_resource"));
		} else if (args.getString("message") != null) {
			builder.setMessage(args.getString("message"));
		}
		// An items array takes precedence; without one, item_resource is read as an array resource
		// id.
		CharSequence[] items = args.getCharSequenceArray("items");
		if (items != null) {
			builder.setSingleChoiceItems(items, checkedItem, this);
		} else {
			builder.setSingleChoiceItems(args.getInt("item_resource"), checkedItem, this);
		}
		
		return builder.create();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
