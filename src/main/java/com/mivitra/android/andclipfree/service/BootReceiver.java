/*
 * Starts the clipboard watch service once the device has booted, but only when the on-boot
 * preference is enabled.
 */
package com.mivitra.android.andclipfree.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mivitra.android.andcliplib.common.SharedPrefs;

/**
 * 端末起動時、設定が有効ならクリップボード監視サービスを開始する.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast is ignored, and so is a boot while the setting is off or unset.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                || !SharedPrefs.getInstance().getBoolean("key_onboot", false))
            return;

        Intent service = new Intent(context, ClipWatchService.class);
        // The boot action is passed on so the service can tell how it was started.
        service.setAction(Intent.ACTION_BOOT_COMPLETED);
        // From Android O onward, a start from the background has to go through
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(service);
        else
            context.startService(service);
    }
}
