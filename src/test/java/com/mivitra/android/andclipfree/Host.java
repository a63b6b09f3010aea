/*
 * Starts app screens under Robolectric the way a device would. Each of the two services is created
 * and its onBind binder is registered with the shadow application, keyed by an Intent whose action
 * is the service interface's class name. Only then is the activity built and taken through setup.
 * The created services are kept in static fields so tests can reach them, and each start call
 * replaces them. Idling the main looper lets work posted during creation run before the caller
 * looks.
 */
package com.mivitra.android.andclipfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;


import com.mivitra.android.andclipfree.service.ClipWatchService;
import com.mivitra.android.andclipfree.service.IClipWatchService;
import com.mivitra.android.andclipfree.service.ISearchBindService;
import com.mivitra.android.andclipfree.service.SearchBindService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * 端末の代わり: Robolectric は bindService でサービスを作らないので、端末と同じく作ってそのバインダを渡し、画面を開く。
 */
public final class Host {
	public static ClipWatchService clipService;
	public static SearchBindService searchService;

	public static MainActivity start() {
		return start(MainActivity.class, null).get();
	}

	/**
	 * Binding comes first so that any bindService made while the activity is being created finds a
	 * registered binder.
	 */
	public static <T extends Activity> ActivityController<T> start(Class<T> activity, Intent intent) {
		clipService = bind(ClipWatchService.class, IClipWatchService.class);
		searchService = bind(SearchBindService.class, ISearchBindService.class);
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	private static <S extends Service> S bind(Class<S> serviceClass, Class<?> action) {
		Application app = RuntimeEnvironment.getApplication();
		S service = Robolectric.setupService(serviceClass);
		// Robolectric matches bind requests against this Intent, so its action and package must
		// equal those the app binds with.
		Intent intent = new Intent(action.getName()).setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, serviceClass), service.onBind(intent));
		return service;
	}
}
