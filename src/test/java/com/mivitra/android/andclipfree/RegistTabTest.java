/*
 * Exercises the Registered tab through real screens. Data goes straight into the database through
 * RegistrationRepository, then Host.start opens the app and the tab is opened. Rows are tapped and
 * long-pressed, menu items clicked, and dialogs and child activities answered. Results are checked
 * on screen, in the database, in the clipboard and in notifications. screen() renders the current
 * path followed by the row values, and most helpers find rows by value through it. Robolectric
 * does not run child activities by itself: launch builds the one the tab started from its intent,
 * and finish hands its result back to main.
 */
package com.mivitra.android.andclipfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import app.resources.DrawableIds;
import app.resources.Id;
import app.resources.StringIds;
import app.util.AppUtil;

import com.mivitra.android.andcliplib.activity.*;
import com.mivitra.android.andcliplib.common.DatabaseHelper;
import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.data.HistoryData;
import com.mivitra.android.andcliplib.data.PasswordEntry;
import com.mivitra.android.andcliplib.data.PasswordRecord;
import com.mivitra.android.andcliplib.fragments.RegistrationFragment;
import com.mivitra.android.andcliplib.regist.RegistrationRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.*;
import java.util.stream.Collectors;

/**
 * 登録タブ: アプリの起動から、タブ・タップ・長押し・メニュー・ダイアログ・画面を通して各機能を動かす。
 */
@RunWith(RobolectricTestRunner.class)
public class RegistTabTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharedPrefs prefs = SharedPrefs.getInstance();
	/**
	 * main is set by open; request is set by launch and is needed by finish to route the child's
	 * result.
	 */
	private MainActivity main;
	private Intent request;

	@Before
	public void setUp() {
		// ローダーの loadInBackground をその場で走らせ、結果はメインルーパーで届く
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	// --- 準備と操作 ---

	private RegistrationRepository store() { return new RegistrationRepository(ctx); }

	/** パスワード "pw" 付き (locked) か無しのフォルダ */
	private PasswordRecord folder(long parent, String name, boolean locked) {
		// addFolder takes parent, password, name and tag; an empty password leaves the folder
		// unlocked, and parent 0 is the root.
		return store().addFolder(parent, locked ? "pw" : "", name, "");
	}

	/** フォルダ (null ならルート) に、そのパスワードで暗号化して登録する */
	private void item(PasswordRecord folder, String value, String tag) {
		// In a locked folder the item is stored under the salted hash of "pw" for that folder's
		// salt; elsewhere the key is empty and the value stays plain.
		boolean locked = folder != null && !folder.getPassword().isEmpty();
		store().addRegistration(folder == null ? 0 : folder.getId(),
				locked ? AppUtil.hashWithSalt("pw", folder.getSalt()) : "", value, tag);
	}

	private static HistoryData history(String text) {
		HistoryData data = new HistoryData();
		data.setContentText(text);
		return data;
	}

	private static void idle() { ShadowLooper.idleMainLooper(); }

	private void open(MainActivity activity) {
		main = activity;
		tab(1);
	}

	private void tab(int tab) {
		main.getWindow().getDecorView().findViewWithTag(tab).performClick();
		idle();
	}

	private RegistrationFragment frag() {
		return (RegistrationFragment) main.getFragmentManager().findFragmentByTag("RegistTabFragment");
	}

	private ListView list() { return frag().getView().findViewById(Id.lvwRegist); }

	/** 現在のパスと一覧 */
	private String screen() {
		// A folder sub with rows ../, deep and inner renders as "/sub ../,deep,inner", with one
		// space between the path and the rows.
		StringJoiner rows = new StringJoiner(",", text(frag().getView(), Id.lblCurrentPathValue) + " ", "");
		for (int i = 0; i < list().getCount(); i++) {
			rows.add(((PasswordEntry) list().getItemAtPosition(i)).getValue());
		}
		return rows.toString();
	}

	private int position(String value) {
		// Only the first space splits the path from the rows, so a value such as "in b" still
		// matches. Values used in a test are kept unique and free of commas.
		return Arrays.asList(screen().split(" ", 2)[1].split(",")).indexOf(value);
	}

	private View row(String value) { return list().getAdapter().getView(position(value), null, list()); }

	private void tap(String value) {
		// The row view comes from the adapter, not the ListView's children, so rows off screen can
		// be tapped.
		list().performItemClick(row(value), position(value), 0);
		idle();
	}

	private int icon(String value) {
		// Compares the resource the icon was created from, for example DrawableIds.folder_crypt
		// for a locked folder.
		return shadowOf(((ImageView) row(value).findViewById(Id.imgIcon)).getDrawable()).getCreatedFromResId();
	}

	private void menu(int id) {
		shadowOf(main).clickMenuItem(id);
		idle();
	}

	/** 長押しで出た機能の一覧 */
	private String longPress(String value) {
		// Returns the long-press item labels in dialog order, joined with commas.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, position(value), 0);
		idle();
		return String.join(",", shadowOf(alert(main.getFragmentManager(), "long_press")).getItems());
	}

	private void longPress(String value, int label) {
		// The item is found by its label, so the test does not depend on which functions come
		// before it.
		int index = Arrays.asList(longPress(value).split(",")).indexOf(ctx.getString(label));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	private Dialog dialog(String tag) { return dialog(main.getFragmentManager(), tag); }

	private static Dialog dialog(FragmentManager fm, String tag) {
		fm.executePendingTransactions();
		return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
	}

	private static AlertDialog alert(FragmentManager fm, String tag) { return (AlertDialog) dialog(fm, tag); }

	private void press(String tag, int which) {
		alert(main.getFragmentManager(), tag).getButton(which).performClick();
		idle();
	}

	private static View find(Object owner, int id) {
		// Accepts an activity, a dialog or a view, so helpers work alike on main, child activities
		// and dialog layouts.
		return owner instanceof Activity ? ((Activity) owner).findViewById(id)
				: owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((View) owner).findViewById(id);
	}

	private static String text(Object owner, int id) { return ((TextView) find(owner, id)).getText().toString(); }

	private static void type(Object owner, int id, String text) { ((EditText) find(owner, id)).setText(text); }

	private static void click(Object owner, int id) {
		find(owner, id).performClick();
		idle();
	}

	/** タブが開いた画面を動かす */
	private <T extends Activity> T launch(Class<T> cls) {
		// Takes the next activity main started for a result and checks its class before building
		// it with that very intent.
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(cls, request).setup().get();
	}

	/** 開いた画面の結果をタブへ返す */
	private void finish(Activity child) {
		assertTrue(child.isFinishing());
		// Delivers the child's result code and intent to main under the original request, as the
		// system does once the child finishes.
		shadowOf(main).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** タブが開いたパスワード画面に答える */
	private void password(String password) {
		PasswordActivity activity = launch(PasswordActivity.class);
		type(activity, Id.txtPassword, password);
		click(activity, Id.btnOK);
		finish(activity);
	}

	private void toast(int id) { assertEquals(ctx.getString(id), ShadowToast.getTextOfLatestToast()); }

	private String clip() {
		return ctx.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
	}

	private List<String> notices() {
		// Collects the text of every notification, reserve or not.
		return shadowOf(ctx.getSystemService(NotificationManager.class)).getAllNotifications().stream()
				.map(notice -> notice.extras.getString(Notification.EXTRA_TEXT)).collect(Collectors.toList());
	}

	/** 問い合わせの結果: 列は "|"、行は ";" で区切る */
	private String db(String sql) {
		StringBuilder sb = new StringBuilder();
		try (SQLiteDatabase db = new DatabaseHelper(ctx).getReadableDatabase(); Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					// Two rows of two columns give "a|1;b|0;"; a SQL NULL appears as the text
					// null.
					sb.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : ";");
				}
			}
		}
		return sb.toString();
	}

	/** 登録の値 (暗号化されていれば空) と暗号文の有無 */
	private String stored() { return db("select value, length(bin) > 0 from registration order by id"); }

	/** 画面に見える行 (f,a,b) のチェックボックス (1 ならチェック) */
	private String ticked() {
		StringJoiner rows = new StringJoiner(",");
		// Only rows laid out on screen are children, so this shows the checkbox state the user
		// sees.
		for (int i = 0; i < list().getChildCount(); i++) {
			rows.add(((CheckBox) list().getChildAt(i).findViewById(Id.item_check)).isChecked() ? "1" : "0");
		}
		return rows.toString();
	}

	/**
	 * The fragment keeps its ActionMode in a private field, read by reflection; null means
	 * multi-select is off.
	 */
	private ActionMode actionMode() { return ReflectionHelpers.getField(frag(), "actionMode"); }

	private void act(int id) {
		actionMode().getMenu().performIdentifierAction(id, 0);
		idle();
	}

	// --- 仕事ごとのテスト ---

	@Test
	public void browseOpensFoldersAndGoesUpByRowOrBack() {
		// Root holds sub and top; sub holds deep and inner.
		PasswordRecord sub = folder(0, "sub", false);
		folder(sub.getId(), "deep", false);
		item(sub, "inner", "");
		item(null, "top", "");
		open(Host.start());
		assertEquals("/ sub,top", screen());
		assertEquals(DrawableIds.folder, icon("sub"));
		assertEquals(DrawableIds.item, icon("top"));
		tap("sub");
		assertEquals("/sub ../,deep,inner", screen());
		assertEquals(DrawableIds.folder_up, icon("../"));
		tap("deep");
		tap("../");
		assertEquals("/sub ../,deep,inner", screen());
		// Back goes up one level and is consumed. At the root, moveToParentFolder returns false,
		// leaving Back to the activity.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		assertEquals("/ sub,top", screen());
		assertFalse(frag().moveToParentFolder());
	}

	@Test
	public void theLastTappedFolderOpensWhileAListLoadsAndADeletedOneLeadsToRoot() {
		folder(0, "a", false);
		PasswordRecord b = folder(0, "b", false);
		item(b, "in b", "");
		open(Host.start());
		List<Runnable> loads = new ArrayList<>();
		// Both taps land before any load runs; the screen must end in b, the last folder tapped.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		tap("a");
		tap("b");
		while (!loads.isEmpty()) {
			loads.remove(0).run();
			idle();
		}
		assertEquals("/b ../,in b", screen());

		// 今のフォルダが別の画面 (Simeji から開いたタブ) で消されても、読み直せてルートへ戻れる
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		store().deleteItem(store().getFolder(b.getId()));
		menu(Id.menu_main_sort_default);
		assertEquals("/ ../", screen());
		tap("../");
		assertEquals("/ a", screen());
	}

	@Test
	public void createItemAndFoldersWithTheirChecks() {
		open(Host.start());
		menu(Id.menu_main_create_item);
		CreateRegistItemDialog create = launch(CreateRegistItemDialog.class);
		// OK with an empty value is refused with a toast, and the screen stays open.
		click(create, Id.btnOK);
		toast(StringIds.msg_err_input_empty);
		type(create, Id.txtValue, "hello");
		type(create, Id.txtSummary, "greeting");
		click(create, Id.btnOK);
		finish(create);
		assertEquals("hello|greeting;", db("select value, tag from registration"));

		menu(Id.menu_main_create_folder);
		Dialog folder = dialog("create_folder");
		click(folder, Id.btnOK);
		toast(StringIds.msg_err_input_empty);
		type(folder, Id.txtValue, "safe");
		type(folder, Id.txtPassword, "pw");
		// A mismatched retype is refused.
		type(folder, Id.txtRetype, "px");
		click(folder, Id.btnOK);
		toast(StringIds.msg_err_input_password_different);
		type(folder, Id.txtPassword, "pw");
		type(folder, Id.txtRetype, "pw");
		click(folder, Id.btnOK);
		menu(Id.menu_main_create_folder);
		type(dialog("create_folder"), Id.txtValue, "open");
		click(dialog("create_folder"), Id.btnOK);
		// Folders are listed before items.
		assertEquals("/ safe,open,hello", screen());
		PasswordRecord safe = (PasswordRecord) list().getItemAtPosition(0);
		// A locked folder stores the md5 of the salted hash, not the password itself; an open
		// folder stores an empty string.
		assertEquals(AppUtil.md5(AppUtil.hashWithSalt("pw", safe.getSalt())), safe.getPassword());
		assertEquals("", ((PasswordEntry) list().getItemAtPosition(1)).getPassword());
	}

	@Test
	public void lockedFolderOpensWithItsPasswordOnly() {
		item(folder(0, "safe", true), "secret", "");
		// The item's value column is empty and its cipher bytes are present.
		assertEquals("|1;", stored());
		open(Host.start());
		assertEquals(DrawableIds.folder_crypt, icon("safe"));
		tap("safe");
		PasswordActivity activity = launch(PasswordActivity.class);
		assertEquals(ctx.getString(StringIds.activity_password), activity.getTitle().toString());
		type(activity, Id.txtPassword, "wrong");
		click(activity, Id.btnOK);
		toast(StringIds.msg_err_input_password_illegal);
		// A wrong password keeps the password screen open.
		assertFalse(activity.isFinishing());
		type(activity, Id.txtPassword, "pw");
		click(activity, Id.btnOK);
		finish(activity);
		assertEquals("/safe ../,secret", screen());
		assertEquals(DrawableIds.item_crypt, icon("secret"));
		tap("../");
		// Back up at the root, the folder shows its unlocked icon.
		assertEquals(DrawableIds.folder_decrypted, icon("safe"));
	}

	@Test
	public void tapCopiesHiddenCopiesInUnlockedFoldersAndAnswersSimeji() {
		item(folder(0, "safe", true), "secret", "");
		item(null, "plain", "");
		// With key_hidden_copy on, tapping an item in an unlocked folder goes to the hidden copy
		// service, while the root item is still copied to the clipboard.
		prefs.putBoolean("key_hidden_copy", true);
		open(Host.start());
		tap("plain");
		assertEquals("plain", clip());
		tap("safe");
		password("pw");
		tap("secret");
		Intent hidden = null;
		// Drains the started services and keeps the last one, which comes from tapping secret.
		for (Intent next; (next = shadowOf(main).getNextStartedService()) != null; ) {
			hidden = next;
		}
		assertEquals("Hidden Copy", hidden.getAction());
		assertEquals("secret", hidden.getStringExtra("HIDDEN_VALUE"));
		assertEquals("plain", clip());

		// Started as MushActivity, a tap finishes with the value in replace_key instead of
		// copying.
		prefs.putString("key_inittab", "1");
		open(Host.start(MushActivity.class, null).get());
		tap("plain");
		assertTrue(main.isFinishing());
		assertEquals("plain", shadowOf(main).getResultIntent().getStringExtra("replace_key"));
	}

	@Test
	public void itemMenuFitsTheRowAndViewsCopiesSharesReserves() {
		folder(0, "f", false);
		item(null, "one", "t1");
		item(null, "two", "t2");
		open(Host.start());
		// The item one gets Down but no Up. The folder lacks View, Share, Down and Reserve but has
		// Set password.
		assertEquals("Copy,Copy and close,Copy summary,View,Edit,Share,Delete,Move,Down,Reserve", longPress("one"));
		assertEquals("Copy,Copy and close,Copy summary,Edit,Delete,Move,Set password", longPress("f"));
		// key_func_regist limits and orders the functions. It is removed again so the rest of the
		// test sees the full menu.
		prefs.putString("key_func_regist", "VIEW,UP,COPY");
		assertEquals("View,Up,Copy", longPress("two"));
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("key_func_regist").commit();

		longPress("one", StringIds.func_view);
		ViewRegistActivity view = launch(ViewRegistActivity.class);
		// View shows the value, the tag and the length (3).
		assertEquals("one t1 3", text(view, Id.txtData) + " " + text(view, Id.txtTag) + " " + text(view, Id.txtLength));
		assertTrue(text(view, Id.txtCreateDate).matches("Created: \\d{4}-.*"));
		longPress("two", StringIds.func_copy);
		assertEquals("two", clip());
		longPress("two", StringIds.func_copy_tag);
		assertEquals("t2", clip());
		longPress("two", StringIds.func_share);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("two", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
		longPress("two", StringIds.func_reserve);
		assertTrue(notices().contains("two"));
		longPress("one", StringIds.func_copy_close);
		assertEquals("one", clip());
		assertTrue(main.isFinishing());
	}

	@Test
	public void editSavesResetsConvertsReplacesAndRenamesFolders() {
		store().addFolder(0, "", "f", "ft");
		item(null, "one", "t1");
		// 編集は更新日を今にする
		String old = "create_date = '2000-01-01 00:00:00', update_date = '2000-01-01 00:00:00'";
		// Both dates are set in the past, so update_date > create_date shows that the edit rewrote
		// the update date.
		new DatabaseHelper(ctx).getWritableDatabase().execSQL("update registration set " + old);
		new DatabaseHelper(ctx).getWritableDatabase().execSQL("update folder set " + old);
		open(Host.start());
		longPress("one", StringIds.func_edit);
		EditRegistDialog edit = launch(EditRegistDialog.class);
		type(edit, Id.txtData, "");
		click(edit, Id.btnSave);
		toast(StringIds.msg_err_input_empty);
		click(edit, Id.btnReset);
		assertEquals("one", text(edit, Id.txtData));
		// Convert item 1 uppercases: one becomes ONE.
		click(edit, Id.btnConvert);
		shadowOf(alert(edit.getFragmentManager(), "convert_dialog")).clickOnItem(1);
		assertEquals("ONE", text(edit, Id.txtData));
		click(edit, Id.btnConvert);
		// Item 0 opens ReplaceActivity; its result replaces N with n, so ONE becomes OnE.
		shadowOf(alert(edit.getFragmentManager(), "convert_dialog")).clickOnItem(0);
		Intent replace = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(ReplaceActivity.class.getName(), replace.getComponent().getClassName());
		shadowOf(edit).receiveResult(replace, Activity.RESULT_OK,
				new Intent().putExtra("EXTRA_BEFORE", "N").putExtra("EXTRA_AFTER", "n"));
		type(edit, Id.txtTag, "t9");
		click(edit, Id.btnSave);
		finish(edit);
		assertEquals("/ f,OnE", screen());
		assertEquals("OnE|t9|1;", db("select value, tag, update_date > create_date from registration"));

		// Editing a folder shows its tag and renames the folder.
		longPress("f", StringIds.func_edit);
		edit = launch(EditRegistDialog.class);
		assertEquals("ft", text(edit, Id.txtTag));
		type(edit, Id.txtData, "g");
		click(edit, Id.btnSave);
		finish(edit);
		assertEquals("g|ft|1;", db("select value, tag, update_date > create_date from folder"));
	}

	@Test
	public void upDownAndDeleteWithOrWithoutConfirm() {
		PasswordRecord f = folder(0, "f", false);
		item(f, "in", "");
		// f holds an item and a subfolder with its own item, so deleting f must remove the whole
		// subtree.
		item(folder(f.getId(), "s", false), "deep", "");
		for (String value : new String[] {"a", "b", "c"}) {
			item(null, value, "");
		}
		open(Host.start());
		// Up puts b before a, and Down restores the order; f stays first.
		longPress("b", StringIds.func_up);
		assertEquals("/ f,b,a,c", screen());
		longPress("b", StringIds.func_down);
		assertEquals("/ f,a,b,c", screen());
		longPress("c", StringIds.func_delete);
		// Delete asks for confirmation by default.
		press("delete_confirm", DialogInterface.BUTTON_POSITIVE);
		assertEquals("/ f,a,b", screen());
		// With key_delete_confirm off, deleting happens at once; afterwards no folder row remains
		// and only root items are left.
		prefs.putBoolean("key_delete_confirm", false);
		longPress("f", StringIds.func_delete);
		assertEquals("/ a,b", screen());
		assertEquals("", db("select * from folder"));
		assertEquals("a;b;", db("select value from registration order by value"));
	}

	@Test
	public void moveReencryptsForTheTargetAndNeverIntoItsOwnSubtree() {
		// plain holds only child, so plain has no valid target and the move is refused before any
		// dialog opens.
		folder(folder(0, "plain", false).getId(), "child", false);
		item(null, "a", "");
		open(Host.start());
		longPress("plain", StringIds.func_move);
		toast(StringIds.msg_no_move_folder);
		assertNull(main.getFragmentManager().findFragmentByTag("move_regist"));

		// safe is added after start, and the move dialog still lists it. The item's own folder,
		// the root, is not offered.
		folder(0, "safe", true);
		longPress("a", StringIds.func_move);
		Spinner folders = dialog("move_regist").findViewById(Id.spnFolder);
		List<String> targets = new ArrayList<>();
		for (int i = 0; i < folders.getCount(); i++) {
			targets.add(folders.getItemAtPosition(i).toString());
		}
		assertEquals(Arrays.asList("/plain", "/plain/child", "/safe"), targets);
		folders.setSelection(2);
		click(dialog("move_regist"), Id.btnOK);
		// The target is locked, so its password is asked for. The moved value is re-encrypted: the
		// value column is empty and the cipher bytes are set.
		password("pw");
		assertEquals("/safe ../,a", screen());
		assertEquals("|1;", stored());
	}

	@Test
	public void setAndRemovePasswordReencryptTheFolder() {
		PasswordRecord f = folder(0, "f", false);
		item(f, "x", "");
		open(Host.start());
		// Setting a password encrypts the item already in the folder.
		longPress("f", StringIds.func_set_password);
		Dialog set = dialog("password_set");
		type(set, Id.txtPassword, "pw");
		type(set, Id.txtRetype, "px");
		click(set, Id.btnOK);
		toast(StringIds.msg_err_input_password_different);
		type(set, Id.txtPassword, "pw");
		type(set, Id.txtRetype, "pw");
		click(set, Id.btnOK);
		assertEquals("|1;", stored());

		// Removing the password asks for the current one, decrypts the item back to plain text and
		// clears the folder's password.
		longPress("f", StringIds.func_remove_password);
		password("pw");
		assertEquals("x|0;", stored());
		assertEquals("", store().getFolder(f.getId()).getPassword());
	}

	@Test
	public void sortStoresTheOrderAndTheListFollows() {
		item(null, "b", "2");
		item(null, "c", "1");
		// a gets a stored position, so the default order b,a,c differs from creation order and
		// from every sorted order.
		store().moveItem(store().addRegistration(0, "", "a", "3"), 0);
		open(Host.start());
		assertEquals("/ b,a,c", screen());
		int[] items = {Id.menu_main_sort_tag_asc, Id.menu_main_sort_tag_desc, Id.menu_main_sort_create_asc,
				Id.menu_main_sort_create_desc, Id.menu_main_sort_default};
		// Each menu item stores its order code in key_regist_order: tag asc 2, tag desc 3, create
		// asc 4, create desc 5, default 1.
		int[] orders = {2, 3, 4, 5, 1};
		String[] expected = {"c,b,a", "a,b,c", "b,c,a", "a,c,b", "b,a,c"};
		for (int i = 0; i < items.length; i++) {
			menu(items[i]);
			assertEquals(orders[i], prefs.getInt("key_regist_order", 0));
			assertEquals("/ " + expected[i], screen());
		}
		menu(Id.menu_main_sort_tag_asc);
		// Under a tag sort, even the middle row b is offered no Up.
		assertFalse(longPress("b").contains("Up"));
	}

	@Test
	public void multiSelectCombinesReservesDeletesAndMoves() {
		folder(0, "f", false);
		for (String value : new String[] {"a", "b", "c"}) {
			item(null, value, "");
		}
		prefs.putString("key_combine_separator", "+");
		open(Host.start());
		menu(Id.menu_main_multi_select_regist);
		// Combine with nothing selected only shows a toast.
		act(Id.menu_regist_multi_combine);
		assertEquals("Combine: nothing is selected.", ShadowToast.getTextOfLatestToast());
		// In multi-select a tap toggles selection instead of copying.
		tap("a");
		tap("c");
		assertEquals("2 selected", actionMode().getSubtitle().toString());
		// Only f, a and b are laid out, so c is selected but not visible here.
		assertEquals("0,1,0", ticked());
		act(Id.menu_regist_multi_combine);
		// The values are joined in list order with the separator set above, and the action mode
		// then ends.
		assertEquals("a+c", clip());
		assertNull(actionMode());

		menu(Id.menu_main_multi_select_regist);
		ActionMode mode = actionMode();
		act(Id.menu_regist_multi_select_all);
		// Select all includes the folder, giving 4; pressing it again clears everything and
		// removes the subtitle.
		assertEquals("4 selected", mode.getSubtitle().toString());
		assertEquals(4, list().getCheckedItemCount());
		assertEquals("1,1,1", ticked());
		act(Id.menu_regist_multi_select_all);
		assertNull(mode.getSubtitle());
		assertEquals("0,0,0", ticked());
		tap("a");
		tap("b");
		act(Id.menu_regist_multi_copy_reserve);
		assertTrue(notices().containsAll(Arrays.asList("a", "b")));

		menu(Id.menu_main_multi_select_regist);
		tap("c");
		act(Id.menu_regist_multi_delete);
		// Multi-delete asks for confirmation and then ends the action mode.
		press("multi_delete_confirm", DialogInterface.BUTTON_POSITIVE);
		assertEquals("/ f,a,b", screen());
		assertNull(actionMode());
		menu(Id.menu_main_multi_select_regist);
		tap("a");
		tap("b");
		act(Id.menu_regist_multi_move);
		// The move dialog's default target is f, the only folder, and the screen then shows f.
		click(dialog("move_regist"), Id.btnOK);
		assertEquals("/f ../,a,b", screen());
	}

	@Test
	public void historySavedToAFolderSwitchesToTheTab() {
		PasswordRecord open = folder(0, "open", false);
		PasswordRecord safe = folder(0, "safe", true);
		main = Host.start();
		// Saving history shows the Registered tab and opens the target folder. Each text becomes
		// an item tagged with the given name.
		main.saveHistoryToFolder("from history", store().getFolder(open.getId()), history("h1"), history("h2"));
		idle();
		assertFalse(frag().isHidden());
		assertEquals("/open ../,h1,h2", screen());
		assertEquals("h1|from history;h2|from history;", db("select value, tag from registration order by id"));

		tab(0);
		// From History, saving into a locked folder first asks for its password. The tab stays
		// hidden until the password is given, then the item is saved encrypted.
		main.saveHistoryToFolder("locked", store().getFolder(safe.getId()), history("h3"));
		idle();
		assertTrue(frag().isHidden());
		password("pw");
		assertFalse(frag().isHidden());
		assertEquals("/safe ../,h3", screen());
		assertEquals("|locked|1;", db("select value, tag, length(bin) > 0 from registration where parent = " + safe.getId()));
	}

	@Test
	public void exportThenImportGivesBackTheSameFoldersItemsAndPasswords() throws Exception {
		PasswordRecord safe = folder(0, "safe", true);
		folder(safe.getId(), "inner", false);
		item(safe, "secret", "s");
		item(null, "plain", "p");
		// Every column is compared, including hashes and cipher bytes as hex, so an import must
		// restore exact ids and bytes.
		String folders = "select id, parent, value, hash, tag, passwd from folder order by id";
		String items = "select id, parent, value, hex(bin), tag from registration order by id";
		String before = db(folders) + db(items);
		open(Host.start());
		menu(Id.menu_main_export);
		// The proposed export path is aNdClip.bin in the app's external files directory.
		File file = new File(main.getExternalFilesDir(null), "aNdClip.bin");
		assertEquals(file.getPath(), ((EditText) shadowOf(alert(main.getFragmentManager(), "export_select")).getView())
				.getText().toString());
		press("export_select", DialogInterface.BUTTON_POSITIVE);
		toast(StringIds.msg_export_success);
		assertTrue(file.length() > 0);

		// The data is changed after the export. The import must replace all of it, so later
		// disappears and the earlier rows return.
		store().deleteItem(safe);
		item(null, "later", "");
		importFile(null);
		toast(StringIds.msg_import_success);
		assertEquals(before, db(folders) + db(items));
		assertEquals("/ safe,plain", screen());
		tap("safe");
		password("pw");
		assertEquals("/safe ../,inner,secret", screen());
		// 履歴タブの「フォルダに保存」も、取り込み後に開いたフォルダを開いたものとして扱う
		Map<Long, String> unlocked = ReflectionHelpers.getField(
				main.getFragmentManager().findFragmentByTag("HistoryTabFragment"), "folderPasswords");
		assertTrue(unlocked.containsKey(safe.getId()));

		// A missing file skips the confirm step and shows the not-found toast.
		importFile(file.getPath() + ".none");
		toast(StringIds.msg_import_file_not_found);
		// Cutting three bytes makes the file unreadable; the failed import must leave the database
		// as it was.
		try (RandomAccessFile cut = new RandomAccessFile(file, "rw")) {
			cut.setLength(file.length() - 3);
		}
		importFile(file.getPath());
		toast(StringIds.msg_import_failed);
		assertEquals(before, db(folders) + db(items));
		// 最後の書き出しが失敗すれば (記憶域が一杯)、成功とは言わない
		menu(Id.menu_main_export);
		((EditText) shadowOf(alert(main.getFragmentManager(), "export_select")).getView()).setText("/dev/full");
		press("export_select", DialogInterface.BUTTON_POSITIVE);
		toast(StringIds.msg_export_failed);
	}

	/** 取り込み: パスの入力 (null なら前回の出力先のまま)、あれば確認 */
	private void importFile(String path) {
		menu(Id.menu_main_import);
		if (path != null) {
			((EditText) shadowOf(alert(main.getFragmentManager(), "import_select")).getView()).setText(path);
		}
		press("import_select", DialogInterface.BUTTON_POSITIVE);
		// The confirm dialog appears only for an existing file; null stands for the proposed path,
		// which was written above.
		if (path == null || new File(path).exists()) {
			press("import_confirm", DialogInterface.BUTTON_POSITIVE);
		}
	}
}
