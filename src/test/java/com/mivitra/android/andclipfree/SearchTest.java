/*
 * Robolectric tests that drive search end to end. A menu click opens the search dialog, and the
 * submitted query starts SearchResultActivity, whose list is read and tapped; the service intent
 * the tap sends is then passed to the search service by hand. setUp seeds one registration and two
 * history texts before every test and makes AsyncTask work run inline, so results exist once the
 * main looper idles. DeviceSearchManager is installed as a shadow for the whole class, so both the
 * search dialog and suggestion queries get a real SearchableInfo. Each test opens its own screen
 * through Host and chains search, results and titles in that order.
 */
package com.mivitra.android.andclipfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.SearchRecentSuggestions;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.mivitra.android.andclipfree.service.SearchBindService;
import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.data.ClipItem;
import com.mivitra.android.andcliplib.history.HistoryRepository;
import com.mivitra.android.andcliplib.regist.RegistrationRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * 検索 (検索ボックス → 結果画面 → タップ)、最近の検索語、検索対象、Simeji のマッシュルーム
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.DeviceSearchManager.class)
public class SearchTest {

	/** 端末の SearchManagerService の代わり: アプリの default_searchable が指す画面の searchable を読む (Robolectric は null を返す) */
	@Implements(SearchManager.class)
	public static class DeviceSearchManager extends ShadowSearchManager {
		/**
		 * Resolves the searchable of the activity named by the application's default_searchable
		 * meta-data, whatever component is passed in, so every screen searches into the same
		 * result activity.
		 */
		@Implementation
		protected SearchableInfo getSearchableInfo(ComponentName component) {
			Application app = RuntimeEnvironment.getApplication();
			try {
				PackageManager pm = app.getPackageManager();
				// The manifest must declare default_searchable; without it name is null and the
				// next line throws.
				String name = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
						.metaData.getString("android.app.default_searchable");
				// A name starting with a dot is relative, as manifests allow, so the package name
				// is prepended before the lookup.
				ActivityInfo info = pm.getActivityInfo(new ComponentName(app.getPackageName(),
						name.startsWith(".") ? app.getPackageName() + name : name), PackageManager.GET_META_DATA);
				// Parses the activity's searchable XML meta-data into a SearchableInfo for user 0.
				return SearchableInfo.getActivityMetaData(app, info, 0);
			} catch (PackageManager.NameNotFoundException e) {
				// A missing package or activity fails the test at once instead of returning null
				// to the dialog.
				throw new IllegalStateException(e);
			}
		}
	}

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The background part of each AsyncTask runs inline on the caller; its result is still
		// posted to the main looper, which the helpers idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// With the query "andclip", the registration and the first history text match but "other
		// text" does not, so it only shows up in the full history list of MushActivity, where it
		// is first because it was added last.
		new RegistrationRepository(app).addRegistration(0, null, "andclip tips", "tips");
		new HistoryRepository(app).addText("andclip history");
		new HistoryRepository(app).addText("other text");
	}

	private static Intent simeji() {
		return new Intent("com.adamrocker.android.simeji.ACTION_INTERCEPT");
	}

	/** 画面のメニューから検索ボックスを開き、query を送る: 始まった ACTION_SEARCH の intent を返す */
	private Intent search(Activity from, String query) {
		shadowOf(from).clickMenuItem(R.id.menu_search);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The search dialog keeps its SearchView in a private field, so it is read by reflection.
		SearchView view = ReflectionHelpers.getField(dialog, "mSearchView");
		// Passing true submits the query as if the user pressed search.
		view.setQuery(query, true);
		// Idling lets the dialog post the search start before the started activity is read.
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, intent.getAction());
		assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private SearchResultActivity results(Intent intent) {
		// setup runs create, start and resume; the idle after it delivers the posted search
		// results to the list.
		SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static List<String> titles(SearchResultActivity activity) {
		List<String> titles = new ArrayList<String>();
		ListView list = activity.getListView();
		// Without an adapter the loop adds nothing and the list is empty instead of throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			titles.add(((ClipItem) list.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	/** 画面が SearchBindService に送った intent を、端末のように渡す */
	private Intent deliverServiceIntent() {
		Intent intent;
		// Other services started by the screens are skipped; if no SearchBindService intent was
		// started, getNextStartedService returns null and the loop throws.
		do {
			intent = shadowOf(app).getNextStartedService();
		} while (intent.getComponent() == null || !SearchBindService.class.getName().equals(intent.getComponent().getClassName()));
		// Robolectric does not run started services itself, so the intent is handed straight to
		// the host's search service, with start id 1.
		Host.searchService.onStartCommand(intent, 0, 1);
		ShadowLooper.idleMainLooper();
		return intent;
	}

	private String clipboard() {
		ClipboardManager cm = app.getSystemService(ClipboardManager.class);
		// Null when nothing was ever copied, which lets the mushroom test show that its tap left
		// the clipboard alone.
		return cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText().toString() : null;
	}

	@Test
	public void searchShowsRegistrationsApplicationsAndHistory_tapCopiesAndCloses() {
		MainActivity main = Host.start();
		Intent intent = search(main, "andclip");
		// getBoolean defaults to true here, so the check passes only if APP_DATA holds
		// INTENT_MUSHROOM set explicitly to false.
		assertFalse(intent.getBundleExtra(SearchManager.APP_DATA).getBoolean("INTENT_MUSHROOM", true));

		SearchResultActivity results = results(intent);
		List<String> titles = titles(results);
		// Registrations come first, then the application entry, then history.
		assertEquals("[andclip tips, AndClip Free, andclip history]", titles.toString());

		// Position 0 is "andclip tips", the registration.
		results.getListView().performItemClick(null, 0, 0);
		assertEquals("andclip tips", clipboard());
		assertTrue(results.isFinishing());
		// The tap also tells the service to close, and once that intent is delivered the main
		// screen finishes.
		assertEquals("SearchBind Copy Close", deliverServiceIntent().getAction());
		assertTrue(main.isFinishing());
	}

	@Test
	public void mushroomSearch_tapReturnsTextToSimeji() {
		MushActivity mush = Host.start(MushActivity.class, simeji()).get();
		Intent intent = search(mush, "andclip");
		assertTrue(intent.getBundleExtra(SearchManager.APP_DATA).getBoolean("INTENT_MUSHROOM"));

		SearchResultActivity results = results(intent);
		// Position 2 is "andclip history", as the order in the first test shows.
		results.getListView().performItemClick(null, 2, 0);
		// In mushroom mode the text is returned to the caller, so the clipboard stays empty.
		assertEquals(null, clipboard());
		Intent sent = deliverServiceIntent();
		assertEquals("SearchBind Replace Text", sent.getAction());
		assertTrue(mush.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mush).getResultCode());
		assertEquals("andclip history", shadowOf(mush).getResultIntent().getStringExtra("replace_key"));
	}

	@Test
	public void recentQueryIsSuggested_andCleared() {
		MainActivity main = Host.start();
		SearchResultActivity results = results(search(main, "andclip"));
		// Blocks until the background saves of recent queries are written, so the provider query
		// below finds "andclip".
		ReflectionHelpers.callInstanceMethod(new SearchRecentSuggestions(app, app.getPackageName(), SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES), "waitForSave");

		SearchManager sm = app.getSystemService(SearchManager.class);
		// This goes through DeviceSearchManager, which returns the same searchable whatever the
		// component.
		SearchableInfo info = sm.getSearchableInfo(main.getComponentName());
		// The prefix "andc" matches the saved query "andclip".
		Cursor c = sm.getSuggestions(info, "andc");
		assertTrue(c.moveToFirst());
		assertEquals("andclip", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
		c.close();

		shadowOf(results).clickMenuItem(R.id.menu_suggest_clear);
		c = sm.getSuggestions(info, "andc");
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void searchTargetWithoutHistory() {
		SearchResultActivity results = results(search(Host.start(), "andclip"));
		shadowOf(results).clickMenuItem(R.id.menu_search_setting);
		// The search target dialog is a fragment, so pending transactions must run before the
		// latest dialog can be read.
		results.getFragmentManager().executePendingTransactions();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the target list drops history from the results; the second search below shows
		// that the choice is kept.
		dialog.getListView().performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		assertEquals("[andclip tips, AndClip Free]", titles(results).toString());

		// 次の検索も履歴なし
		assertEquals("[andclip tips, AndClip Free]", titles(results(search(Host.start(), "andclip"))).toString());
	}

	@Test
	public void queryWithoutMatch_showsEmptyMessage() {
		// The theme preference is set before the screen is built, since the theme is read while
		// the activity is created.
		SharedPrefs.getInstance().putString("key_theme", "1");
		SearchResultActivity results = results(search(Host.start(), "nomatch"));
		// 結果画面も他の画面と同じテーマ
		assertEquals(android.R.style.Theme_Holo_Light_DarkActionBar,
				(int) ReflectionHelpers.callInstanceMethod(results, "getThemeResId"));
		// A query with no match leaves the list empty and shows the empty view's message.
		assertEquals(0, titles(results).size());
		assertEquals(results.getString(R.string.msg_search_empty),
				((TextView) results.getListView().getEmptyView()).getText().toString());
	}

	@Test
	public void mushActivity_tapOnHistoryItemReturnsIt() {
		MushActivity mush = Host.start(MushActivity.class, simeji()).get();
		ListView history = (ListView) mush.findViewById(R.id.lvwHistory);
		// Position 0 of the history list is "other text", the newest entry.
		history.performItemClick(null, 0, 0);
		assertTrue(mush.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mush).getResultCode());
		assertEquals("other text", shadowOf(mush).getResultIntent().getStringExtra("replace_key"));
	}
}
