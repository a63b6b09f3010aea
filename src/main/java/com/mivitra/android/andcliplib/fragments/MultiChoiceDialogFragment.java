/*
 * Shows a non-cancelable dialog of checkboxes with up to three buttons, configured through
 * arguments that MultiChoiceDialogBuilder.build writes. onCreateDialog loads the initial states
 * from check_state into checkedItems and hands that array to the AlertDialog, and each toggle
 * writes into it. Only the positive button reports back. It passes the array, the request code and
 * params to a listener found the same way ListDialogFragment finds one: target fragment first,
 * then activity.
 */
package com.mivitra.android.andcliplib.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * DialogFragmentにより、アラートダイアログを表示するクラス
 */

public class MultiChoiceDialogFragment
		extends DialogFragment
		implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnClickListener
	{
		public interface MultiChoiceListener
			{
				void onMultiChoiceResult(Dialog dialog, int requestCode, Bundle params, boolean[] checkedItems);
			}

		/**
		 * Live check states indexed by item position. Toggles write to checkedItems[which]
		 * directly, so it needs at least as many entries as there are items.
		 */
		private boolean[] checkedItems;

		@Override
		public void onClick(DialogInterface dialog, int which)
			{
				// Negative and neutral clicks produce no callback; the dialog still closes, as
				// AlertDialog buttons do.
				switch (which)
					{
						case Dialog.BUTTON_POSITIVE:
							{
								MultiChoiceListener listener = null;
								int requestCode = this.getTargetRequestCode();

								if (getTargetFragment() instanceof MultiChoiceListener)
									{
										listener = (MultiChoiceListener)getTargetFragment();
									}
								else if (getActivity() instanceof MultiChoiceListener)
									{
										listener = (MultiChoiceListener)getActivity();
									}

								if (listener != null)
									{
										listener.onMultiChoiceResult(this.getDialog(), requestCode, getArguments().getBundle("params"), checkedItems);
									}
								break;
							}
					}
			}

		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked)
			{
				checkedItems[which] = isChecked;
			}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
			{
				Bundle arguments = getArguments();
				checkedItems = arguments.getBooleanArray("check_state");

				Activity activity = getActivity();
				// setCancelable(false) stops back presses and outside taps from dismissing it, so
				// the user has to press a button.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity).setCancelable(false);

				// A resource id wins over its string for the title, the message and each button,
				// and -1 means no resource. Title, message and positive button fall back to their
				// string even when it is null. The negative and neutral buttons are added only
				// when a string is present.
				if (arguments.getInt("title_resource") != -1)
					{
						alertDialogBuilder.setTitle(arguments.getInt("title_resource"));
					}
				else
					{
						alertDialogBuilder.setTitle(arguments.getString("title"));
					}

				if (arguments.getInt("message_resource") != -1)
					{
						alertDialogBuilder.setMessage(arguments.getInt("message_resource"));
					}
				else
					{
						alertDialogBuilder.setMessage(arguments.getString("message"));
					}

				if (arguments.getInt("positive_button_resouce") != -1)
					{
						alertDialogBuilder.setPositiveButton(arguments.getInt("positive_button_resouce"), this);
					}
				else
					{
						alertDialogBuilder.setPositiveButton(arguments.getString("positive_button"), this);
					}

				if (arguments.getInt("negative_button_resouce") != -1)
					{
						alertDialogBuilder.setNegativeButton(arguments.getInt("negative_button_resouce"), this);
					}
				else if (arguments.getString("negative_button") != null)
					{
						alertDialogBuilder.setNegativeButton(arguments.getString("negative_button"), this);
					}

				if (arguments.getInt("neutral_button_resouce") != -1)
					{
						alertDialogBuilder.setNeutralButton(arguments.getInt("neutral_button_resouce"), this);
					}
				else if (arguments.getString("neutral_button") != null)
					{
						alertDialogBuilder.setNeutralButton(arguments.getString("neutral_button"), this);
					}

				CharSequence[] items = arguments.getCharSequenceArray("items");
				if (items != null)
					{
						alertDialogBuilder.setMultiChoiceItems(items, checkedItems, this);
					}
				else
					{
						alertDialogBuilder.setMultiChoiceItems(arguments.getInt("item_resource"), checkedItems, this);
					}

				return(alertDialogBuilder.create());
			}

		@Override
		public void onDestroy()
			{
				super.onDestroy();

				// Cleared on destroy; onCreateDialog sets it again from the arguments.
				checkedItems = null;
			}

		public static class MultiChoiceDialogBuilder
			{
				private int requestCode = 0;

				private String title = null;
				private String message = null;
				private String negativeButton = null;
				private String positiveButton = null;
				private String neutralButton = null;

				/**
				 * -1 marks each of these resources as unset, matching the tests in onCreateDialog.
				 */
				private int titleResource = -1;
				private int messageResource = -1;
				private int positiveButtonResource = -1;
				private int negativeButtonResource = -1;
				private int neutralButtonResource = -1;
				private int itemResource;

				private CharSequence[] items = null;
				private Fragment targetFragment = null;
				private Bundle params = null;
				private boolean[] checkedStates;

				public MultiChoiceDialogBuilder(int requestCode)
					{
						this.requestCode = requestCode;
					}

				public MultiChoiceDialogBuilder setNegativeButton(String negativeButton)
					{
						this.negativeButton = negativeButton;

						return(this);
					}

				public MultiChoiceDialogBuilder setCheckedItems(boolean[] checkedStates)
					{
						this.checkedStates = checkedStates;

						return(this);
					}

				public MultiChoiceDialogBuilder setItemResource(int itemResource)
					{
						this.itemResource = itemResource;

						return(this);
					}

				/**
				 * Writes every field into the arguments under the keys onCreateDialog reads;
				 * checkedStates becomes the dialog's initial check array.
				 */
				public MultiChoiceDialogFragment build()
					{
						Bundle args = new Bundle();

						final MultiChoiceDialogFragment fragment = new MultiChoiceDialogFragment();

						args.putCharSequenceArray("items", items);
						args.putInt("item_resource", this.itemResource);
						args.putBooleanArray("check_state", this.checkedStates);
						args.putString("title", title);
						args.putString("message", message);
						args.putInt("title_resource", this.titleResource);
						args.putInt("message_resource", this.messageResource);
						args.putString("positive_button", this.positiveButton);
						args.putString("negative_button", this.negativeButton);
						args.putString("neutral_button", this.neutralButton);
						args.putInt("positive_button_resouce", this.positiveButtonResource);
						args.putInt("negative_button_resouce", this.negativeButtonResource);
						args.putInt("neutral_button_resouce", this.neutralButtonResource);
						args.putBundle("params", this.params);
						fragment.setArguments(args);
						fragment.setTargetFragment(this.targetFragment, requestCode);

						return(fragment);
					}

				public MultiChoiceDialogBuilder setPositiveButton(String positiveButton)
					{
						this.positiveButton = positiveButton;

						return(this);
					}

				public MultiChoiceDialogBuilder setTitle(String title)
					{
						this.title = title;

						return(this);
					}
			}
	}
