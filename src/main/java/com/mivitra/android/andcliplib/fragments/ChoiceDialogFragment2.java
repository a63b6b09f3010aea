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

public class ChoiceDialogFragment2
		extends DialogFragment
		implements DialogInterface.OnClickListener
	{
		public interface ChoiceListener
			{
				void onChoiceResult(Dialog dialog, int requestCode, Bundle params, int which);
			}

		@Override
		public void onClick(DialogInterface dialog, int which)
			{
				ChoiceListener listener = null;
				int requestCode = this.getTargetRequestCode();

				if (getTargetFragment() instanceof ChoiceListener)
					{
						listener = (ChoiceListener)getTargetFragment();
					}
				else if (getActivity() instanceof ChoiceListener)
					{
						listener = (ChoiceListener)getActivity();
					}

				if (listener != null)
					{
						listener.onChoiceResult(this.getDialog(), requestCode, getArguments().getBundle("params"), which);
					}
			}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
			{
				Dialog dialog = null;
				Bundle arguments = getArguments();
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()).setCancelable(true);

				if (arguments.getInt("title_resource") != -1)
					{
						alertDialogBuilder.setTitle(arguments.getInt("title_resource"));
					}
				else if (arguments.getString("title") != null)
					{
						alertDialogBuilder.setTitle(arguments.getString("title"));
					}

				CharSequence[] temp = arguments.getCharSequenceArray("items");
				if (temp != null)
					{
						alertDialogBuilder.setItems(temp, this);
					}
				else
					{
						alertDialogBuilder.setItems(arguments.getInt("item_resource"), this);
					}

				dialog = alertDialogBuilder.create();

				return(dialog);
			}

		public static class ChoiceDialogBuilder
			{
				private String title = null;

				private int titleResource = -1;
				private int itemResource;

				private int requestCode = 0;

				private CharSequence[] items = null;
				private Fragment targetFragment = null;
				private Bundle params = null;

				public ChoiceDialogBuilder(int requestCode)
					{
						this.requestCode = requestCode;
					}

				public ChoiceDialogBuilder(Fragment fragment, int requestCode)
					{
						this.targetFragment = fragment;
						this.requestCode = requestCode;
					}

				public ChoiceDialogBuilder setItems(CharSequence[] items)
					{
						this.items = items;

						return(this);
					}

				public ChoiceDialogBuilder setItemResource(int itemResource)
					{
						this.itemResource = itemResource;

						return(this);
					}

				public ChoiceDialogBuilder setTitleResource(int titleResource)
					{
						this.titleResource = titleResource;

						return(this);
					}

				public ChoiceDialogBuilder setParams(Bundle params)
					{
						this.params = params;

						return(this);
					}

				public ChoiceDialogFragment2 build()
					{
						Bundle args = new Bundle();

						final ChoiceDialogFragment2 fragment = new ChoiceDialogFragment2();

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
