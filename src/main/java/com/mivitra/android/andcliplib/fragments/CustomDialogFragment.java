/*
 * Creates a plain Dialog and hands it, with the request code and params Bundle, to a
 * DialogCustomizer for setup. The builder stores the params and target fragment; onCreateDialog
 * asks the target fragment first and the activity second, and returns the customizer's result, or
 * the bare Dialog when neither implements the interface.
 */
package com.mivitra.android.andcliplib.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

public class CustomDialogFragment extends DialogFragment {
	
	public interface DialogCustomizer {
		/**
		 * Dialogを作成します。
		 * @param requestCode リクエストコード
		 * @param dialog 渡されたDialog
		 * @param params Fragment引数
		 */
		public Dialog createDialog(int requestCode, Dialog dialog, Bundle params);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getActivity();
		Dialog dialog = new Dialog(context);
		DialogCustomizer customizer = null;
		if (getTargetFragment() instanceof DialogCustomizer) {
			customizer = (DialogCustomizer) getTargetFragment();
		} else if (getActivity() instanceof DialogCustomizer) {
			customizer = (DialogCustomizer) getActivity();
		}
		
		// The customizer may configure and return the passed dialog or return a different Dialog;
		// whatever it returns is what the fragment shows.
		return (customizer != null)
				? customizer.createDialog(getTargetRequestCode(), dialog, getArguments().getBundle(CustomDialogBuilder.DIALOG_PARAMS))
				: dialog;
	}



	public static class CustomDialogBuilder {
		static final String DIALOG_PARAMS = "params";

		private Fragment fragment = null;
		private int requestCode;
		private Bundle params = null;

		public CustomDialogBuilder(final Fragment fragment, final int requestCode) {
			this.fragment = fragment;
			this.requestCode = requestCode;
		}
		
		public CustomDialogBuilder setParams(final Bundle params) {
			this.params = params;
			return this;
		}
		
		public CustomDialogFragment build() {
			Bundle args = new Bundle();
			args.putBundle(DIALOG_PARAMS, this.params);
			
			CustomDialogFragment dialog = new CustomDialogFragment();
			dialog.setArguments(args);
			dialog.setTargetFragment(this.fragment, this.requestCode);

			return dialog;
		}
	}

}
