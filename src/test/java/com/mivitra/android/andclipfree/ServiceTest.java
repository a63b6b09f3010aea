/*
 * Robolectric tests for app startup and the clipboard watch service. A service is built and
 * started once with a ServiceController, and later commands go straight to onStartCommand. Each
 * step then idles the main looper so posted work, toasts and notifications settle. Assertions read
 * the history through HistoryRepository, the text of the last foreground notification, and the
 * toasts, alarms and started intents that Robolectric records. SeededMain replaces the application
 * in two tests to give the database five old rows and a limit of three, and setUp waits for the
 * startup thread to trim them before any test runs.
 */
package com.mivitra.android.andclipfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import app.util.AppUtil;

import com.mivitra.android.andclipfree.service.ClipWatchService;
import com.mivitra.android.andclipfree.service.IClipWatchService;
import com.mivitra.android.andclipfree.service.IClipWatchServiceCallback;
import com.mivitra.android.andcliplib.common.DatabaseHelper;
import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.data.HistoryData;
import com.mivitra.android.andcliplib.history.HistoryRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * アプリの起動 (Main → StartupTask) とクリップボード監視サービス.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	/** 前回までの履歴が残った端末: 履歴 5 件、上限 3 件で起動する. */
	public static class SeededMain extends Main {
		/**
		 * Rows and limit are written before super.onCreate, so the startup work that Main starts
		 * already sees five rows and a maximum of three.
		 */
		@Override
		public void onCreate() {
			SQLiteDatabase db = new DatabaseHelper(this).getWritableDatabase();
			for (int i = 1; i <= 5; i++)
				db.execSQL("INSERT INTO history (disp, value, hash) VALUES (?, ?, ?)",
						new Object[] {i, "old" + i, AppUtil.md5("old" + i)});
			db.close();
			// commit writes at once, so the limit is stored before startup reads it.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("key_history_max", "3").commit();
			super.onCreate();
		}
	}

	private Application app;
	private ClipboardManager clipboard;
	private Intent startIntent;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		clipboard = app.getSystemService(ClipboardManager.class);
		startIntent = action("ClipWatch StartService");
		// Runs for every test; with the plain application there are at most three rows, so it
		// returns at once.
		awaitStartup();
	}

	/** Main.onCreate は StartupTask をスレッドで走らせる: SeededMain の履歴が上限 3 件に切り詰められるのを待つ. */
	private void awaitStartup() throws InterruptedException {
		// The deadline is 10 seconds. On timeout the loop just ends, and the history assertions
		// then fail instead.
		long end = System.currentTimeMillis() + 10000;
		while (rows() > 3 && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}

	private long rows() {
		// A fresh helper is opened and closed on each call, so polling does not keep a connection
		// to the database.
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		long rows = DatabaseUtils.queryNumEntries(db, "history");
		db.close();
		return rows;
	}

	private ClipWatchService startService(Intent intent) {
		ServiceController<ClipWatchService> controller = Robolectric.buildService(ClipWatchService.class, intent);
		// The first start uses start id 1; later commands use 2.
		controller.create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	private static void command(ClipWatchService service, Intent intent) {
		service.onStartCommand(intent, 0, 2);
		ShadowLooper.idleMainLooper();
	}

	private Intent action(String action) {
		return new Intent(app, ClipWatchService.class).setAction(action);
	}

	private void copy(String text) {
		clipboard.setPrimaryClip(ClipData.newPlainText("test", text));
		ShadowLooper.idleMainLooper();
	}

	private List<String> history() {
		List<String> values = new ArrayList<>();
		// getRecentItems lists newest first, as the test that copies "beta" and then "alpha"
		// shows.
		for (HistoryData item : new HistoryRepository(app).getRecentItems())
			values.add(item.getContentText());
		return values;
	}

	private static String notificationText(ClipWatchService service) {
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// Only valid after the service has gone to the foreground; otherwise there is no
		// notification and this throws.
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private String string(int resId) {
		return app.getString(resId);
	}

	@Test
	@Config(application = SeededMain.class)
	public void startOfTheAppTrimsTheHistoryAndOpeningItStartsTheWatch() {
		// trimmed in the database, not only listed up to the maximum
		SharedPrefs.getInstance().putString("key_history_max", "50");
		assertEquals(List.of("old5", "old4", "old3"), history());
		// the process start alone starts no watch
		assertNull(shadowOf(app).getNextStartedService());

		// opening the app starts it (after the intents of the two binds)
		Host.start();
		Intent start;
		// Bind intents from the opened app come first and are skipped; if no start intent were
		// sent, start would be null and the loop would throw.
		do {
			start = shadowOf(app).getNextStartedService();
		} while (!"ClipWatch StartService".equals(start.getAction()));
		assertEquals(ClipWatchService.class.getName(), start.getComponent().getClassName());
		ClipWatchService service = startService(start);
		assertEquals(string(R.string.msg_on_statusbar), notificationText(service));
	}

	@Test
	public void copiedTextGoesOnTopAndIsShownAndToldToClients() throws Exception {
		ClipWatchService service = startService(startIntent);
		List<String> told = new ArrayList<>();
		// The binder from onBind is local, so asInterface returns a direct interface and the
		// callback runs on the same thread.
		IClipWatchService client = IClipWatchService.ClipWatchServiceStub.asInterface(
				service.onBind(new Intent(IClipWatchService.class.getName())));
		client.registerCallback(new IClipWatchServiceCallback.ClipWatchCallbackStub() {
			@Override
			public void onTextChanged(String message) {
				told.add(message);
			}
		});

		copy("alpha");
		assertEquals(List.of("alpha"), history());
		assertEquals("alpha", ShadowToast.getTextOfLatestToast());
		assertEquals("alpha", notificationText(service));
		assertEquals(1, told.size());

		copy("beta");
		// Copying "alpha" again moves it to the top without a duplicate, giving [alpha, beta],
		// while clients are still told of all three copies.
		copy("alpha");
		assertEquals(List.of("alpha", "beta"), history());
		assertEquals(3, told.size());

		// key_notify_toast off: no toast, the history still grows
		SharedPrefs.getInstance().putBoolean("key_notify_toast", false);
		// The toast count is taken first so the next copy can be shown to add none.
		int toasts = ShadowToast.shownToastCount();
		copy("gamma");
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals("gamma", history().get(0));

		// key_display_last_text off: the notification shows the fixed message
		SharedPrefs.getInstance().putBoolean("key_display_last_text", false);
		copy("delta");
		assertEquals(string(R.string.msg_on_statusbar), notificationText(service));
	}

	@Test
	public void emptyClipAddsNothing() {
		ClipWatchService service = startService(startIntent);
		copy("alpha");
		// An empty clip adds no history row, and the notification falls back to the fixed message
		// instead of "alpha".
		copy("");
		assertEquals(List.of("alpha"), history());
		assertEquals(string(R.string.msg_on_statusbar), notificationText(service));
	}

	@Test
	public void pollingChecksTheClipboardEveryThreeSeconds() {
		SharedPrefs.getInstance().putBoolean("key_history_polling", true);
		ClipWatchService service = startService(startIntent);
		copy("polled");
		// With polling on, a copy alone records nothing; only the timed check picks it up.
		assertEquals(List.of(), history());

		// Advancing the clock 3 seconds runs one check, which records "polled".
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(List.of("polled"), history());
		copy("again");
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(List.of("again", "polled"), history());

		// the stop ends the checks
		command(service, action("ClipWatch Stop Service"));
		copy("after stop");
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(List.of("again", "polled"), history());
	}

	@Test
	public void serviceCommands() {
		ClipWatchService service = startService(startIntent);
		copy("alpha");

		// Hidden Copy: on the clipboard, not in the history; clear alarm 60 s later
		SharedPrefs.getInstance().putBoolean("key_hidden_copy_clear", true);
		command(service, action("Hidden Copy").putExtra("HIDDEN_VALUE", "secret"));
		assertEquals("secret", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(List.of("alpha"), history());
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm clear = alarms.peekNextScheduledAlarm();
		// More than 55 seconds ahead, in line with the 60-second delay; the margin covers the time
		// the test itself takes.
		assertTrue(clear.getTriggerAtMs() - System.currentTimeMillis() > 55000);
		// Firing the alarm starts its pending intent, so the clear request appears as the next
		// started service.
		alarms.fireAlarm(clear);
		Intent clearIntent = shadowOf(app).getNextStartedService();
		assertEquals("Clipboard Clear", clearIntent.getAction());

		// Clipboard Clear
		command(service, clearIntent);
		// Clearing puts an empty text on the clipboard; it does not remove the clip, and it adds
		// no history row.
		assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(string(R.string.msg_clipboard_cleard), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("alpha"), history());

		// Hide / Show Status Bar
		command(service, action("Hide Status Bar"));
		assertTrue(shadowOf(service).isForegroundStopped());
		// The copy is still recorded while the notification is hidden, and the notification shown
		// again carries it.
		copy("beta");
		command(service, action("Show Status Bar"));
		assertFalse(shadowOf(service).isForegroundStopped());
		assertEquals("beta", notificationText(service));

		// Clipboard Check with an unchanged clipboard adds nothing
		command(service, action("Clipboard Check"));
		assertEquals(List.of("beta", "alpha"), history());

		// ClipWatch Stop Service
		command(service, action("ClipWatch Stop Service"));
		assertTrue(shadowOf(service).isForegroundStopped());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void bootStartsTheWatchWhenOnbootIsOn() {
		// Copied before the service exists, so it can only be recorded by the service's first look
		// at the clipboard on boot.
		copy("before boot");
		SharedPrefs.getInstance().putBoolean("key_onboot", true);
		// With key_onboot on, the boot broadcast starts the service, which keeps the boot action
		// on the intent.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		Intent boot = shadowOf(app).getNextStartedService();
		assertEquals(Intent.ACTION_BOOT_COMPLETED, boot.getAction());

		ClipWatchService service = startService(boot);
		assertEquals(List.of("before boot"), history());
		assertEquals("before boot", notificationText(service));
	}

	@Test
	@Config(application = SeededMain.class)
	public void bootStartsNothingWhenOnbootIsOff() {
		// the process started for the broadcast (StartupTask has run) starts no watch either
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void reserveBroadcastsCopyTheText() {
		startService(startIntent);
		// The broadcast's RESERVE_TEXT goes onto the clipboard and into the history.
		app.sendBroadcast(new Intent("Reserve Execute").putExtra("RESERVE_TEXT", "reserved"));
		ShadowLooper.idleMainLooper();
		assertEquals("reserved", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(List.of("reserved"), history());

		// The hidden variant only sets the clipboard, so the history still holds just "reserved".
		app.sendBroadcast(new Intent("Hidden Reserve Execute").putExtra("RESERVE_TEXT", "hidden"));
		ShadowLooper.idleMainLooper();
		assertEquals("hidden", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(List.of("reserved"), history());
	}
}
