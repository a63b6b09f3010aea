/*
 * Shows a ProgressDialog configured through arguments written by ProgressDialogBuilder.build. The
 * title and message strings are each overridden by their resource when it is not -1. The
 * indeterminate and cancelable flags default to true and false.
 */
package com.mivitra.android.andcliplib.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * DialogFragmentにより、進行状況ダイアログを表示するクラス
 */

public class ProgressDialogFragment
		extends DialogFragment
	{
		/**
		 * These defaults are shared by the builder's fields and the getBoolean fallbacks, so a
		 * missing key behaves like an unchanged builder.
		 */
		private static final Boolean DEFAULT_INDETERMINATE = Boolean.TRUE;
		private static final Boolean DEFAULT_CANCELABLE = Boolean.FALSE;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
			{
				Bundle arguments = getArguments();
				Activity activity = getActivity();
				ProgressDialog progress = new ProgressDialog(activity);

				String title = arguments.getString("title");
				if (arguments.getInt("title_resource") != -1)
					{
						title = getString(arguments.getInt("title_resource"));
					}

				String message = arguments.getString("message");
				if (arguments.getInt("message_resource") != -1)
					{
						message = getString(arguments.getInt("message_resource"));
					}

				// The builder always writes both keys, so the fallbacks matter only for arguments
				// that ProgressDialogBuilder did not build.
				Boolean indeterminate = arguments.getBoolean("indeterminate", DEFAULT_INDETERMINATE);
				Boolean cancelable = arguments.getBoolean("cancelabl", DEFAULT_CANCELABLE);

				progress.setTitle(title);
				// A null message is skipped, while the title is set even when it is null.
				if (message != null)
					{
						progress.setMessage(message);
					}
				progress.setIndeterminate(indeterminate);
				progress.setCancelable(cancelable);

				return(progress);
			}

		public static class ProgressDialogBuilder
			{
				private int requestCode;

				private String title = null;
				private String message = null;

				private int titleResource = -1;
				private int messageResource = -1;

				private boolean indeterminate = ProgressDialogFragment.DEFAULT_INDETERMINATE;
				private boolean cancelable = ProgressDialogFragment.DEFAULT_CANCELABLE;

				private Fragment targetFragment = null;

				public ProgressDialogBuilder setTitleResource(int titleResource)
					{
						this.titleResource = titleResource;

						return(this);
					}

				public ProgressDialogFragment build()
					{
						Bundle args = new Bundle();

						final ProgressDialogFragment fragment = new ProgressDialogFragment();

						args.putString("title", title);
						args.putString("message", message);
						args.putInt("title_resource", this.titleResource);
						args.putInt("message_resource", this.messageResource);
						args.putBoolean("indeterminate", this.indeterminate);
						args.putBoolean("cancelabl", this.cancelable);
						fragment.setArguments(args);
						fragment.setTargetFragment(this.targetFragment, requestCode);

						return(fragment);
					}
			}
	}
