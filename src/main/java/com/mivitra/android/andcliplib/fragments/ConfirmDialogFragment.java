/*
 * Builds a confirmation AlertDialog from an arguments Bundle and reports the pressed button to a
 * listener. ConfirmDialogBuilder collects resource IDs, texts, a target fragment, a request code
 * and an optional params Bundle, writes them into the fragment's arguments and returns the
 * fragment. onCreateDialog later reads the same keys to set the title, message and buttons, each
 * with this fragment as click handler. onClick then resolves the listener, target fragment first
 * and hosting activity second, and forwards the dialog, request code, params and button code.
 */
package com.mivitra.android.andcliplib.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class ConfirmDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	
	/**
	 * Implemented by the target fragment or the hosting activity to receive the result; which is
	 * the DialogInterface button constant such as BUTTON_POSITIVE, and params is the Bundle given
	 * to setParams, or null when none was set.
	 */
	public interface ConfirmDialogListener {
		/**
		 * 入力完了時のコールバック
		 * @param which 入力完了時に押したボタン
		 */
		public void onDialogResult(Dialog dialog, int requestCode, Bundle params, int which);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		Context context = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
		
		// Each text part prefers a resource ID and falls back to the plain string only when the
		// stored ID is the -1 that build writes for a resource never set.
		if (args.getInt(ConfirmDialogBuilder.DIALOG_TITLE_RESOURCE) != -1) {
			builder.setTitle(args.getInt(ConfirmDialogBuilder.DIALOG_TITLE_RESOURCE));
		} else {
			builder.setTitle(args.getString(ConfirmDialogBuilder.DIALOG_TITLE));
		}
		
		if (args.getInt(ConfirmDialogBuilder.DIALOG_MESSAGE_RESOURCE) != -1) {
			builder.setMessage(args.getInt(ConfirmDialogBuilder.DIALOG_MESSAGE_RESOURCE));
		} else {
			builder.setMessage(args.getString(ConfirmDialogBuilder.DIALOG_MESSAGE));
		}
		
		// The positive button is added on both branches, so every dialog has one, while the
		// negative and neutral buttons below appear only when a resource ID or a non-null string
		// exists; for example, a builder with only setNegativeButtonResource called yields a
		// positive and a negative button and no neutral one.
		if (args.getInt(ConfirmDialogBuilder.DIALOG_POSITIVE_BUTTON_RESOURCE) != -1) {
			builder.setPositiveButton(args.getInt(ConfirmDialogBuilder.DIALOG_POSITIVE_BUTTON_RESOURCE), this);
		} else {
			builder.setPositiveButton(args.getString(ConfirmDialogBuilder.DIALOG_POSITIVE_BUTTON), this);
		}
		
		if (args.getInt(ConfirmDialogBuilder.DIALOG_NEGATIVE_BUTTON_RESOURCE) != -1) {
			builder.setNegativeButton(args.getInt(ConfirmDialogBuilder.DIALOG_NEGATIVE_BUTTON_RESOURCE), this);
		} else if (args.getString(ConfirmDialogBuilder.DIALOG_NEGATIVE_BUTTON) != null) {
			builder.setNegativeButton(args.getString(ConfirmDialogBuilder.DIALOG_NEGATIVE_BUTTON), this);
		}
		
		if (args.getInt(ConfirmDialogBuilder.DIALOG_NEUTRAL_BUTTON_RESOURCE) != -1) {
			builder.setNeutralButton(args.getInt(ConfirmDialogBuilder.DIALOG_NEUTRAL_BUTTON_RESOURCE), this);
		} else if (args.getString(ConfirmDialogBuilder.DIALOG_NEUTRAL_BUTTON) != null) {
			builder.setNeutralButton(args.getString(ConfirmDialogBuilder.DIALOG_NEUTRAL_BUTTON), this);
		}

		return builder.create();
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Target fragment and request code come from setTargetFragment in build; if neither the
		// target fragment nor the activity implements the listener, the click is not reported.
		int requestCode = getTargetRequestCode();
		ConfirmDialogListener listener = null;
		if (getTargetFragment() instanceof ConfirmDialogListener) {
			listener = (ConfirmDialogListener) getTargetFragment();
		} else if (getActivity() instanceof ConfirmDialogListener) {
			listener = (ConfirmDialogListener) getActivity();
		}
		
		if (listener != null) {
			listener.onDialogResult(getDialog(), requestCode, getArguments().getBundle(ConfirmDialogBuilder.DIALOG_PARAMS), which);
		}
	}

	/**
	 * Fluent builder: each setter returns this so calls can be chained, and build copies the
	 * stored values into the arguments and binds the target fragment and request code.
	 */
	public static class ConfirmDialogBuilder {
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
		static final String DIALOG_PARAMS = "params";
		
		/**
		 * Unset markers are null for strings and -1 for resource IDs, the values onCreateDialog
		 * tests to choose between resource and string or to leave a button out.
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
		private Fragment fragment = null;
		private int requestCode;
		private Bundle params = null;

		public ConfirmDialogBuilder(final Fragment fragment, final int requestCode) {
			this.fragment = fragment;
			this.requestCode = requestCode;
		}
		
		public ConfirmDialogBuilder setTitleResource(final int titleResource) {
			this.titleResource = titleResource;
			return this;
		}
		
		public ConfirmDialogBuilder setMessageResource(final int messageResource) {
			this.messageResource = messageResource;
			return this;
		}
		
		public ConfirmDialogBuilder setPositiveButtonResource(final int positiveButtonResource) {
			this.positiveButtonResource = positiveButtonResource;
			return this;
		}
		
		public ConfirmDialogBuilder setNegativeButtonResource(final int negativeButtonResource) {
			this.negativeButtonResource = negativeButtonResource;
			return this;
		}
		
		public ConfirmDialogBuilder setParams(final Bundle params) {
			this.params = params;
			return this;
		}
		
		public ConfirmDialogFragment build() {
			Bundle args = new Bundle();
			ConfirmDialogFragment dialog = new ConfirmDialogFragment();
			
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
			args.putBundle(DIALOG_PARAMS, this.params);
			
			dialog.setArguments(args);
			// The request code travels with the target fragment so onClick can hand it back and
			// the caller can tell several dialogs apart.
			dialog.setTargetFragment(this.fragment, this.requestCode);

			return dialog;
		}
	}

}
