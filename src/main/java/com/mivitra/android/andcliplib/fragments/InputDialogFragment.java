/*
 * Shows an AlertDialog with an EditText and returns the typed text together with the pressed
 * button to a listener. InputDialogBuilder writes texts, resource IDs, default text, a single-line
 * flag, params and the target fragment into the arguments; onCreateDialog reads them back, wires
 * the buttons to this fragment and keeps the EditText in a field. onClick resolves the listener,
 * target fragment first and activity second, and passes it the field's current text.
 */
package com.mivitra.android.andcliplib.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

public class InputDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	
	/**
	 * which is a DialogInterface button constant, text is the field contents at click time, and
	 * params is the Bundle from setParams, or null if none was set.
	 */
	public interface InputDialogListener {
		/**
		 * 入力完了時のコールバック
		 * @param which 入力完了時に押したボタン
		 * @param text 入力された文字列
		 */
		public void onInput(Dialog dialog, int requestCode, Bundle params, int which, String text);
	}

	/**
	 * Created in each onCreateDialog and read by onClick, so the click reads the field of the
	 * dialog that was built; cleared in onDestroy.
	 */
	private EditText inputField;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		Context context = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
		
		// A stored ID other than -1 wins over the string; build writes -1 for resources never set.
		if (args.getInt(InputDialogBuilder.DIALOG_TITLE_RESOURCE) != -1) {
			builder.setTitle(args.getInt(InputDialogBuilder.DIALOG_TITLE_RESOURCE));
		} else {
			builder.setTitle(args.getString(InputDialogBuilder.DIALOG_TITLE));
		}
		
		if (args.getInt(InputDialogBuilder.DIALOG_MESSAGE_RESOURCE) != -1) {
			builder.setMessage(args.getInt(InputDialogBuilder.DIALOG_MESSAGE_RESOURCE));
		} else {
			builder.setMessage(args.getString(InputDialogBuilder.DIALOG_MESSAGE));
		}
		
		// The positive button is added on both branches; negative and neutral appear only when an
		// ID or a non-null string exists, so a builder with only setPositiveButtonResource yields
		// a single button.
		if (args.getInt(InputDialogBuilder.DIALOG_POSITIVE_BUTTON_RESOURCE) != -1) {
			builder.setPositiveButton(args.getInt(InputDialogBuilder.DIALOG_POSITIVE_BUTTON_RESOURCE), this);
		} else {
			builder.setPositiveButton(args.getString(InputDialogBuilder.DIALOG_POSITIVE_BUTTON), this);
		}
		
		if (args.getInt(InputDialogBuilder.DIALOG_NEGATIVE_BUTTON_RESOURCE) != -1) {
			builder.setNegativeButton(args.getInt(InputDialogBuilder.DIALOG_NEGATIVE_BUTTON_RESOURCE), this);
		} else if (args.getString(InputDialogBuilder.DIALOG_NEGATIVE_BUTTON) != null) {
			builder.setNegativeButton(args.getString(InputDialogBuilder.DIALOG_NEGATIVE_BUTTON), this);
		}
		
		if (args.getInt(InputDialogBuilder.DIALOG_NEUTRAL_BUTTON_RESOURCE) != -1) {
			builder.setNeutralButton(args.getInt(InputDialogBuilder.DIALOG_NEUTRAL_BUTTON_RESOURCE), this);
		} else if (args.getString(InputDialogBuilder.DIALOG_NEUTRAL_BUTTON) != null) {
			builder.setNeutralButton(args.getString(InputDialogBuilder.DIALOG_NEUTRAL_BUTTON), this);
		}
		
		// The field is built after the buttons and attached as the dialog's custom view, filled
		// with the default text and line mode from the arguments.
		inputField = new EditText(context);
		// With singleLine false, the builder's default, the field accepts multiple lines.
		inputField.setSingleLine(args.getBoolean(InputDialogBuilder.DIALOG_SINGLE_LINE));
		inputField.setText(args.getString(InputDialogBuilder.DIALOG_DEFAULT));
		
		builder.setView(inputField);

		return builder.create();
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		int requestCode = getTargetRequestCode();
		InputDialogListener listener = null;
		if (getTargetFragment() instanceof InputDialogListener) {
			listener = (InputDialogListener) getTargetFragment();
		} else if (getActivity() instanceof InputDialogListener) {
			listener = (InputDialogListener) getActivity();
		}
		
		if (listener != null) {
			// Text is read only when a listener exists; without one the click is not reported.
			String text = inputField.getText().toString();
			listener.onInput(getDialog(), requestCode, getArguments().getBundle(InputDialogBuilder.DIALOG_PARAMS), which, text);
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the EditText so the destroyed fragment holds no view reference.
		this.inputField = null;
	}

	/**
	 * Fluent builder whose setters return this; build copies the stored values into the arguments
	 * and binds the target fragment and request code.
	 */
	public static class InputDialogBuilder {
		static final String DIALOG_TITLE = "title";
		static final String DIALOG_MESSAGE = "message";
		static final String DIALOG_TITLE_RESOURCE = "title_resource";
		static final String DIALOG_MESSAGE_RESOURCE = "message_resource";
		static final String DIALOG_POSITIVE_BUTTON = "positive_button";
		static final String DIALOG_NEGATIVE_BUTTON = "negative_button";
		static final String DIALOG_NEUTRAL_BUTTON = "neutral_button";
		static final String DIALOG_POSITIVE_BUTTON_RESOURCE = "positive_button_resouce";
		static final String DIALOG_NEGATIVE_BUTTON_RESOURCE = "negative_button_resouce";
		static final String DIALOG_NEUTRAL_BUTTON_RESOURCE = "neutral_button_resouce";
		/**
		 * Keys shared by build and onCreateDialog; both sides reference these constants, so the
		 * pairing holds as long as each key stays distinct.
		 */
		static final String DIALOG_DEFAULT = "default";
		static final String DIALOG_SINGLE_LINE = "single_line";
		static final String DIALOG_PARAMS = "params";
		
		/**
		 * Unset values are null strings and -1 resource IDs, which onCreateDialog tests to choose
		 * text sources and to leave out the negative and neutral buttons.
		 */
		private String title = null;
		private String message = null;
		private int titleResource = -1;
		private int messageResource = -1;
		private String positiveButton = null;
		private String negativeButton = null;
		private String neutralButton = null;
		private int positiveButtonResource = -1;
		private int negativeButtonResource = -1;
		private int neutralButtonResource = -1;
		/**
		 * Initial field content, written under DIALOG_DEFAULT and set on the EditText.
		 */
		private String defaultText = "";
		private boolean singleLine = false;
		private Fragment fragment = null;
		private int requestCode;
		private Bundle params = null;

		public InputDialogBuilder(final Fragment fragment, final int requestCode) {
			this.fragment = fragment;
			this.requestCode = requestCode;
		}
		
		public InputDialogBuilder setNegativeButtonResource(final int negativeButtonResource) {
			this.negativeButtonResource = negativeButtonResource;
			return this;
		}
		
		public InputDialogBuilder setParams(final Bundle params) {
			this.params = params;
			return this;
		}
		
		public InputDialogBuilder setDefaultText(final String defaultText) {
			this.defaultText = defaultText;
			return this;
		}
		
		public InputDialogBuilder setSingleLine(final boolean singleLine) {
			this.singleLine = singleLine;
			return this;
		}
		
		public InputDialogFragment build() {
			Bundle args = new Bundle();
			InputDialogFragment dialog = new InputDialogFragment();
			
			args.putString(DIALOG_TITLE, this.title);
			args.putString(DIALOG_MESSAGE, this.message);
			args.putInt(DIALOG_TITLE_RESOURCE, this.titleResource);
			args.putInt(DIALOG_MESSAGE_RESOURCE, this.messageResource);
			args.putString(DIALOG_POSITIVE_BUTTON, this.positiveButton);
			args.putString(DIALOG_NEGATIVE_BUTTON, this.negativeButton);
			args.putString(DIALOG_NEUTRAL_BUTTON, this.neutralButton);
			args.putInt(DIALOG_POSITIVE_BUTTON_RESOURCE, this.positiveButtonResource);
			args.putInt(DIALOG_NEGATIVE_BUTTON_RESOURCE, this.negativeButtonResource);
			args.putInt(DIALOG_NEUTRAL_BUTTON_RESOURCE, this.neutralButtonResource);
			args.putString(DIALOG_DEFAULT, this.defaultText);
			args.putBoolean(DIALOG_SINGLE_LINE, this.singleLine);
			args.putBundle(DIALOG_PARAMS, this.params);
			
			dialog.setArguments(args);
			// The request code goes with the target so onClick can return it and the caller can
			// tell dialogs apart.
			dialog.setTargetFragment(this.fragment, this.requestCode);

			return dialog;
		}

		/**
		 * 中立ボタンのリソースIDを設定します。
		 * @param neutralButtonResource 文字列のリソースID
		 */
		public InputDialogBuilder setNeutralButtonResource(int neutralButtonResource) {
			this.neutralButtonResource = neutralButtonResource;
			return this;
		}

		/**
		 *  肯定ボタンのリソースIDを設定します。
		 * @param positiveButtonResource 文字列のリソースID
		 */
		public InputDialogBuilder setPositiveButtonResource(final int positiveButtonResource) {
			this.positiveButtonResource = positiveButtonResource;
			return this;
		}

		/**
		 * ダイアログのタイトルのリソースIDを設定します。
		 * @param titleResource 文字列のリソースID
		 */
		public InputDialogBuilder setTitleResource(final int titleResource) {
			this.titleResource = titleResource;
			return this;
		}
	}
}
