/*
 * Runnable that trims the stored history down to its maximum count, using the context given at
 * construction.
 */
package com.mivitra.android.andclipfree;

import android.content.Context;

import com.mivitra.android.andcliplib.history.HistoryRepository;

/**
 * 起動時の残りの処理: 履歴の上限件数への切り詰め.
 * 監視サービスはプロセスの起動では始めない (アプリを開いたとき MainActivity が、端末起動時は BootReceiver が始める).
 */
public class StartupTask implements Runnable {
    private final Context context;

    public StartupTask(Main application, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // The trim runs on whichever thread calls run, with a new repository each time.
        new HistoryRepository(context).adjustHistoryMax();
    }
}
