/*
 * Foreground service that watches the clipboard, saves each new non-empty text to the history
 * repository, and reflects the current text in a status-bar notification and an optional toast.
 * Changes arrive from the clipboard listener or, when polling is enabled in preferences, from a
 * handler loop every three seconds. Both paths end in checkClipboard, which compares the clipboard
 * with the cached ClipState. Intents to onStartCommand and a private broadcast receiver drive
 * start, stop, copying without history, reserved copies and clearing; a one-shot alarm clears the
 * clipboard sixty seconds after such a copy when that preference is on. Bound clients register
 * callbacks through the binder and are pinged after each saved entry.
 */
package com.mivitra.android.andclipfree.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.util.Log;
import android.widget.Toast;

import app.clipboard.ClipUtils;
import app.util.AppUtil;
import app.util.ToastUtil;

import com.mivitra.android.andclipfree.MainActivity;
import com.mivitra.android.andclipfree.R;
import com.mivitra.android.andcliplib.common.NotificationConstants;
import com.mivitra.android.andcliplib.common.NotificationHelper;
import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.data.HistoryData;
import com.mivitra.android.andcliplib.history.HistoryRepository;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * クリップボード監視サービスを実装します.
 */
public class ClipWatchService extends Service
        implements ClipboardManager.OnPrimaryClipChangedListener
{
    /**
     * Cache of the last clipboard text seen and of the text last copied without history; neither
     * field is ever null because both setters map null to "".
     */
    private static class ClipState
    {
        private String text = "";       // クリップボードから取得した文字列
        private String hiddenText = ""; // 非表示コピーした文字列。クリップボードのテキストがこれと一致する場合は表示しない

        public String getText()
        {
            return this.text;
        }

        public void setText(String value)
        {
            this.text = value != null? value : "";
        }

        /**
         * Returns "" while the current text equals a non-blank hidden text, so such a copy is not
         * shown; e.g. after setClipText("pw") both fields are "pw" and this yields "", but once
         * checkClipboard stores "abc" and resets hiddenText it returns "abc".
         */
        public String getDisplayText()
        {
            // テキスト状態が変化していない
            if (!AppUtil.isBlank(hiddenText) && hiddenText.equals(text))
                return "";
            // テキスト状態が変化している
            else
                return text;
        }

        public void setHiddenText(String value)
        {
            hiddenText = value != null? value : "";
        }
    }

    /**
     * Receives reserved-copy broadcasts and reaches the service through a WeakReference, so the
     * registered receiver alone does not keep the service object reachable.
     */
    private static class ReserveReceiver extends BroadcastReceiver
    {
        private WeakReference<ClipWatchService> serviceRef;

        public ReserveReceiver(ClipWatchService service)
        {
            serviceRef = new WeakReference<ClipWatchService>(service);
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The text is put on the clipboard and checkClipboard runs at once, so it is saved to
            // history like a normal copy; blank or missing text is ignored.
            if("Reserve Execute".equals(intent.getAction())) {
                String reserveText = intent.getStringExtra("RESERVE_TEXT");

                if (!AppUtil.isBlank(reserveText)) {
                    ClipboardManager clipboard = (ClipboardManager)serviceRef.get()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipUtils.createClip(reserveText));
                    serviceRef.get().checkClipboard();
                }
            }
            else if ("Hidden Reserve Execute".equals(intent.getAction())) {
                String reserveText = intent.getStringExtra("RESERVE_TEXT");
                if (!AppUtil.isBlank(reserveText))
                    serviceRef.get().setClipText(reserveText);
            }
        }
    }

    /**
     * アラーム時刻の計算に使い回すカレンダー.
     */
    private Calendar calendar = Calendar.getInstance();

    // クライアントコールバック登録用フィールド
    final RemoteCallbackList<IClipWatchServiceCallback> callbacks =
            new RemoteCallbackList<IClipWatchServiceCallback>();

    /**
     * Binder returned to clients that bind with the IClipWatchService action; its calls add to or
     * remove from callbacks.
     */
    private IClipWatchService.ClipWatchServiceStub binder = new ClipWatchServiceBinder(this);

    private SharedPrefs  preferences = SharedPrefs.getInstance();
    private ClipState    clipState;           // キャッシュデータ
    private ReserveReceiver       receiver;   // 予約通知を受け取るレシーバ

    /**
     * Run synchronously from checkClipboard, and only after a successful history insert.
     */
    Runnable broadcaster = new ClipCallbackBroadcaster(this);

    // 定期チェック (AlarmManager の繰り返しは Android 5.1 から1分より短くならないため、ハンドラで繰り返す)
    private Handler checkHandler = new Handler();
    /**
     * Re-posts itself after each check, so polling repeats every 3000 ms until cancelCheckAlarm
     * removes it from the handler.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkClipboard();
            checkHandler.postDelayed(this, 3000);
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        // Only an intent whose action is IClipWatchService's class name gets the binder; any other
        // bind returns null and is refused.
        if(IClipWatchService.class.getName().equals(intent.getAction()))
            return binder;

        return null;
    }

    @Override
    public void onCreate()
    {
        // The polling preference is read only here, so changing it later does not switch the mode
        // of a running instance.
        super.onCreate();

        // キャッシュデータの初期化
        clipState = new ClipState();

        // 定期チェックが有効
        if (SharedPrefs.getInstance().getBoolean("key_history_polling", false))
            scheduleCheckAlarm();
        // クリップボード変更イベント受取登録
        else {
            ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            clipboard.addPrimaryClipChangedListener(this);
        }

        // DBからキャッシュデータ取得
        HistoryRepository repository = new HistoryRepository(getApplicationContext());

        // Seeds the cache with the newest history entry, so the first check does not re-add text
        // already stored; with empty history the cache stays "".
        HistoryData data = repository.getLatestItem();
        if (data != null)
            clipState.setText(data.getContentText());

        // 予約実行通知を受け取るレシーバの登録
        IntentFilter filter = new IntentFilter();
        filter.addAction("Reserve Execute");
        filter.addAction("Hidden Reserve Execute");
        receiver = new ReserveReceiver(this);
        // From API 33 the receiver is registered as not exported; on older versions senders must
        // instead hold this package's RESERVE permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter, getPackageName() + ".permission.RESERVE", null);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // All cleanup sits in one try, so an exception at any step skips the steps after it and
        // only its message is logged.
        try {
            // コピーイベント監視解除 (起動後に定期チェックへ切り替えられていても外す)
            ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            clipboard.removePrimaryClipChangedListener(this);

            // Stops the polling runnable, which would otherwise keep re-posting itself to the
            // handler after destruction.
            cancelCheckAlarm();

            // 予約実行受信レシーバ登録解除
            unregisterReceiver(receiver);

            preferences = null;
            clipState = null;
            receiver = null;
            calendar = null;
        }
        catch (Exception ex) {
            Log.e("aNdClipLib", ex.getMessage());
        }
    }

    @Override
    public void onPrimaryClipChanged()
    {
        checkClipboard();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);

        // A null intent, as on a sticky restart, just returns START_STICKY; actions not matched
        // below also fall through to it.
        if(intent == null)
            return START_STICKY;

        String clipText = null;

        // クリップボード監視を開始
        if("ClipWatch StartService".equals(intent.getAction())) {
            // clipText is still null here, so the notification shows the default status-bar
            // message until checkClipboard finds new text.
            showNotification(clipText, false);

            checkClipboard();
        }
        // クリップボード監視サービスの停止が要求された
        else if("ClipWatch Stop Service".equals(intent.getAction())) {
            cancelCheckAlarm();
            removeNotification();
            // Polling and the foreground notification are removed before stopSelf; the listener
            // and receiver are released later in onDestroy.
            stopSelf();
        }
        // クリップボード非表示コピーが要求された
        else if("Hidden Copy".equals(intent.getAction())) {
            setClipText(intent.getStringExtra("HIDDEN_VALUE"));
        }
        // 端末初期起動シーケンスの終了
        else if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // clipText is null here, so the cache is reset to "" and the notification shows the
            // default message; the checkClipboard call that follows then treats any text on the
            // clipboard as new and adds it to history.
            clipState.setText(clipText);
            clipText = clipState.getDisplayText();
            showNotification(clipText, false);

            checkClipboard();
        }
        // ステータスバー常駐表示の要求
        else if("Show Status Bar".equals(intent.getAction())) {
            // Any existing foreground notification is removed first, then rebuilt from the current
            // display text.
            hideStatusBar();
            clipText = clipState.getDisplayText();
            showNotification(clipText, false);
        }
        // ステータスバー常駐を非表示にする
        else if("Hide Status Bar".equals(intent.getAction())) {
            hideStatusBar();
        }
        else if("Clipboard Clear".equals(intent.getAction())) {
            clearClipboard();
        }
        // クリップボードの確認要求
        else if("Clipboard Check".equals(intent.getAction())) {
            checkClipboard();
        }

        return START_STICKY;
    }

    /**
     * 履歴に残さずにクリップボードへ文字列をコピーする.
     * @param value
     */
    private void setClipText(String value)
    {
        // Cache and hidden text are set before the clipboard is written, so the change event that
        // follows finds the same text and skips the history insert.
        clipState.setText(value);
        clipState.setHiddenText(value);

        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipUtils.createClip(value));

        // displayLastText is false, so the notification keeps the default message; a toast of the
        // copied text can still appear if that preference is on.
        notifyClipChanged(value, false, false);

        // コピー後クリアを行う場合はクリアAlarmをセット
        if(preferences.getBoolean("key_hidden_copy_clear", false))
            scheduleClearAlarm();
    }

    /**
     * クリップボードの確認処理
     */
    private void checkClipboard()
    {
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

        // Polls and repeated events that return the cached text stop at the comparison below and
        // change nothing.
        String value = ClipUtils.getClipboardText(clipboard).toString();

        // クリップボードの文字列が変化していなければ何もしない
        if(clipState.getText().equals(value))
            return;

        // Any change, including an empty clipboard, cancels a pending clear alarm.
        cancelClearAlarm();

        // クリップボードに新しい文字列があれば履歴に追加
        if(value.length() > 0)
        {
            // 履歴に追加
            HistoryRepository repository = new HistoryRepository(getApplicationContext());
            // On a failed insert the method returns before updating the cache, so the next check
            // tries the same text again.
            if (!repository.addText(value)) {
                Log.e("aNdClipLib", "ClipWatchService#checkClipboard() setNewClipboard error");
                return;
            }

            // Clients are pinged only for non-empty text, not when the clipboard becomes empty.
            broadcaster.run();
        }

        // displayLastText is true, so the new text may appear in the notification; for an empty
        // clipboard the toast is skipped and the default message is shown.
        notifyClipChanged(value, true, false);

        clipState.setText(value);
        // Resetting hiddenText means the text copied without history is displayed again if it
        // later returns through a normal copy.
        clipState.setHiddenText("");
    }

    /**
     * 履歴保存の定期チェックをハンドラに登録する.
     */
    private void scheduleCheckAlarm()
    {
        // 3秒後に定期的にcheckクリップボードで履歴に格納
        checkHandler.postDelayed(checkRunnable, 3000);
    }

    /**
     * Clipboardクリアアラームを設定する.<br/>
     * 現在の設定では60秒経過後に自動削除されるようになっています。<br/>
     * 修正をする場合は{@link Calendar#add(int, int)}の第2引数を変更する必要があります。
     */
    private void scheduleClearAlarm()
    {
        // The alarm starts this service with action "Clipboard Clear", which onStartCommand routes
        // to clearClipboard.
        Context context = getApplicationContext();

        // 60秒後にクリップボードをクリアさせる
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context, ClipWatchService.class);
        intent.setAction("Clipboard Clear");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

        // The clear time is the current time plus 60 seconds; e.g. a current time of 1,000,000 ms
        // gives 1,060,000 ms. Because RTC is used, the alarm does not wake the device.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 60);

        // Setting the alarm again with an equal PendingIntent replaces the earlier one instead of
        // adding a second.
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
    }

    private void cancelCheckAlarm()
    {
        checkHandler.removeCallbacks(checkRunnable);
    }

    private void cancelClearAlarm()
    {
        Context context = getApplicationContext();
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context, ClipWatchService.class);
        intent.setAction("Clipboard Clear");
        // Builds a PendingIntent equal to the one in scheduleClearAlarm (same request code,
        // component and action), which cancel needs in order to match the pending alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

        alarmManager.cancel(pendingIntent);
    }

    /**
     * クリップボードをクリアする.
     */
    private void clearClipboard()
    {
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        // Cache and hidden text are reset right after, so the change event this write raises finds
        // "" equal to the cache and adds nothing to history.
        clipboard.setPrimaryClip(ClipUtils.createClip(""));

        clipState.setText("");
        clipState.setHiddenText("");

        cancelClearAlarm();

        // With "" the copy toast is skipped and the notification falls back to the default
        // message; the confirmation toast below reports the clear.
        notifyClipChanged("", false, false);

        ToastUtil.showToast(getApplicationContext(), R.string.msg_clipboard_cleard, Toast.LENGTH_SHORT);
    }

    /**
     * Android ステータスバーに常駐通知を表示します.
     */
    private void showNotification(String clipText, boolean isNewClip) 
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);

        PendingIntent pendIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, intent, 0);

        // Blank text, or key_display_last_text turned off, replaces the text with the default
        // status-bar message.
        if (AppUtil.isBlank(clipText)
                || SharedPrefs.getInstance().getBoolean("key_display_last_text", true) == false) {
            clipText = getString(R.string.msg_on_statusbar);
        }

        Notification.Builder builder =
                NotificationHelper.createNotificationBuilder(getApplicationContext(),
                        NotificationConstants.CHANNEL_ID, NotificationConstants.CHANNEL_NAME);

        builder.setContentIntent(pendIntent).setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.status_icon).setContentTitle(getString(R.string.app_name))
                .setContentText(clipText).setTicker(null);
        // Id 1 is shared with notifyClipChanged, so each call replaces the shown notification
        // rather than adding one.
        startForeground(1, builder.build());
    }

    /**
     * クリップボードの変更をトーストとステータスバーで通知する
     */
    private void notifyClipChanged(String clipText, boolean displayLastText, boolean newCopy)
    {
        // トーストを表示する（コピー後通知トースト）
        if(SharedPrefs.getInstance().getBoolean("key_notify_toast", true) && !AppUtil.isBlank(clipText)) {
            ToastUtil.showToast(getApplicationContext(), clipText, Toast.LENGTH_SHORT);
        }

        // When key_on_notification is "1" the work goes through showNotification; otherwise an
        // equivalent notification is built here. Either way the text is clipText only if
        // displayLastText is true, clipText is non-blank and key_display_last_text is on, and the
        // default message otherwise.
        if("1".equals(SharedPrefs.getInstance().getString("key_on_notification", "0"))) {
            // 最新のコピーに書き換え
            if (displayLastText)
                showNotification(clipText, newCopy);
            else
                showNotification(null, newCopy);
        } 
        else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setAction(Intent.ACTION_VIEW);

            PendingIntent pendIntent = PendingIntent.getActivity(
                    getApplicationContext(), 0, intent, 0);

            String notifyMessage = getString(R.string.msg_on_statusbar);
            if (displayLastText && !AppUtil.isBlank(clipText)
                    && SharedPrefs.getInstance().getBoolean("key_display_last_text", true) == true)
            {
                notifyMessage = clipText;
            }

            Notification.Builder builder =
                    NotificationHelper.createNotificationBuilder(getApplicationContext(),
                            NotificationConstants.CHANNEL_ID, NotificationConstants.CHANNEL_NAME);

            builder.setContentIntent(pendIntent).setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.status_icon)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(notifyMessage).setTicker(null);
            startForeground(1, builder.build());
        }
    }

    private void removeNotification() 
    {
        // Passing true also removes the notification from the status bar.
        stopForeground(true);
    }

    private void hideStatusBar()
    {
        stopForeground(true);
    }
}
