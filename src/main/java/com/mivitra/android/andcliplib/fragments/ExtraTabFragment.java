/*
 * Shows three rows of buttons, for date-time, date and time, and each row can copy the current
 * moment as text, queue it through ItemActions.reserve, or change the pattern it uses. Patterns
 * are stored in preferences under key_copy_datetime, key_copy_date and key_copy_time, and a
 * built-in default applies when a key is unset. A format button opens a single-choice dialog with
 * request code 1. Picking the entry that equals the format_custom string opens a text-input dialog
 * with request code 2, and its text is tested by formatting the shared currentTime before it is
 * saved. Both dialogs carry the mode (1 date-time, 2 date, 3 time) in their params bundle, so the
 * callbacks know which preference key to write.
 */
package com.mivitra.android.andcliplib.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import app.resources.Array;
import app.resources.Bool;
import app.resources.Id;
import app.resources.Layout;
import app.resources.StringIds;
import app.util.ToastUtil;

import com.mivitra.android.andcliplib.common.ItemActions;

import java.text.MessageFormat;
import java.util.Calendar;

public class ExtraTabFragment
		extends BaseFragment
		implements View.OnClickListener, InputDialogFragment.InputDialogListener, ChoiceDialogFragment.ChoiceListener
	{
		/**
		 * The moment that copy, reserve and pattern checks format; onClick replaces it on every
		 * click, so copied text shows the time of that click.
		 */
		private Calendar currentTime = Calendar.getInstance();

		/**
		 * Opens the single-choice dialog for one mode with the saved pattern pre-checked; the
		 * target is this fragment, so the pick arrives in onDialogChoice.
		 */
		private void showChoiceFormatDialog(int mode, String currentFormat)
			{
				CharSequence[] items = getChoices(mode);

				// The default check falls on the last entry, because the loop compares only the
				// entries before it. A pattern found nowhere among them, such as a custom one,
				// therefore checks the last entry: with three entries and no match, index stays 2.
				int index = items.length - 1;
				for (int i = 0; i < items.length - 1; i++)
					{
						if (items[i].equals(currentFormat))
							{
								index = i;
								break;
							}
					}

				Bundle params = new Bundle();
				// The callback rebuilds the item list from mode and needs current to prefill the
				// custom input dialog.
				params.putInt("mode", mode);
				params.putString("current", currentFormat);

				final ChoiceDialogFragment.ChoiceDialogBuilder dialogBuilder = new ChoiceDialogFragment.ChoiceDialogBuilder(this, 1);
				dialogBuilder.setParams(params);
				dialogBuilder.setTitleResource(StringIds.btn_choice_format);
				dialogBuilder.setItems(items);
				dialogBuilder.setCheckedItem(index);
				ChoiceDialogFragment dialog = dialogBuilder.build();

				dialog.show(getFragmentManager(), "choice_format");
			}

		/**
		 * Maps mode 1, 2 and 3 to the date-time, date and time pattern arrays; any other mode
		 * returns null. onDialogChoice calls it again, so the index returned by the dialog refers
		 * to the same array.
		 */
		private CharSequence[] getChoices(int mode)
			{
				CharSequence[] items = null;

				switch (mode)
					{
						case 1:
							items = getContext().getResources().getStringArray(Array.extra_copy_datetime);
							break;

						case 2:
							items = getContext().getResources().getStringArray(Array.extra_copy_date);
							break;

						case 3:
							items = getContext().getResources().getStringArray(Array.extra_copy_time);
							break;
					}

				return items;
			}

		/**
		 * Opens the free-text pattern dialog prefilled with the current pattern; its result
		 * reaches onInput with request code 2.
		 */
		private void showCustomFormatDialog(int mode, String current)
			{
				Bundle params = new Bundle();
				params.putInt("mode", mode);

				final InputDialogFragment.InputDialogBuilder dialogBuilder = new InputDialogFragment.InputDialogBuilder(this, 2);
				dialogBuilder.setParams(params);
				dialogBuilder.setTitleResource(StringIds.btn_choice_format);
				dialogBuilder.setDefaultText(current);
				dialogBuilder.setPositiveButtonResource(android.R.string.ok);
				dialogBuilder.setNegativeButtonResource(android.R.string.cancel);

				// The neutral help button is added only when the external_link boolean resource is
				// true; onInput opens format_help_url when it is pressed.
				boolean isPaid = getResources().getBoolean(Bool.external_link);
				if (isPaid)
					{
						dialogBuilder.setNeutralButtonResource(StringIds.btn_help);
					}

				InputDialogFragment dialog = dialogBuilder.build();

				dialog.show(getFragmentManager(), "custom_format");
			}

		/**
		 * Returns true only when the pattern is non-empty and formats currentTime without
		 * throwing. Each failure shows a toast, either the empty-input message or the exception
		 * text, and returns false.
		 */
		private boolean isValidFormat(String format)
			{
				boolean result = false;

				try
					{
						if (format == null
								|| format.length() == 0)
							{
								ToastUtil.showToast(getContext(), StringIds.msg_err_input_empty, Toast.LENGTH_LONG);
								return false;
							}

						// formatting throws if the pattern is invalid
						String pattern = String.format("{0,date,%s}", format);
						// The pattern is wrapped as a MessageFormat date element, so yyyy-MM-dd
						// becomes {0,date,yyyy-MM-dd}, the same path copyFormattedDate takes; the
						// formatted result is discarded.
						String.format("%s", new MessageFormat(pattern).format(new Object[] { currentTime.getTime() }));

						result = true;
					}
				catch (Exception e)
					{
						ToastUtil.showToast(getContext(), e.getMessage(), Toast.LENGTH_LONG);
					}

				return(result);
			}

		/**
		 * Formats currentTime with the pattern the same way isValidFormat tests it and hands the
		 * text to copyText; the pattern is not rechecked here.
		 */
		private void copyFormattedDate(String format)
			{
				String pattern = String.format("{0,date,%s}", format);
				String text = String.format("%s", new MessageFormat(pattern).format(new Object[] { currentTime.getTime() }));
				copyText(text);
			}

		/**
		 * Formats the same way as copyFormattedDate, but passes the text and the pro-version flag
		 * to ItemActions.reserve instead of copying it.
		 */
		private void reserveFormattedDate(String format)
			{
				String pattern = String.format("{0,date,%s}", format);
				String text = String.format("%s", new MessageFormat(pattern).format(new Object[] { currentTime.getTime() }));
				ItemActions.reserve(getContext(), text, isProVersion());
			}

		/**
		 * Handles the custom pattern dialog (request code 2). OK saves the text under the mode's
		 * preference key only if isValidFormat accepts it, so an invalid entry keeps the old
		 * pattern and shows a toast. The neutral button opens the help link instead.
		 */
		@Override
		public void onInput(Dialog dialog, int requestCode, Bundle params, int which, String data)
			{
				switch (requestCode)
					{
						case 2:
							{
								if (which == DialogInterface.BUTTON_POSITIVE)
									{
										int mode = params.getInt("mode");

										// check input
										if (isValidFormat(data))
											{
												switch (mode)
													{
														case 1:
															getPreferences().putString("key_copy_datetime", data);
															break;

														case 2:
															getPreferences().putString("key_copy_date", data);
															break;

														case 3:
															getPreferences().putString("key_copy_time", data);
															break;
													}
											}
									}
								else if (which == DialogInterface.BUTTON_NEUTRAL)
									{
										try
											{
												// A failure to parse the link or start the activity,
												// such as no app handling ACTION_VIEW, is shown as a
												// toast instead of propagating.
												Uri address = Uri.parse(getString(StringIds.format_help_url));
												Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);
												getContext().startActivity(openlinkIntent);
											}
										catch (Exception e)
											{
												ToastUtil.showToast(getContext(), e.getMessage(), Toast.LENGTH_LONG);
											}
									}
								break;
							}
					}
			}

		/**
		 * Handles the pattern list (request code 1), where which indexes the array rebuilt by
		 * getChoices for the same mode. The entry equal to the format_custom string opens the
		 * input dialog with the stored current pattern. Any other entry is saved directly, without
		 * validation.
		 */
		@Override
		public void onDialogChoice(Dialog dialog, int requestCode, Bundle params, int which)
			{
				switch (requestCode)
					{
						case 1:
							{
								int mode = params.getInt("mode");
								String selectedFormat = getChoices(mode)[which].toString();

								if (selectedFormat.equals(getContext().getString(StringIds.format_custom)))
									{
										String currentFormat = params.getString("current");
										showCustomFormatDialog(mode, currentFormat);
									}
									else
									{
										switch (mode)
											{
												case 1:
													getPreferences().putString("key_copy_datetime", selectedFormat);
													break;

												case 2:
													getPreferences().putString("key_copy_date", selectedFormat);
													break;

												case 3:
													getPreferences().putString("key_copy_time", selectedFormat);
													break;
											}
									}
								break;
							}
					}
			}

		@Override
		public int getTabType()
			{
				return(5);
			}

		/**
		 * Wires all nine buttons to onClick. It needs the view inflated by onCreateView, and runs
		 * from onActivityCreated, which comes after it.
		 */
		@Override
		protected void prepareView()
			{
				super.prepareView();

				ViewGroup layout = (ViewGroup)getView();

				Button btnDateTimeCopy = (Button)layout.findViewById(Id.btnDateTimeCopy);
				Button btnDateTimeReserve = (Button)layout.findViewById(Id.btnDateTimeReserve);
				Button btnDateTimeFormat = (Button)layout.findViewById(Id.btnDateTimeFormat);

				Button btnDateCopy = (Button)layout.findViewById(Id.btnDateCopy);
				Button btnDateReserve = (Button)layout.findViewById(Id.btnDateReserve);
				Button btnDateFormat = (Button)layout.findViewById(Id.btnDateFormat);

				Button btnTimeCopy = (Button)layout.findViewById(Id.btnTimeCopy);
				Button btnTimeReserve = (Button)layout.findViewById(Id.btnTimeReserve);
				Button btnTimeFormat = (Button)layout.findViewById(Id.btnTimeFormat);

				btnDateTimeCopy.setOnClickListener(this);
				btnDateTimeReserve.setOnClickListener(this);
				btnDateTimeFormat.setOnClickListener(this);

				btnDateCopy.setOnClickListener(this);
				btnDateReserve.setOnClickListener(this);
				btnDateFormat.setOnClickListener(this);

				btnTimeCopy.setOnClickListener(this);
				btnTimeReserve.setOnClickListener(this);
				btnTimeFormat.setOnClickListener(this);
			}

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
			{
				super.onActivityCreated(savedInstanceState);
				prepareView();
			}

		/**
		 * Dispatches by button id. Each row reads its pattern from preferences with a default of
		 * yyyy-MM-dd HH:mm:ss, yyyy-MM-dd or HH:mm:ss. Copy and reserve format at once, while the
		 * format button opens the choice dialog for mode 1, 2 or 3. Any other id does nothing.
		 */
		@Override
		public void onClick(View view)
			{
				String defaultFormat = null;
				String currentFormat = null;
				int mode = 0;
				int id = view.getId();
				// A fresh Calendar per click, so copied text and later pattern checks use the time
				// of this click.
				currentTime = Calendar.getInstance();

				if (id == Id.btnDateTimeCopy)
					{
						defaultFormat = "yyyy-MM-dd HH:mm:ss";
						currentFormat = getPreferences().getString("key_copy_datetime", defaultFormat);
						copyFormattedDate(currentFormat);
					}
				else if (id == Id.btnDateTimeReserve)
					{
						defaultFormat = "yyyy-MM-dd HH:mm:ss";
						currentFormat = getPreferences().getString("key_copy_datetime", defaultFormat);
						reserveFormattedDate(currentFormat);
					}
				else if (id == Id.btnDateTimeFormat)
					{
						mode = 1;
						defaultFormat = "yyyy-MM-dd HH:mm:ss";
						currentFormat = getPreferences().getString("key_copy_datetime", defaultFormat);
						showChoiceFormatDialog(mode, currentFormat);
					}
				else if (id == Id.btnDateCopy)
					{
						defaultFormat = "yyyy-MM-dd";
						currentFormat = getPreferences().getString("key_copy_date", defaultFormat);
						copyFormattedDate(currentFormat);
					}
				else if (id == Id.btnDateReserve)
					{
						defaultFormat = "yyyy-MM-dd";
						currentFormat = getPreferences().getString("key_copy_date", defaultFormat);
						reserveFormattedDate(currentFormat);
					}
				else if (id == Id.btnDateFormat)
					{
						mode = 2;
						defaultFormat = "yyyy-MM-dd";
						currentFormat = getPreferences().getString("key_copy_date", defaultFormat);
						showChoiceFormatDialog(mode, currentFormat);
					}
				else if (id == Id.btnTimeCopy)
					{
						defaultFormat = "HH:mm:ss";
						currentFormat = getPreferences().getString("key_copy_time", defaultFormat);
						copyFormattedDate(currentFormat);
					}
				else if (id == Id.btnTimeReserve)
					{
						defaultFormat = "HH:mm:ss";
						currentFormat = getPreferences().getString("key_copy_time", defaultFormat);
						reserveFormattedDate(currentFormat);
					}
				else if (id == Id.btnTimeFormat)
					{
						mode = 3;
						defaultFormat = "HH:mm:ss";
						currentFormat = getPreferences().getString("key_copy_time", defaultFormat);
						showChoiceFormatDialog(mode, currentFormat);
					}
			}

		@Override
		public void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);
			}

		/**
		 * Inflates without attaching; the framework adds the returned view to the container.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
			{
				return(inflater.inflate(Layout.tab_extra, container, false));
			}

		/**
		 * currentTime is released here; onClick assigns a new one before every use.
		 */
		@Override
		public void onDestroy()
			{
				super.onDestroy();

				currentTime = null;
			}
	}
