/*
 * Shows a cancelable list dialog whose settings travel in the fragment's arguments bundle, written
 * by ListDialogBuilder.build and read back in onCreateDialog. The index of a tapped item is
 * reported, together with the request code and the caller's params bundle. It goes to the target
 * fragment if that implements ListDialogListener, otherwise to the host activity if it does, and
 * otherwise to nobody.
 */
package com.mivitra.android.andcliplib.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * DialogFragmentにより、アラートダイアログを表示するクラス
 */

public class ListDialogFragment
		extends DialogFragment
		implements DialogInterface.OnClickListener
	{
		public interface ListDialogListener
			{
				void onChoiceResult(Dialog dialog, int requestCode, Bundle params, int which);
			}

		@Override
		public void onClick(DialogInterface dialog, int which)
			{
				ListDialogListener listener = null;
				int requestCode = this.getTargetRequestCode();

				// The target fragment takes precedence over the activity; if neither implements
				// the interface, the tap is dropped without a callback.
				if (getTargetFragment() instanceof ListDialogListener)
					{
						listener = (ListDialogListener)getTargetFragment();
					}
				else if (getActivity() instanceof ListDialogListener)
					{
						listener = (ListDialogListener)getActivity();
					}

				if (listener != null)
					{
						listener.onChoiceResult(this.getDialog(), requestCode, getArguments().getBundle("params"), which);
					}
			}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
			{
				Bundle arguments = getArguments();
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()).setCancelable(true);

				// -1 means no title resource. The string title is tried only in that case, and
				// with neither set the dialog has no title.
				if (arguments.getInt("title_resource") != -1)
					{
						alertDialogBuilder.setTitle(arguments.getInt("title_resource"));
					}
				else if (arguments.getString("title") != null)
					{
						alertDialogBuilder.setTitle(arguments.getString("title"));
					}

				CharSequence[] items = arguments.getCharSequenceArray("items");
				// An explicit items array takes precedence; otherwise item_resource names an array
				// resource, which is 0 if setItemResource was never called.
				if (items != null)
					{
						alertDialogBuilder.setItems(items, this);
					}
				else
					{
						alertDialogBuilder.setItems(arguments.getInt("item_resource"), this);
					}

				return(alertDialogBuilder.create());
			}

		public static class ListDialogBuilder
			{
				private String title = null;

				/**
				 * -1 marks no title resource and matches the check in onCreateDialog.
				 */
				private int titleResource = -1;
				private int itemResource;

				private int requestCode = 0;

				private CharSequence[] items = null;
				private Fragment targetFragment = null;
				private Bundle params = null;

				public ListDialogBuilder(int requestCode)
					{
						this.requestCode = requestCode;
					}

				public ListDialogBuilder(Fragment fragment, int requestCode)
					{
						this.targetFragment = fragment;
						this.requestCode = requestCode;
					}

				public ListDialogBuilder setItems(CharSequence[] items)
					{
						this.items = items;

						return(this);
					}

				public ListDialogBuilder setItemResource(int itemResource)
					{
						this.itemResource = itemResource;

						return(this);
					}

				public ListDialogBuilder setTitleResource(int titleResource)
					{
						this.titleResource = titleResource;

						return(this);
					}

				public ListDialogBuilder setParams(Bundle params)
					{
						this.params = params;

						return(this);
					}

				/**
				 * Packs every field into the arguments, null ones included, so onCreateDialog can
				 * test each. The request code travels through setTargetFragment and is read back
				 * with getTargetRequestCode.
				 */
				public ListDialogFragment build()
					{
						Bundle args = new Bundle();

						final ListDialogFragment fragment = new ListDialogFragment();

						args.putString("title", title);
						args.putInt("title_resource", this.titleResource);
						args.putCharSequenceArray("items", items);
						args.putInt("item_resource", this.itemResource);
						args.putBundle("params", this.params);
						fragment.setArguments(args);
						fragment.setTargetFragment(this.targetFragment, requestCode);

						return(fragment);
					}
			}
	}
