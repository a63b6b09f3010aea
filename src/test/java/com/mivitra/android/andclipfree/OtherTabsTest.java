/*
 * Runs the Contacts (tab 2), Applications (tab 4) and Extra (tab 5) tabs from app start on fake
 * data. setUp installs a fake contacts provider with two groups and four contacts, plus two
 * launcher apps besides the app itself, and makes AsyncTask work run inline so loader results only
 * wait for the main looper. Tests that interleave user actions with loading swap the executor for
 * a list and release the queued jobs with run. Helpers read list rows through the adapter's
 * getView, reach dialogs through their fragment tags, and read outcomes from the shadow clipboard,
 * started activities and posted notifications.
 */
package com.mivitra.android.andclipfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.Id;

import com.mivitra.android.andcliplib.common.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 連絡先 (タブ 2)・アプリケーション (タブ 4)・その他 (タブ 5) の各機能を、アプリの起動から通す。
 */
@RunWith(RobolectricTestRunner.class)
public class OtherTabsTest {
	/**
	 * The screen reads these values when it starts, so each test writes its preferences before
	 * Host.start.
	 */
	private final SharedPrefs prefs = SharedPrefs.getInstance();
	private FakeContactsProvider contacts;
	/**
	 * Row id of the Family group; the group-filter test stores it in key_contacts_group.
	 */
	private long family;

	@Before
	public void setUp() {
		// ローダー (AsyncTaskLoader) をその場で走らせ、結果はメインルーパーで受け取る
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		contacts = FakeContactsProvider.install();
		long friends = contacts.group("System Group: Friends");
		family = contacts.group("System Group: Family");
		// Contact 3 has no phone and contact 4 has no mail, so each list shows three of the four.
		// Contact 2 carries a phonetic reading, and contact 4's name starts with a digit, which
		// gives it the 0-9 header.
		contacts.contact(1, "Bob Brown", null, "bob@example.com", "090-1111", friends);
		contacts.contact(2, "佐藤花子", "さとう", "hanako@example.jp", "080-2222", family);
		contacts.contact(3, "ｱｷﾗ", null, "akira@example.jp", null);
		contacts.contact(4, "123 Taxi", null, null, "03-3333");
		// The com.android package counts as a system app: it is listed only while
		// key_system_application_visible is true.
		installApp("org.example.notes", "Notes");
		installApp("com.android.calculator2", "Calculator");
	}

	@After
	public void tearDown() {
		// Shuts down the provider installed in setUp, so each test works with its own.
		contacts.shutdown();
	}

	@Test
	public void contactsListMailsThenPhonesWithIndexHeaders() {
		// The tab is found by its view tag, here 2 for Contacts, not by its child index.
		MainActivity act = openTab(Host.start(), 2);
		// Each index header precedes its rows. Kana groups come before Latin letters, and contact
		// 4 is absent because it has no mail.
		List<String> mails = Arrays.asList("あ", "akira@example.jp / ｱｷﾗ", "さ", "hanako@example.jp / 佐藤花子",
				"B", "bob@example.com / Bob Brown");
		assertEquals(mails, rows(act, Id.lvwContacts));

		// The phone list drops contact 3 and adds contact 4 under a 0-9 header placed after the
		// letter groups.
		shadowOf(act).clickMenuItem(Id.menu_main_contacts_phone);
		idle();
		assertEquals(Arrays.asList("さ", "080-2222 / 佐藤花子", "B", "090-1111 / Bob Brown", "0-9", "03-3333 / 123 Taxi"),
				rows(act, Id.lvwContacts));

		// Switching back must give exactly the first list again.
		shadowOf(act).clickMenuItem(Id.menu_main_contacts_mail);
		idle();
		assertEquals(mails, rows(act, Id.lvwContacts));
	}

	@Test
	public void contactGroupFilterLeavesOutHiddenGroup() {
		// With the Family id stored, the spinner must list only All and Friends.
		prefs.putString("key_contacts_group", String.valueOf(family));
		MainActivity act = openTab(Host.start(), 2);
		Spinner groups = (Spinner) act.findViewById(Id.spnGroup);
		assertEquals(2, groups.getCount());
		assertEquals("All", groups.getItemAtPosition(0).toString());
		assertEquals("Friends", groups.getItemAtPosition(1).toString());

		// Picking Friends reloads the list with its single member.
		groups.setSelection(1);
		idle();
		assertEquals(Arrays.asList("B", "bob@example.com / Bob Brown"), rows(act, Id.lvwContacts));
	}

	@Test
	public void contactPicksMadeWhileAListLoadsAreNotMixedUp() {
		List<Runnable> loads = new ArrayList<>();
		// Loader jobs are queued instead of run, so the menu and spinner picks below happen while
		// a load is still pending.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		// phones picked while the groups still load
		MainActivity act = openTab(Host.start(), 2);
		shadowOf(act).clickMenuItem(Id.menu_main_contacts_phone);
		// Once the queue is released, the later pick (phones) must win, and the spinner must hold
		// three entries because no group is hidden in this test.
		run(loads);
		assertEquals(3, ((Spinner) act.findViewById(Id.spnGroup)).getCount());
		assertEquals(Arrays.asList("さ", "080-2222 / 佐藤花子", "B", "090-1111 / Bob Brown", "0-9", "03-3333 / 123 Taxi"),
				rows(act, Id.lvwContacts));

		// a group picked while the mails of all load
		shadowOf(act).clickMenuItem(Id.menu_main_contacts_mail);
		((Spinner) act.findViewById(Id.spnGroup)).setSelection(2);
		// The spinner's selection callback is posted, so the test idles first. The result must
		// then be the mails of the group at index 2, which holds only contact 2.
		idle();
		run(loads);
		assertEquals(Arrays.asList("さ", "hanako@example.jp / 佐藤花子"), rows(act, Id.lvwContacts));
	}

	@Test
	public void contactTapCopiesOrGoesBackToSimeji() {
		// Started as MushActivity, a tap answers the caller: row 5 is Bob's mail row, and the
		// activity finishes with that mail in the replace_key extra.
		Activity mush = openTab(Host.start(MushActivity.class, null).get(), 2);
		tap(mush, Id.lvwContacts, 5);
		assertTrue(mush.isFinishing());
		assertEquals("bob@example.com", shadowOf(mush).getResultIntent().getStringExtra("replace_key"));

		MainActivity act = openTab(Host.start(), 2);
		// In MainActivity the same kind of tap copies instead; row 3 is contact 2's mail row.
		tap(act, Id.lvwContacts, 3);
		assertEquals("hanako@example.jp", clip());
	}

	@Test
	public void contactLongPressRunsEnabledFunctions() {
		// The order of the keys in this preference sets the order of the long-press items, as the
		// next assertion shows.
		prefs.putString("key_func_contacts", "COPY_TAG,SHARE,RESERVE,COPY,COPY_CLOSE");
		MainActivity act = openTab(Host.start(), 2);
		AlertDialog menu = longPress(act, Id.lvwContacts, 5, "longpress");
		assertEquals(Arrays.asList("Copy name", "Share", "Reserve", "Copy", "Copy and close"), items(menu));

		// Copy name copies the contact's name, while Copy (index 3) copies the mail shown as the
		// summary.
		shadowOf(menu).clickOnItem(0);
		assertEquals("Bob Brown", clip());
		choose(act, Id.lvwContacts, 5, "longpress", 3);
		assertEquals("bob@example.com", clip());
		// Share (1) opens a chooser, Reserve (2) posts a notification, and Copy and close (4)
		// copies and finishes the activity, which is why it comes last.
		choose(act, Id.lvwContacts, 1, "longpress", 1);
		assertEquals("akira@example.jp", sharedText(act));
		choose(act, Id.lvwContacts, 3, "longpress", 2);
		assertEquals(Arrays.asList("hanako@example.jp"), notificationTexts());
		choose(act, Id.lvwContacts, 1, "longpress", 4);
		assertEquals("akira@example.jp", clip());
		assertTrue(act.isFinishing());
	}

	@Test
	public void applicationsListShowsLauncherAppsWithIconLabelAndPackage() {
		// With system apps shown, rows are sorted by label and include the app itself.
		prefs.putBoolean("key_system_application_visible", true);
		MainActivity act = openTab(Host.start(), 4);
		assertEquals(Arrays.asList("AndClip Free / com.mivitra.android.andclipfree", "Calculator / com.android.calculator2",
				"Notes / org.example.notes"), rows(act, Id.lvwApplications));
		ListView list = (ListView) act.findViewById(Id.lvwApplications);
		// Row 2 is Notes; its row view is built through the adapter so the icon can be read.
		ImageView icon = (ImageView) list.getAdapter().getView(2, null, list).findViewById(Id.img_icon);
		assertNotNull(icon.getDrawable());
	}

	@Test
	public void systemAppsHiddenByDefault() {
		// Default preferences hide the com.android package, leaving two rows.
		MainActivity act = openTab(Host.start(), 4);
		assertEquals(Arrays.asList("AndClip Free / com.mivitra.android.andclipfree", "Notes / org.example.notes"),
				rows(act, Id.lvwApplications));
	}

	@Test
	public void applicationTapAndLongPressFunctions() {
		MainActivity act = openTab(Host.start(), 4);
		// A tap copies the label; row 1 is Notes because the system app is hidden.
		tap(act, Id.lvwApplications, 1);
		assertEquals("Notes", clip());

		AlertDialog menu = longPress(act, Id.lvwApplications, 1, "long_press");
		assertEquals(Arrays.asList("Copy", "Copy and close", "Copy package name", "Copy market link", "Share", "Reserve"),
				items(menu));
		// Items are picked by index in the order just asserted: 2 package name, 3 market link, 0
		// copy, 4 share, 5 reserve, then 1 copy and close, which finishes the activity.
		shadowOf(menu).clickOnItem(2);
		assertEquals("org.example.notes", clip());
		choose(act, Id.lvwApplications, 1, "long_press", 3);
		assertEquals("market://details?id=org.example.notes", clip());
		choose(act, Id.lvwApplications, 0, "long_press", 0);
		assertEquals("AndClip Free", clip());
		choose(act, Id.lvwApplications, 1, "long_press", 4);
		assertEquals("Notes", sharedText(act));
		choose(act, Id.lvwApplications, 1, "long_press", 5);
		assertEquals(Arrays.asList("Notes"), notificationTexts());
		choose(act, Id.lvwApplications, 1, "long_press", 1);
		assertEquals("Notes", clip());
		assertTrue(act.isFinishing());
	}

	@Test
	public void applicationMenuSurvivesTheSavedStateAndExportARotation() {
		// Export writes to external storage, so the storage state is set to mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List<Runnable> loads = new ArrayList<>();
		// Queued loads let the test decide when the list and export results arrive.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ActivityController<MainActivity> controller = Host.start(MainActivity.class, null);
		openTab(controller.get(), 4);
		run(loads);
		// the state that the device writes to a Parcel holds the long-press menu and its application
		longPress(controller.get(), Id.lvwApplications, 1, "long_press");
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		// Writing the bundle to a Parcel and reading it back, as the system does, requires
		// everything in it to be parcelable. The app's class loader lets its own parcelable
		// classes resolve.
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = parcel.readBundle(MainActivity.class.getClassLoader());
		parcel.recycle();
		// A new activity is built from the restored bundle, so the fragment manager re-creates the
		// long-press dialog from that state.
		controller = Robolectric.buildActivity(MainActivity.class).setup(restored);
		MainActivity again = controller.get();
		run(loads);
		// Item 0 is Copy, and it must act on Notes, the row pressed before the restore.
		shadowOf(dialog(again, "long_press")).clickOnItem(0);
		idle();
		assertEquals("Notes", clip());

		// the screen turned while the export runs: the list and the export each get their own result
		shadowOf(again).clickMenuItem(Id.menu_main_applications_export);
		// Confirming starts the export in the background, where the queue holds it.
		dialog(again, "dialog_export").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The activity is recreated while the export is still queued. run then delivers the list
		// load and the export, each to its own receiver.
		controller.recreate();
		run(loads);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "aNdClip/apps.txt").exists());
		// Two rows remain because the system app stays hidden.
		assertEquals(2, ((ListView) controller.get().findViewById(Id.lvwApplications)).getCount());
	}

	@Test
	public void exportWritesLabelPackageAndMarketLink() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The twelve extra apps sort before Notes, so the export must include rows never drawn.
		for (int i = 10; i < 22; i++) {
			installApp("org.example.app" + i, "App " + i); // Notes は画面の外の行になる
		}
		MainActivity act = openTab(Host.start(), 4);
		shadowOf(act).clickMenuItem(Id.menu_main_applications_export);
		AlertDialog confirm = dialog(act, "dialog_export");
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		File dir = Environment.getExternalStorageDirectory();
		List<String> lines = Files.readAllLines(new File(dir, "aNdClip/apps.txt").toPath());
		// There are 14 lines: the app itself, App 10 to App 21, and Notes, sorted by label, with
		// the system app left out. Each line is label, package and market link, separated by
		// commas.
		assertEquals(14, lines.size());
		assertEquals("AndClip Free,com.mivitra.android.andclipfree,market://details?id=com.mivitra.android.andclipfree",
				lines.get(0));
		assertEquals("Notes,org.example.notes,market://details?id=org.example.notes", lines.get(13));
		// The toast names the external storage directory, not the file.
		assertEquals("Written to " + dir, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void extraButtonsCopyAndReserveTheTimeOfThePress() throws Exception {
		// The millisecond pattern lets the copied time be compared with the moment of the press.
		prefs.putString("key_copy_datetime", "yyyy-MM-dd HH:mm:ss.SSS");
		prefs.putString("key_copy_date", "yyyy/MM/dd");
		MainActivity act = openTab(Host.start(), 5);
		// Sleeping 20 ms makes a time taken before the press, such as at tab open, land detectably
		// earlier than pressed.
		Thread.sleep(20);
		long pressed = System.currentTimeMillis();
		click(act, Id.btnDateTimeCopy);
		Date copied = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(clip());
		// The copied time must be at or after the press, so it is taken on the click.
		assertTrue(copied.getTime() >= pressed);
		click(act, Id.btnDateTimeReserve);
		assertTrue(notificationTexts().get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));

		click(act, Id.btnDateCopy);
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), clip());
		click(act, Id.btnDateReserve);
		// Reserving the date posts the same text that was just copied.
		assertTrue(notificationTexts().contains(clip()));
		click(act, Id.btnTimeCopy);
		assertTrue(clip().matches("\\d\\d:\\d\\d:\\d\\d"));
		click(act, Id.btnTimeReserve);
		assertTrue(notificationTexts().stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d:\\d\\d")));
	}

	@Test
	public void extraFormatChoiceAndCustomPattern() {
		MainActivity act = openTab(Host.start(), 5);
		// The choice dialog checks the entry of the current format: position 0 with no preference
		// set. Its fifth entry, index 4, is the custom one.
		click(act, Id.btnDateFormat);
		AlertDialog choice = dialog(act, "choice_format");
		assertEquals(0, choice.getListView().getCheckedItemPosition());
		assertEquals("Custom format", choice.getListView().getAdapter().getItem(4).toString());
		// Picking entry 1 stores its pattern at once.
		shadowOf(choice).clickOnItem(1);
		assertEquals("yyyy/MM/dd", prefs.getString("key_copy_date", ""));

		// The quoted 'h' is literal in a SimpleDateFormat pattern, so a copy reads like 09h41.
		enterCustomFormat(act, "HH'h'mm");
		assertEquals("HH'h'mm", prefs.getString("key_copy_time", ""));
		click(act, Id.btnTimeCopy);
		assertTrue(clip().matches("\\d\\dh\\d\\d"));
	}

	@Test
	public void customFormatRejectedByMessageFormat() {
		MainActivity act = openTab(Host.start(), 5);
		// 'q' is not a SimpleDateFormat letter, so the pattern is refused: the exception message
		// is shown as the toast and key_copy_time stays unset.
		enterCustomFormat(act, "HH:mm qq");
		assertEquals("Illegal pattern character 'q'", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getString("key_copy_time", ""));
	}

	// 時刻の書式ボタン → 最後の「カスタム」→ 入力ダイアログに書いて OK
	private void enterCustomFormat(Activity act, String pattern) {
		click(act, Id.btnTimeFormat);
		AlertDialog choice = dialog(act, "choice_format");
		// The last entry is the custom one, whatever the number of entries.
		shadowOf(choice).clickOnItem(choice.getListView().getCount() - 1);
		idle();
		AlertDialog input = dialog(act, "custom_format");
		EditText field = (EditText) shadowOf(input).getView();
		// The input starts from the current time format, HH:mm:ss when none is stored.
		assertEquals("HH:mm:ss", field.getText().toString());
		field.setText(pattern);
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Registers a package with a fixed label and one activity whose filter has MAIN and LAUNCHER,
	 * so a launcher-intent query finds it.
	 */
	private static void installApp(String pkg, String label) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(pm).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	private static void idle() {
		ShadowLooper.idleMainLooper();
	}

	// 溜めたローダーの仕事を順に走らせ、結果を受け取る
	private static void run(List<Runnable> loads) {
		while (!loads.isEmpty()) {
			// Idling after each job lets results that enqueue further jobs be picked up too; the
			// loop ends only when nothing is left.
			loads.remove(0).run();
			idle();
		}
	}

	private static <T extends Activity> T openTab(T act, int tab) {
		// Each tab view carries its number as an Integer tag and is searched for in the whole
		// window.
		act.getWindow().getDecorView().findViewWithTag(tab).performClick();
		idle();
		return act;
	}

	private static void click(Activity act, int button) {
		act.findViewById(button).performClick();
		idle();
	}

	// 表示される行: 名前 (と見出しでなければ " / " 要約)
	private static List<String> rows(Activity act, int listId) {
		ListView list = (ListView) act.findViewById(listId);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView summary = (TextView) row.findViewById(Id.item_summary);
			String name = ((TextView) row.findViewById(Id.item_name)).getText().toString();
			// Header rows hide their summary, so only the name is shown for them.
			rows.add(summary.getVisibility() == View.VISIBLE ? name + " / " + summary.getText() : name);
		}
		return rows;
	}

	private static void tap(Activity act, int listId, int position) {
		shadowOf((ListView) act.findViewById(listId)).performItemClick(position);
		idle();
	}

	private static AlertDialog longPress(Activity act, int listId, int position, String tag) {
		ListView list = (ListView) act.findViewById(listId);
		// The listener is called directly with a null view and with the position passed as the id,
		// so the fragment must work from the position alone.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		return dialog(act, tag);
	}

	private static void choose(Activity act, int listId, int position, String tag, int item) {
		shadowOf(longPress(act, listId, position, tag)).clickOnItem(item);
		idle();
	}

	private static AlertDialog dialog(Activity act, String tag) {
		// DialogFragment.show commits asynchronously, so pending transactions run before the
		// lookup by tag.
		act.getFragmentManager().executePendingTransactions();
		return (AlertDialog) ((DialogFragment) act.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private static List<String> items(AlertDialog dialog) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < dialog.getListView().getCount(); i++) {
			items.add(dialog.getListView().getAdapter().getItem(i).toString());
		}
		return items;
	}

	private static String clip() {
		ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
		// This is called only after a copy, since with no clip getPrimaryClip would be null.
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	private static String sharedText(Activity act) {
		// Each call consumes one started activity, so each call checks one share.
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	// 予約の通知 (監視サービスの通知は除く)
	private static List<String> notificationTexts() {
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		List<String> texts = new ArrayList<>();
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			// Reserve notifications are told apart by the action of their content intent.
			if ("Reserve Execute".equals(shadowOf(n.contentIntent).getSavedIntent().getAction())) {
				texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			}
		}
		return texts;
	}
}
