package com.mivitra.android.andclipfree;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mivitra.android.andcliplib.history.HistoryRepository;

/**
 * 起動時の残りの処理: 監視サービスの開始と履歴の上限件数への切り詰め.
 */
public class StartupTask implements Runnable {
    private final Main application;
    private final Context context;

    public StartupTask(Main application, Context context) {
        this.application = application;
        this.context = context;
    }

    @Override
    public void run() {
        Intent intent = new Intent(context, application.getServiceClass());
        intent.setAction("ClipWatch StartService");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);

        new HistoryRepository(context).adjustHistoryMax();
    }
}
