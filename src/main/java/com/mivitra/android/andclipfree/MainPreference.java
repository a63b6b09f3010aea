/*
 * Gives the shared preference screen this app's clipboard-watching service class and share
 * activity class, the two types it asks for.
 */
package com.mivitra.android.andclipfree;

import com.mivitra.android.andclipfree.service.ClipWatchService;
import com.mivitra.android.andcliplib.activity.BasePreference;

public class MainPreference extends BasePreference {

	@Override
	public Class<?> getServiceClass() {
		return ClipWatchService.class;
	}

	@Override
	public Class<?> getShareActivityClass() {
		return ShareActivity.class;
	}

}
