/*
 * Robolectric tests walk through the settings the way a user would. Each starts a MainActivity,
 * presses the settings menu item, taps a header in MainPreference and then a preference, and
 * answers its dialog. The checks look at the default SharedPreferences, component enabled states,
 * started services, toasts and the history table. The helpers chain as openSettings, openScreen,
 * click, then choose or ok, and each idles the main looper so queued clicks, dialogs and toasts
 * settle before an assertion. Later tests return to MainActivity to see saved choices shape the
 * history long-press menu and the contacts group spinner, and the last two feed ACTION_SEND text
 * to the two receiving activities.
 */
package com.mivitra.android.andclipfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.Id;
import app.resources.StringIds;
import com.mivitra.android.andclipfree.service.ClipWatchService;
import com.mivitra.android.andcliplib.activity.TextSearchActivity;
import com.mivitra.android.andcliplib.common.DatabaseHelper;
import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.history.HistoryRepository;
import com.mivitra.android.andcliplib.preference.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 設定画面 (MainActivity のメニュー → MainPreference → 見出し → 変更) と、他アプリからのテキスト受け取り.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The application behind every preference read, package-manager query and shadow lookup in
	 * these tests.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The order must match MainPreference's header list exactly, since the first test compares the
	 * two lists with assertEquals, so a new header goes here at the same position.
	 */
	private static final Class<?>[] SCREENS = { PrefGeneral.class, PrefDisplay.class, PrefNotify.class,
			PrefClipboard.class, PrefRegist.class, PrefContacts.class, PrefBookmarks.class, PrefApplications.class,
			PrefConvert.class, PrefExtra.class, PrefAbout.class };

	// ---- 道筋 ----

	/** MainActivity のメニューから設定を開く. */
	private MainPreference openSettings(MainActivity main) {
		// Clearing first makes getNextStartedActivity return the intent fired by this menu click,
		// not one left over from MainActivity's own startup.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(main).clickMenuItem(R.id.menu_main_preference);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MainPreference.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume so the header list is populated before openScreen
		// reads it.
		return Robolectric.buildActivity(MainPreference.class, intent).setup().get();
	}

	/** 見出しをタップし、開いた画面のフラグメントを返す. */
	private <T extends Fragment> T openScreen(MainPreference settings, Class<T> screen) {
		ListView headers = settings.getListView();
		for (int i = 0; i < headers.getCount(); i++) {
			// Headers are matched by the fragment class name they carry; every matching header is
			// clicked, and if none matches nothing is clicked.
			if (screen.getName().equals(((PreferenceActivity.Header) headers.getItemAtPosition(i)).fragment)) {
				headers.performItemClick(null, i, i);
			}
		}
		// The header click only queues a fragment transaction, so without this commit getFragments
		// may still be empty or show the previous screen.
		settings.getFragmentManager().executePendingTransactions();
		ShadowLooper.idleMainLooper();
		// Assumes the screen just opened is the only fragment held by the manager; any other
		// fragment there would make the cast throw ClassCastException.
		return screen.cast(settings.getFragmentManager().getFragments().get(0));
	}

	private <T extends Fragment> T openScreen(Class<T> screen) {
		// Uses a fresh MainActivity and settings activity each time, so tests that call this do
		// not share screens.
		return openScreen(openSettings(Host.start()), screen);
	}

	/** 画面の一覧でその設定をタップする. */
	private Preference click(PreferenceFragment screen, String key) {
		ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
		Preference pref = screen.findPreference(key);
		for (int i = 0; i < list.getCount(); i++) {
			// The list items are the Preference objects themselves, so identity with
			// findPreference's result finds the row.
			if (list.getItemAtPosition(i) == pref) {
				list.performItemClick(null, i, i);
			}
		}
		// Lets the preference's click handling and any dialog it shows run before the caller looks
		// at them.
		ShadowLooper.idleMainLooper();
		// Returned so callers can cast it to EditTextPreference or DialogPreference and reach its
		// dialog.
		return pref;
	}

	/** リストの設定をタップして which 番目を選ぶ. */
	private void choose(PreferenceFragment screen, String key, int which) {
		// which is a position in the list dialog that the tap opens, taken from ShadowDialog's
		// latest dialog.
		click(screen, key);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
		ShadowLooper.idleMainLooper();
	}

	private static void ok(Dialog dialog) {
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling after the positive button lets the dialog's close handling store the value before
		// stored() is read.
		ShadowLooper.idleMainLooper();
	}

	/** ダイアログ設定の一覧 (item_sort / item_check の行). */
	private static ListAdapter rows(DialogPreference pref) {
		// The dialog must already be showing; the first ListView found in its decor view is taken.
		return find(pref.getDialog().getWindow().getDecorView(), ListView.class).getAdapter();
	}

	/**
	 * Depth-first search in child order where the root itself counts; the first match wins and
	 * null means no view of that type.
	 */
	private static <V extends View> V find(View view, Class<V> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View row(ListAdapter rows, int position) {
		// A null convertView and parent build a fresh row on every call, so callers fetch a new
		// row after each change instead of keeping one.
		return rows.getView(position, null, null);
	}

	private String toast() {
		ShadowLooper.idleMainLooper();
		// Idling first lets a queued Toast.show run; with no toast at all this yields "null",
		// which fails the equality check with a readable message.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private Map<String, ?> stored() {
		// Holds whatever the preference screens and their listeners have written so far.
		return PreferenceManager.getDefaultSharedPreferences(app).getAll();
	}

	private int state(Class<?> activity) {
		// An activity never touched by setComponentEnabledSetting reports the default state, so
		// ENABLED or DISABLED here means the code set it explicitly.
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, activity));
	}

	private List<String> history() {
		List<String> values = new ArrayList<String>();
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		// No ORDER BY, so row order is up to SQLite; the tests expect at most one row.
		Cursor c = db.rawQuery("select value from history", null);
		while (c.moveToNext()) {
			values.add(c.getString(0));
		}
		// Both cursor and database are closed so each call opens a new read-only view of the
		// table.
		c.close();
		db.close();
		return values;
	}

	// ---- 1. 設定を開く ----

	@Test
	public void menuOpensOneHeaderPerScreenAndEachScreenCarriesTheCodesDefaults() throws Exception {
		MainPreference settings = openSettings(Host.start());
		List<String> fragments = new ArrayList<String>();
		for (int i = 0; i < settings.getListView().getCount(); i++) {
			fragments.add(((PreferenceActivity.Header) settings.getListView().getItemAtPosition(i)).fragment);
		}
		List<String> expected = new ArrayList<String>();
		for (Class<?> screen : SCREENS) {
			expected.add(screen.getName());
		}
		assertEquals(expected, fragments);

		// Every screen is opened in turn before the check, so each one has had its chance to write
		// values before stored() is compared.
		for (Class<?> screen : SCREENS) {
			openScreen(settings, screen.asSubclass(Fragment.class));
		}
		// 画面が保存した既定値 = コードが読むときの既定値
		Map<String, Object> defaults = new HashMap<String, Object>();
		for (String key : new String[] { "key_onboot", "key_copyandclose", "key_copy_reserve_autocancel",
				"key_history_polling", "key_regist_secret_hidden", "key_hidden_copy", "key_hidden_copy_clear",
				"key_system_application_visible", "key_websearch" }) {
			defaults.put(key, false);
		}
		for (String key : new String[] { "key_delete_confirm", "key_notify_toast", "key_display_last_text",
				"key_contacts_tab", "key_application_tab", "key_extra_tab", "key_intentshare" }) {
			defaults.put(key, true);
		}
		for (String key : new String[] { "key_inittab", "key_on_notification", "key_tab_position", "key_action_bar",
				"key_locale", "key_theme", "key_history_expire" }) {
			defaults.put(key, "0");
		}
		defaults.put("key_fontsize", "20");
		defaults.put("key_history_max", "50");
		defaults.put("key_quotation", "> ");
		for (Map.Entry<String, Object> e : defaults.entrySet()) {
			// The key is the failure message, so a mismatch names the preference.
			assertEquals(e.getKey(), e.getValue(), stored().get(e.getKey()));
		}
		// 受け取りの二つの画面の既定 (manifest) = その設定の既定
		PackageManager pm = app.getPackageManager();
		assertTrue(pm.getActivityInfo(new ComponentName(app, ShareActivity.class), 0).enabled);
		// MATCH_DISABLED_COMPONENTS is needed to look up a disabled activity; without it
		// getActivityInfo throws NameNotFoundException.
		assertFalse(pm.getActivityInfo(new ComponentName(app, TextSearchActivity.class),
				PackageManager.MATCH_DISABLED_COMPONENTS).enabled);
	}

	// ---- 2. 各画面 ----

	@Test
	public void generalOnBootToastsTheAutoStartNote() {
		PrefGeneral general = openScreen(PrefGeneral.class);
		click(general, "key_onboot");
		// One tap flips the default false to true.
		assertEquals(true, stored().get("key_onboot"));
		assertEquals(app.getString(StringIds.msg_auto_start_cation), toast());
	}

	@Test
	public void displayStatusBarAsksTheServiceAndShareSwitchesShareActivity() {
		PrefDisplay display = openScreen(PrefDisplay.class);
		// Cleared so the next started service is the one caused by this choice.
		shadowOf(app).clearStartedServices();
		// Position 2 asks ClipWatchService to hide the status-bar entry; position 1 then asks it
		// to show and stores "1".
		choose(display, "key_on_notification", 2);
		Intent hide = shadowOf(app).getNextStartedService();
		assertEquals("Hide Status Bar", hide.getAction());
		assertEquals(ClipWatchService.class.getName(), hide.getComponent().getClassName());
		choose(display, "key_on_notification", 1);
		assertEquals("Show Status Bar", shadowOf(app).getNextStartedService().getAction());
		assertEquals("1", stored().get("key_on_notification"));

		// The default is true, so the first tap stores false and disables ShareActivity and the
		// second re-enables it.
		click(display, "key_intentshare");
		assertEquals(false, stored().get("key_intentshare"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ShareActivity.class));
		click(display, "key_intentshare");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(ShareActivity.class));
	}

	@Test
	public void displayLanguageAppliesAndLookChangesToastTheRestartNote() {
		Locale before = Locale.getDefault();
		// Locale is JVM-wide, so the finally block restores it and later tests keep their locale.
		try {
			PrefDisplay display = openScreen(PrefDisplay.class);
			choose(display, "key_locale", 2);
			assertEquals(Locale.JAPANESE, Locale.getDefault());
			assertEquals("2", stored().get("key_locale"));
			// Reset so only a toast raised by the theme choice can satisfy the check below.
			ShadowToast.reset();
			choose(display, "key_theme", 3);
			assertEquals("3", stored().get("key_theme"));
			assertEquals(app.getString(StringIds.msg_change_after_reboot), toast());
			// openSettings asserts the menu still starts MainPreference, so this fails if the
			// saved theme breaks that path.
			openSettings(Host.start()); // 次の起動はそのテーマ (Sweet) で開く
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void displayCustomFontIsPickedOrTypedAndKept() {
		PrefDisplay display = openScreen(PrefDisplay.class);
		// ファイル選択アプリがあるとき: その結果のパスを保存
		click(display, "key_custom_font");
		Activity activity = display.getActivity();
		// With the default resolver the tap starts a pick-file activity for a result.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("org.openintents.action.PICK_FILE", pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file:///sdcard/fonts/a.ttf")));
		assertEquals("/sdcard/fonts/a.ttf", stored().get("key_custom_font"));

		// ないとき: 入力ダイアログ
		shadowOf(app).checkActivities(true);
		click(display, "key_custom_font");
		DialogFragment input = (DialogFragment) activity.getFragmentManager().findFragmentByTag("pick_font");
		EditText field = find(input.getDialog().getWindow().getDecorView(), EditText.class);
		// The field starts with the value stored by the first half of the test.
		assertEquals("/sdcard/fonts/a.ttf", field.getText().toString());
		field.setText("/sdcard/b.ttf");
		ok(input.getDialog());
		assertEquals("/sdcard/b.ttf", stored().get("key_custom_font"));
	}

	@Test
	public void contactsBookmarksApplicationsChangesToastTheRestartNote() {
		MainPreference settings = openSettings(Host.start());
		String[] keys = { "key_contacts_tab", "key_bookmark_tab", "key_application_tab" };
		Class<?>[] screens = { PrefContacts.class, PrefBookmarks.class, PrefApplications.class };
		// The expected values are set by hand, so they must change if a screen's default changes.
		boolean[] after = { false, true, false }; // 既定の反対
		for (int i = 0; i < keys.length; i++) {
			// Reset each round so one screen's toast cannot pass for the next one's.
			ShadowToast.reset();
			click((PreferenceFragment) openScreen(settings, screens[i].asSubclass(Fragment.class)), keys[i]);
			assertEquals(after[i], stored().get(keys[i]));
			assertEquals(app.getString(StringIds.msg_change_after_reboot), toast());
		}
	}

	@Test
	public void convertCombineIsStoredEncoded() {
		PrefConvert convert = openScreen(PrefConvert.class);
		EditTextPreference combine = (EditTextPreference) click(convert, "key_combine");
		// The Java literal is the six characters backslash, n, two dashes, backslash, t, as a user
		// would type them.
		combine.getEditText().setText("\\n--\\t");
		ok(combine.getDialog());
		assertEquals("\\n--\\t", stored().get("key_combine"));
		// The same text is stored raw under key_combine and decoded into a real newline and tab
		// under key_combine_separator.
		assertEquals("\n--\t", SharedPrefs.getInstance().getString("key_combine_separator", ""));
	}

	@Test
	public void extraWebSearchSwitchesTextSearchActivity() {
		PrefExtra extra = openScreen(PrefExtra.class);
		// The default is false, so the first tap stores true and enables TextSearchActivity and
		// the second disables it again.
		click(extra, "key_websearch");
		assertEquals(true, stored().get("key_websearch"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(TextSearchActivity.class));
		click(extra, "key_websearch");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(TextSearchActivity.class));
	}

	@Test
	public void aboutShowsTheHtmlWithItsImage() {
		PrefAbout about = openScreen(PrefAbout.class);
		TextView text = (TextView) about.getView().findViewById(Id.about);
		String shown = text.getText().toString();
		assertTrue(shown, shown.contains(app.getString(StringIds.app_name)));
		// The version line is built from the same format string with "1.0" as its argument.
		assertTrue(shown, shown.contains(app.getString(StringIds.about_format_version, "1.0")));
		assertTrue(shown, shown.contains(app.getString(StringIds.about_author)));
		assertTrue(shown, shown.contains(app.getString(StringIds.about_homepage)));
		// Exactly one ImageSpan must cover the rendered text, so the HTML's image was kept.
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
	}

	// ---- 3. 長押しメニューの順序 ----

	@Test
	public void functionOrderIsStoredAndTheHistoryLongPressMenuFollowsIt() {
		PrefClipboard clipboard = openScreen(PrefClipboard.class);
		DialogPreference sort = (DialogPreference) click(clipboard, "key_func_history");
		// 既定: Copy, Copy and close, View, Edit, Share, Delete, Register, Reserve
		row(rows(sort), 2).findViewById(Id.btn_up).performClick(); // View を上へ
		row(rows(sort), 0).findViewById(Id.chk_enable).performClick(); // Copy を外す
		row(rows(sort), 7).findViewById(Id.btn_down).performClick(); // 末尾は動かない
		ok(sort.getDialog());
		// Trace: up on View gives Copy, View, Copy and close, and so on; unchecking Copy drops it,
		// and down on the last row does nothing, so only checked items are saved in list order.
		assertEquals("VIEW,COPY_CLOSE,EDIT,SHARE,DELETE,REGIST,RESERVE", stored().get("key_func_history"));

		// 履歴タブの行を長押し: 有効なものだけ、保存した順
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// One history row gives the list a position 0 to long-press.
		new HistoryRepository(app).addText("a");
		Activity main = Host.start();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("View", "Copy and close", "Edit", "Share", "Delete", "Register", "Reserve"),
				longPressMenu(main));

		// 全部外して OK: 空の一覧が保存され、既定の全部には戻らない
		sort = (DialogPreference) click(clipboard, "key_func_history");
		// Clicks the first seven rows, one per function in the list saved above.
		for (int i = 0; i < 7; i++) {
			row(rows(sort), i).findViewById(Id.chk_enable).performClick();
		}
		ok(sort.getDialog());
		// An empty string, not a missing key, is what keeps the menu from falling back to every
		// function.
		assertEquals("", stored().get("key_func_history"));
		assertEquals(Arrays.asList(), longPressMenu(main));
	}

	/** 履歴タブの先頭の行を長押しして出た機能. */
	private static List<String> longPressMenu(Activity main) {
		ListView list = (ListView) main.findViewById(Id.lvwHistory);
		// The listener is called directly with a null view and position 0, the row added above.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowLooper.idleMainLooper();
		// The menu is a dialog fragment tagged long_press, so the pending transaction is run
		// before it is looked up.
		main.getFragmentManager().executePendingTransactions();
		ListView menu = ((AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag("long_press"))
				.getDialog()).getListView();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < menu.getCount(); i++) {
			// Each label is the item's toString.
			labels.add(menu.getItemAtPosition(i).toString());
		}
		return labels;
	}

	// ---- 4. 隠す連絡先グループ ----

	@Test
	public void uncheckedContactGroupIsStoredAndLeftOutOfTheTab() {
		// Runs the contact-group loading tasks inline.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FakeContactsProvider provider = FakeContactsProvider.install();
		provider.group("Club");
		// group returns the new group's id, which is what the setting stores.
		long work = provider.group("Work");
		PrefContacts contacts = openScreen(PrefContacts.class);
		DialogPreference groups = (DialogPreference) click(contacts, "key_contacts_group");
		ListAdapter rows = rows(groups);
		// Row 1 is checked to be Work so the uncheck below hits the intended group.
		assertEquals("Work", ((TextView) row(rows, 1).findViewById(Id.item_name)).getText().toString());
		row(rows, 1).findViewById(Id.chk_enable).performClick();
		ok(groups.getDialog());
		// Unchecked groups are stored by id as text, here only Work's id.
		assertEquals(String.valueOf(work), stored().get("key_contacts_group"));
		assertEquals(app.getString(StringIds.msg_change_after_reboot), toast());

		// 連絡先タブのグループ選択: 隠したものは出ない
		Activity main = Host.start();
		// findViewWithTag compares with equals, so the boxed Integer 2 finds the tab view tagged
		// with it.
		main.getWindow().getDecorView().findViewWithTag(2).performClick();
		ShadowLooper.idleMainLooper();
		Spinner spinner = (Spinner) main.findViewById(Id.spnGroup);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) {
			shown.add(spinner.getItemAtPosition(i).toString());
		}
		// The spinner lists the all-contacts entry first, then the groups still shown; Work is
		// left out.
		assertEquals(Arrays.asList(app.getString(StringIds.contacts_all), "Club"), shown);
		provider.shutdown();
	}

	// ---- 5. 他アプリからのテキスト ----

	private static Intent send(String text) {
		// The intent other apps send to share plain text.
		return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
	}

	@Test
	public void sharedTextIsSavedToHistoryAndClipboardAndTheScreenCloses() {
		Activity share = Host.start(ShareActivity.class, send("from another app")).get();
		// The activity finishes during its own start, after saving the text to history and the
		// clipboard.
		assertTrue(share.isFinishing());
		assertEquals(Arrays.asList("from another app"), history());
		assertEquals("from another app",
				app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void blankSharedTextSavesNothing() {
		// Text holding only a space and a newline counts as blank.
		Activity search = Host.start(TextSearchActivity.class, send("  \n")).get();
		assertTrue(search.isFinishing());
		assertTrue(history().isEmpty());
		// A null primary clip shows nothing was copied.
		assertNull(app.getSystemService(ClipboardManager.class).getPrimaryClip());
	}
}
