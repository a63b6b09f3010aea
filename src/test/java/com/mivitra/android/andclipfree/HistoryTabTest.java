/*
 * Drives the history tab of a running MainActivity under Robolectric: each test seeds history
 * through HistoryRepository, starts the activity, then acts as a user would through list taps,
 * long-press menus, dialogs, the options menu and the multi-select action mode. Results are
 * checked against the rows the list shows, the rows the repository returns and the clipboard text,
 * along with notifications, toasts and started activities. Helpers idle the main looper after each
 * action so posted work finishes before assertions, and started activities are built by hand from
 * their intents with their results relayed back explicitly.
 */
package com.mivitra.android.andclipfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Base64;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivitra.android.andcliplib.activity.EditHistoryDialog;
import com.mivitra.android.andcliplib.activity.ReplaceActivity;
import com.mivitra.android.andcliplib.activity.ViewHistoryActivity;
import com.mivitra.android.andcliplib.common.DatabaseHelper;
import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.data.HistoryData;
import com.mivitra.android.andcliplib.data.PasswordRecord;
import com.mivitra.android.andcliplib.fragments.HistoryListFragment;
import com.mivitra.android.andcliplib.history.HistoryRepository;
import com.mivitra.android.andcliplib.regist.RegistrationRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.clipboard.ClipUtils;
import app.resources.Id;
import app.resources.StringIds;

/**
 * 履歴タブ: 起動した MainActivity から各機能を動かす.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest {
	private Context context;
	private SharedPrefs prefs;
	private Activity activity;
	private HistoryListFragment fragment;

	@Before
	public void setUp() {
		// ローダーの AsyncTask をその場で動かす
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// prefs is the shared singleton, so settings a test writes are seen by the app code that
		// reads them.
		context = RuntimeEnvironment.getApplication();
		prefs = SharedPrefs.getInstance();
	}

	private void open(String... texts) {
		open(MainActivity.class, texts);
	}

	// 古い順に履歴へ入れてアプリを起動する
	private void open(Class<? extends MainActivity> cls, String... texts) {
		// Texts are added before the activity starts, so the list loads them on its first query;
		// the last text given is the newest row.
		for (String text : texts) {
			new HistoryRepository(context).addText(text);
		}
		activity = Host.start(cls, null).get();
		// The history tab is looked up by the tag it is added under; tests that switch tabs check
		// isHidden on these fragments.
		fragment = (HistoryListFragment) activity.getFragmentManager().findFragmentByTag("HistoryTabFragment");
		// Runs posted work so the list is filled before the caller reads it.
		ShadowLooper.idleMainLooper();
	}

	private ListView listView() {
		return (ListView) fragment.getView().findViewById(Id.lvwHistory);
	}

	/**
	 * Reads the adapter's items, so it covers every row whether or not a view exists for it.
	 */
	private List<String> shown() {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < listView().getCount(); i++) {
			texts.add(((HistoryData) listView().getItemAtPosition(i)).getContentText());
		}
		return texts;
	}

	private List<String> stored() {
		List<String> texts = new ArrayList<>();
		for (HistoryData data : new HistoryRepository(context).getRecentItems()) {
			texts.add(data.getContentText());
		}
		return texts;
	}

	// 画面の行のチェックボックス
	private List<Boolean> ticked() {
		List<Boolean> ticked = new ArrayList<>();
		// Only rows with an attached child view are read, so this sees the laid-out rows, which
		// covers the short lists used here.
		for (int i = 0; i < listView().getChildCount(); i++) {
			ticked.add(((CheckBox) listView().getChildAt(i).findViewById(Id.item_check)).isChecked());
		}
		return ticked;
	}

	// 更新日を 2000 年にする (期限が設定されていれば切れている)
	private void age(String text) {
		// Rewrites the update date of every history row with exactly this value; rows with other
		// text are untouched.
		new DatabaseHelper(context).getWritableDatabase()
				.execSQL("UPDATE history SET update_date = '2000-01-01 00:00:00' WHERE value = ?", new Object[] {text});
	}

	private String clip() {
		return ClipUtils.getClipboardText(context.getSystemService(ClipboardManager.class)).toString();
	}

	private void tap(int position) {
		// A null view is passed, so the click handler has to work from the position alone.
		listView().performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
	}

	private static Dialog dialog(Activity owner, String tag) {
		FragmentManager fm = owner.getFragmentManager();
		// Pending transactions run first so a dialog fragment shown just before can be found by
		// its tag.
		fm.executePendingTransactions();
		return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
	}

	private static void choose(AlertDialog dialog, String label) {
		// Matches the label against each item's text and clicks the first hit; a missing label
		// fails the test with the label in the message.
		for (int i = 0; i < dialog.getListView().getCount(); i++) {
			if (label.equals(dialog.getListView().getItemAtPosition(i).toString())) {
				shadowOf(dialog).clickOnItem(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	// 長押しのメニューから機能を選ぶ
	private void longPress(int position, int label) {
		// Calls the long-click listener directly, then picks the entry from the dialog tagged
		// long_press.
		listView().getOnItemLongClickListener().onItemLongClick(listView(), null, position, position);
		ShadowLooper.idleMainLooper();
		choose((AlertDialog) dialog(activity, "long_press"), context.getString(label));
	}

	private static void press(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		ShadowLooper.idleMainLooper();
	}

	// InputDialogFragment の入力欄
	private static EditText input(Dialog dialog) {
		// Relies on the dialog's custom view holding the EditText as its first child.
		return (EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
	}

	/**
	 * The intent last taken by started, kept so save can hand the edit result back for the same
	 * request.
	 */
	private Intent request;

	// 履歴タブが開いたアクティビティを動かす
	private <T extends Activity> T started(Class<T> cls) {
		// Takes the next queued start request, checks its target class, and builds that activity
		// from it through setup.
		request = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(cls, request).setup().get();
	}

	private List<Notification> reserved(String text) {
		List<Notification> found = new ArrayList<>();
		for (Notification n : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
			// String.valueOf turns a missing text extra into the string "null", so notifications
			// without text are skipped instead of throwing.
			if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				found.add(n);
			}
		}
		return found;
	}

	private ActionMode actionMode() throws Exception {
		// Reads the fragment's private actionMode field by reflection, so renaming that field
		// breaks these tests; a null result means action mode has ended.
		java.lang.reflect.Field field = HistoryListFragment.class.getDeclaredField("actionMode");
		field.setAccessible(true);
		return (ActionMode) field.get(fragment);
	}

	private void action(int id) throws Exception {
		// Runs a menu item of the live action mode, so action mode must already be open.
		actionMode().getMenu().performIdentifierAction(id, 0);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void listIsNewestFirstWithinTheMaximumAndReloadsOnANewClip() throws Exception {
		// With the expiry set to 10, the row aged to 2000 is left out, leaving d, c, b, a newest
		// first.
		prefs.putString("key_history_expire", "10");
		for (String text : new String[] {"a", "b", "c", "d", "old"}) {
			new HistoryRepository(context).addText(text);
		}
		age("old");
		open();
		assertEquals(List.of("d", "c", "b", "a"), shown());
		// Builds the first row view straight from the adapter: it shows the text, a date in
		// year-month-day form, and no checkbox outside multi-select.
		View row = listView().getAdapter().getView(0, null, listView());
		assertEquals("d", ((TextView) row.findViewById(Id.item_name)).getText().toString());
		assertTrue(((TextView) row.findViewById(Id.item_date)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d .*"));
		assertEquals(View.GONE, row.findViewById(Id.item_check).getVisibility());

		// 監視サービスが新しいクリップを記録し、MainActivity のコールバックで上限件数まで読み直す
		prefs.putString("key_history_max", "3");
		context.getSystemService(ClipboardManager.class).setPrimaryClip(ClipUtils.createClip("e"));
		ShadowLooper.idleMainLooper();
		// e joins d, c, b, a and the list is cut to the first three.
		assertEquals(List.of("e", "d", "c"), shown());

		// 古い日付の d を再びコピーすると、更新日が今になり期限切れで消えない
		age("d");
		context.getSystemService(ClipboardManager.class).setPrimaryClip(ClipUtils.createClip("d"));
		ShadowLooper.idleMainLooper();
		// d moves to the top and the cap of 3 still holds: d, e, c.
		assertEquals(List.of("d", "e", "c"), shown());
	}

	@Test
	public void tapCopiesBackAndClosesWithCopyAndClose() {
		open("a", "b");
		// Rows are newest first, so position 1 is a.
		tap(1);
		assertEquals("a", clip());
		assertFalse(activity.isFinishing());
		// コピーした a が先頭に上がる
		prefs.putBoolean("key_copyandclose", true);
		// After the first copy the order is a, b, so position 1 is now b.
		tap(1);
		assertEquals("b", clip());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tapInSimejiModeReturnsTheText() {
		open(MushActivity.class, "a", "b");
		tap(1);
		// The text goes back as the activity result under replace_key, and the clipboard stays
		// empty.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("a", shadowOf(activity).getResultIntent().getStringExtra("replace_key"));
		assertEquals("", clip());
	}

	@Test
	public void itemMenuFollowsTheSettingAndRunsCopyShareAndCopyClose() {
		prefs.putString("key_func_history", "SHARE,COPY,COPY_CLOSE");
		open("a", "b");
		listView().getOnItemLongClickListener().onItemLongClick(listView(), null, 1, 1);
		ShadowLooper.idleMainLooper();
		AlertDialog menu = (AlertDialog) dialog(activity, "long_press");
		// The menu holds exactly the three functions named in the setting, in the setting's order.
		assertEquals(3, menu.getListView().getCount());
		assertEquals(context.getString(StringIds.func_share), menu.getListView().getItemAtPosition(0).toString());
		choose(menu, context.getString(StringIds.func_copy));
		assertEquals("a", clip());

		// Copying a moved it to the top, so row 0 is a here.
		longPress(0, StringIds.func_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a send intent carrying the row text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("a", send.getStringExtra(Intent.EXTRA_TEXT));

		longPress(1, StringIds.func_copy_close);
		assertEquals("b", clip());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deleteConfirmsAndTheFirstRowClearsTheClipboard() {
		open("a", "b", "c");
		longPress(1, StringIds.func_delete);
		// Deletes b from c, b, a after confirming.
		press(dialog(activity, "delete_confirm"), Dialog.BUTTON_POSITIVE);
		assertEquals(List.of("c", "a"), shown());
		assertEquals(List.of("c", "a"), stored());

		prefs.putBoolean("key_delete_confirm", false);
		// Puts c, already the first row, on the clipboard, so the last check shows the clipboard
		// is cleared when the first row is deleted.
		context.getSystemService(ClipboardManager.class).setPrimaryClip(ClipUtils.createClip("c"));
		ShadowLooper.idleMainLooper();
		longPress(0, StringIds.func_delete);
		assertEquals(List.of("a"), shown());
		assertEquals(List.of("a"), stored());
		assertEquals("", clip());
	}

	@Test
	public void reserveNotificationPutsTheTextOnTheClipboardAndRecordsIt() throws Exception {
		open("a", "b");
		// Reserving posts exactly one notification with the text and does not copy it.
		longPress(1, StringIds.func_reserve);
		List<Notification> posted = reserved("a");
		assertEquals(1, posted.size());
		assertEquals("", clip());

		// Firing the notification copies a, which also moves it to the top of the history.
		posted.get(0).contentIntent.send();
		ShadowLooper.idleMainLooper();
		assertEquals("a", clip());
		assertEquals(List.of("a", "b"), stored());
		assertEquals(List.of("a", "b"), shown());
	}

	@Test
	public void viewShowsTheTextLengthDatesWithSizeAndFont() throws Exception {
		File font = new File(context.getFilesDir(), "custom.ttf");
		// One byte is enough here; the test only checks that the file name reaches the typeface.
		Files.write(font.toPath(), new byte[] {0});
		prefs.putString("key_custom_font", font.getPath());
		open("hello");
		longPress(0, StringIds.func_view);
		ViewHistoryActivity view = started(ViewHistoryActivity.class);
		TextView text = view.findViewById(Id.txtData);
		assertEquals("hello", text.getText().toString());
		assertEquals("5", ((TextView) view.findViewById(Id.txtLength)).getText().toString());
		// The item was never updated, so both labels show its creation date.
		String date = new HistoryRepository(context).getLatestItem().getCreateDate();
		assertEquals(context.getString(StringIds.view_create_date, date),
				((TextView) view.findViewById(Id.txtCreateDate)).getText().toString());
		assertEquals(context.getString(StringIds.view_update_date, date),
				((TextView) view.findViewById(Id.txtUpdateDate)).getText().toString());
		((SeekBar) view.findViewById(Id.seekBar)).setProgress(40);
		// Progress 40 gives a text size of 40 in scaled pixels, so dividing by scaledDensity
		// returns 40.
		assertEquals(40f, text.getTextSize() / view.getResources().getDisplayMetrics().scaledDensity, 0.01f);
		ShadowLegacyTypeface typeface = Shadow.extract(text.getTypeface());
		assertEquals("custom.ttf", typeface.getFontDescription().getFamilyName());
		view.findViewById(Id.btnOK).performClick();
		assertTrue(view.isFinishing());
	}

	private EditHistoryDialog edit(int position) {
		// started records the request that save later relays.
		longPress(position, StringIds.func_edit);
		return started(EditHistoryDialog.class);
	}

	private void save(EditHistoryDialog edit, String text) {
		((EditText) edit.findViewById(Id.txtData)).setText(text);
		edit.findViewById(Id.btnSave).performClick();
		assertTrue(edit.isFinishing());
		// The edit activity was built by hand, so its result is handed to the main activity
		// explicitly for the recorded request.
		shadowOf(activity).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	private void replace(EditHistoryDialog edit, String before, String after, boolean regex) {
		edit.findViewById(Id.btnConvert).performClick();
		ShadowLooper.idleMainLooper();
		// Convert entry 0 opens the replace screen; its intent is taken from the edit activity's
		// queue.
		shadowOf((AlertDialog) dialog(edit, "convert_dialog")).clickOnItem(0);
		Intent intent = shadowOf(edit).getNextStartedActivity();
		ReplaceActivity replace = Robolectric.buildActivity(ReplaceActivity.class, intent).setup().get();
		((EditText) replace.findViewById(Id.txtBefore)).setText(before);
		((EditText) replace.findViewById(Id.txtAfter)).setText(after);
		((CheckBox) replace.findViewById(Id.chkRegex)).setChecked(regex);
		replace.findViewById(Id.btnOK).performClick();
		ShadowLooper.idleMainLooper();
		// A refused replace does not finish, so nothing is relayed and the edit text stays as it
		// was.
		if (replace.isFinishing()) {
			shadowOf(edit).receiveResult(intent, shadowOf(replace).getResultCode(), shadowOf(replace).getResultIntent());
		}
	}

	@Test
	public void editConvertsReplacesResetsAndSaves() {
		prefs.putString("key_history_expire", "10");
		open("a1b22", "top");
		EditHistoryDialog edit = edit(1);
		EditText text = edit.findViewById(Id.txtData);
		assertEquals("a1b22", text.getText().toString());
		assertEquals("5", ((TextView) edit.findViewById(Id.txtLength)).getText().toString());

		edit.findViewById(Id.btnConvert).performClick();
		ShadowLooper.idleMainLooper();
		// Entry 1 upper-cases the text: a1b22 becomes A1B22.
		shadowOf((AlertDialog) dialog(edit, "convert_dialog")).clickOnItem(1);
		assertEquals("A1B22", text.getText().toString());
		// The regex \d+ turns each digit run into one mark: A1B22 becomes A#B#.
		replace(edit, "\\d+", "#", true);
		assertEquals("A#B#", text.getText().toString());
		// A literal replace of # with - gives A-B-.
		replace(edit, "#", "-", false);
		assertEquals("A-B-", text.getText().toString());
		// Reset restores the stored text, undoing all three conversions.
		edit.findViewById(Id.btnReset).performClick();
		assertEquals("a1b22", text.getText().toString());

		// 保存で更新日が今になり、古い日付のままなら期限切れで消える行も残る
		age("a1b22");
		// The saved row keeps its place after top, carrying its new text.
		save(edit, "edited");
		assertEquals(List.of("top", "edited"), stored());
		assertEquals(List.of("top", "edited"), shown());

		// 先頭の行はクリップボードへ
		save(edit(0), "new top");
		assertEquals("new top", clip());

		edit = edit(0);
		edit.findViewById(Id.btnCancel).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
	}

	@Test
	public void blankReplaceIsRefused() {
		open("a");
		EditHistoryDialog edit = edit(0);
		// An empty before-text leaves ReplaceActivity open, so replace relays nothing.
		replace(edit, "", "x", false);
		assertEquals(context.getString(StringIds.msg_err_input_empty), ShadowToast.getTextOfLatestToast());
		assertEquals("a", ((EditText) edit.findViewById(Id.txtData)).getText().toString());
	}

	@Test
	public void saveToAFolderStoresTheItemAndSwitchesToRegistered() {
		// The folder is created before the app starts, so the folder spinner lists it as /work
		// after its first entry.
		PasswordRecord folder = new RegistrationRepository(context).addFolder(0, "", "work", "");
		open("a", "b");
		longPress(1, StringIds.func_regist);
		Dialog regist = dialog(activity, "regist_history");
		Spinner spinner = regist.findViewById(Id.spnFolder);
		assertEquals(2, spinner.getCount());
		assertEquals("/work", spinner.getItemAtPosition(1).toString());
		// Picks /work; the summary typed next is stored in the tag column, as the query below
		// checks.
		spinner.setSelection(1);
		((EditText) regist.findViewById(Id.txtSummary)).setText("note");
		regist.findViewById(Id.btnOK).performClick();
		// Runs the tab switch queued by the OK button before checking which tab is shown.
		activity.getFragmentManager().executePendingTransactions();

		// Looks up rows under the new folder's id; a, at position 1, is the one saved.
		Cursor c = new DatabaseHelper(context).getReadableDatabase()
				.rawQuery("SELECT value, tag FROM registration WHERE parent = " + folder.getId(), null);
		assertTrue(c.moveToFirst());
		assertEquals("a", c.getString(0));
		assertEquals("note", c.getString(1));
		c.close();
		// Saving switches from the history tab to the registered tab.
		assertTrue(fragment.isHidden());
		assertFalse(activity.getFragmentManager().findFragmentByTag("RegistTabFragment").isHidden());
	}

	@Test
	public void clearAllConfirms() {
		open("a", "b");
		menu(Id.menu_main_clear);
		press(dialog(activity, "clear_confirm"), Dialog.BUTTON_POSITIVE);
		assertEquals(List.of(), stored());
		assertEquals(List.of(), shown());
		assertEquals("", clip());
	}

	@Test
	public void multiSelectSelectsCombinesReservesSavesAndDeletes() throws Exception {
		prefs.putString("key_combine_separator", "+");
		open("a", "b", "c");
		menu(Id.menu_main_multi_select_history);
		// Selecting all checks the three rows c, b, a; tapping row 0 then unticks c.
		action(Id.menu_history_multi_select_all);
		assertEquals("3 selected", actionMode().getSubtitle());
		assertEquals(3, listView().getCheckedItemCount());
		assertEquals(List.of(true, true, true), ticked());
		tap(0);
		assertEquals("2 selected", actionMode().getSubtitle());
		assertEquals(List.of(false, true, true), ticked());
		// Reserve posts one notification per checked row, a and b but not c, and ends action mode.
		action(Id.menu_history_multi_copy_reserve);
		assertEquals(1, reserved("a").size());
		assertEquals(1, reserved("b").size());
		assertEquals(0, reserved("c").size());
		assertNull(actionMode());

		menu(Id.menu_main_multi_select_history);
		// Rows 0 and 1 are c and b, so combine joins them in list order with the separator: c+b.
		tap(0);
		tap(1);
		action(Id.menu_history_multi_combine);
		assertEquals("c+b", clip());

		// 結合したテキストも履歴に入る: c+b, c, b, a
		menu(Id.menu_main_multi_select_history);
		// With c+b on top the list is c+b, c, b, a, so rows 1 and 2 are c and b.
		tap(1);
		tap(2);
		action(Id.menu_history_multi_delete);
		press(dialog(activity, "multi_delete_confirm"), Dialog.BUTTON_POSITIVE);
		assertEquals(List.of("c+b", "a"), stored());
		assertEquals(List.of("c+b", "a"), shown());
		assertNull(actionMode());

		menu(Id.menu_main_multi_select_history);
		tap(0);
		tap(1);
		// Saving the two remaining rows, c+b and a, with the dialog's defaults adds two
		// registrations.
		action(Id.menu_history_multi_regist_history);
		dialog(activity, "regist_history").findViewById(Id.btnOK).performClick();
		assertEquals(2, new RegistrationRepository(context).listRegistrations(0, "").size());
	}

	@Test
	public void multiSelectWithNothingCheckedSaysSo() throws Exception {
		open("a");
		menu(Id.menu_main_multi_select_history);
		action(Id.menu_history_multi_combine);
		// The action mode stays open after the refusal.
		assertEquals("Combine: nothing is selected.", ShadowToast.getTextOfLatestToast());
		assertNotNull(actionMode());
	}

	@Test
	public void exportWritesBase64LinesAndImportReplacesTheHistory() throws Exception {
		// 起動の間に上限を超えた履歴: 一覧に見える新しい 2 件を古い順に書く
		prefs.putString("key_history_max", "2");
		// Three texts with a maximum of 2, so a is over the limit and is not exported.
		open("a", "b", "c");
		menu(Id.menu_main_history_export);
		Dialog export = dialog(activity, "export_select");
		File file = new File(context.getExternalFilesDir(null), "history.base64");
		// The path field starts at history.base64 in the app's external files directory.
		assertEquals(file.getPath(), input(export).getText().toString());
		press(export, Dialog.BUTTON_POSITIVE);
		assertEquals(context.getString(StringIds.msg_export_success), ShadowToast.getTextOfLatestToast());
		// One Base64 line per item, oldest first: b then c.
		assertEquals(List.of(b64("b"), b64("c")), Files.readAllLines(file.toPath()));

		// Importing replaces the whole history, and the last line becomes the newest row, so x, y
		// shows as y, x.
		Files.write(file.toPath(), List.of(b64("x"), b64("y")));
		menu(Id.menu_main_history_import);
		press(dialog(activity, "import_select"), Dialog.BUTTON_POSITIVE);
		// Import asks twice: first for the path, then for confirmation.
		press(dialog(activity, "import_confirm"), Dialog.BUTTON_POSITIVE);
		assertEquals(context.getString(StringIds.msg_import_success), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("y", "x"), stored());
		assertEquals(List.of("y", "x"), shown());
	}

	@Test
	public void importOfAMissingFileIsRefused() {
		open("a");
		menu(Id.menu_main_history_import);
		Dialog input = dialog(activity, "import_select");
		// A path that does not exist gives a not-found toast and leaves the history as it was.
		input(input).setText("/nonexistent/history.base64");
		press(input, Dialog.BUTTON_POSITIVE);
		assertEquals(context.getString(StringIds.msg_import_file_not_found), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("a"), stored());
	}

	private static String b64(String text) {
		// NO_WRAP keeps each encoding on one line, matching one entry per line in the file.
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
