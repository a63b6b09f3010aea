/*
 * Runs the main screen with mush mode turned on after each resume.
 */
package com.mivitra.android.andclipfree;

public class MushActivity extends MainActivity {
	@Override
	protected void onResume() {
		super.onResume();
		setMushMode(true);
	}
}
