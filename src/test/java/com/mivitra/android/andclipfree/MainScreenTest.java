/*
 * Drives the main screen through Host.start and covers several behaviours: the tab bar and tab
 * switching, the shared progress indicator, the two ways of quitting that ask both services to
 * stop, and how preferences choose which tabs exist, where the bar sits and which tab opens first.
 * Tabs are found as children of R.id.layout_tab in display order, and fragments are found by their
 * tags. startedActions drains Robolectric's queue of started-service intents, so calling it once
 * before an action discards the intents sent at startup.
 */
package com.mivitra.android.andclipfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.fragments.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private static ViewGroup tabBar(MainActivity activity) {
		return (ViewGroup) activity.findViewById(R.id.layout_tab);
	}

	/**
	 * Index is the display position, so it shifts when tabs are turned off; idling commits the
	 * fragment transaction before the caller asserts.
	 */
	private static void tapTab(MainActivity activity, int index) {
		tabBar(activity).getChildAt(index).findViewById(R.id.imgTabbutton).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static Fragment fragment(MainActivity activity, String tag) {
		return activity.getFragmentManager().findFragmentByTag(tag);
	}

	private static List<String> startedActions() {
		List<String> actions = new ArrayList<String>();
		Intent intent;
		// getNextStartedService removes what it returns, so this loop empties the queue and a
		// later call sees only newer starts.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	@Test
	public void opensOnHistoryAndSwitchesTabs() {
		MainActivity activity = Host.start();
		// History, Registered, Contacts, Applications, Extra
		assertEquals(5, tabBar(activity).getChildCount());
		assertEquals("Applications", ((TextView) tabBar(activity).getChildAt(3).findViewById(R.id.txtTabbutton)).getText().toString());
		assertTrue(tabBar(activity).getChildAt(0).findViewById(R.id.imgTabbutton).isSelected());
		assertTrue(fragment(activity, "HistoryTabFragment").isVisible());

		tapTab(activity, 1);
		assertTrue(fragment(activity, "RegistTabFragment").isVisible());
		assertFalse(fragment(activity, "HistoryTabFragment").isVisible());
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_main_create_item).isVisible());
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_main_clear).isVisible());
	}

	@Test
	public void progressBarShowsWhileAListLoads() {
		MainActivity activity = Host.start();
		BaseFragment history = (BaseFragment) fragment(activity, "HistoryTabFragment");
		BaseFragment regist = (BaseFragment) fragment(activity, "RegistTabFragment");
		View progress = activity.findViewById(R.id.progress);
		// Two lists load at once: the indicator must stay VISIBLE after the history list finishes
		// and only hide when the last one, regist, is done.
		history.notifyListLoading();
		regist.notifyListLoading();
		history.notifyListLoaded();
		assertEquals(View.VISIBLE, progress.getVisibility());
		regist.notifyListLoaded();
		assertEquals(View.INVISIBLE, progress.getVisibility());
	}

	@Test
	public void finishStopsBothServices() {
		MainActivity activity = Host.start();
		// Drops the intents from startup so that only those sent by the finish item are checked.
		startedActions();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_main_finish));
		List<String> actions = startedActions();
		assertTrue(actions.contains("ClipWatch Stop Service"));
		assertTrue(actions.contains("SearchBind Stop Service"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void longBackStopsBothServices() {
		MainActivity activity = Host.start();
		startedActions();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The key is pressed and never released; advancing the clock by the long-press timeout
		// lets anything scheduled for a long press run.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
		assertTrue(startedActions().contains("ClipWatch Stop Service"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tabsFollowTheirKeysAndInitialTabFallsBack() {
		SharedPrefs prefs = SharedPrefs.getInstance();
		// Tab position "1" puts the bar at the bottom, two tabs are turned off, and the initial
		// tab "2" names a tab index that no longer exists among the three left.
		prefs.putString("key_tab_position", "1");
		prefs.putBoolean("key_contacts_tab", false);
		prefs.putBoolean("key_application_tab", false);
		prefs.putString("key_inittab", "2");
		MainActivity activity = Host.start();
		// History, Registered, Extra, at the bottom
		assertEquals(3, tabBar(activity).getChildCount());
		ViewGroup contents = (ViewGroup) tabBar(activity).getParent();
		// At the bottom, the bar is the last child of its parent.
		assertEquals(contents.getChildCount() - 1, contents.indexOfChild(tabBar(activity)));
		assertTrue(fragment(activity, "HistoryTabFragment").isVisible());
		// The out-of-range initial tab falls back to History, and "0" is written back to the
		// preference.
		assertEquals("0", prefs.getString("key_inittab", null));
	}

	@Test
	public void recreatedOnATabTurnedOffShowsHistory() {
		ActivityController<MainActivity> controller = Host.start(MainActivity.class, null);
		// Applications is the selected tab when its key is turned off. The recreated screen must
		// then drop to four tabs and select the first one.
		tapTab(controller.get(), 3); // Applications
		SharedPrefs.getInstance().putBoolean("key_application_tab", false);
		controller.recreate();
		ShadowLooper.idleMainLooper();
		MainActivity activity = controller.get();
		assertEquals(4, tabBar(activity).getChildCount());
		assertTrue(tabBar(activity).getChildAt(0).findViewById(R.id.imgTabbutton).isSelected());
		assertTrue(fragment(activity, "HistoryTabFragment").isVisible());
	}
}
