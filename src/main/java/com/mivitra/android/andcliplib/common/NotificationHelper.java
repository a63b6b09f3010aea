/*
 * Supplies two small helpers. One returns a notification builder suited to the running API level,
 * registering a low-importance channel first on Android 8.0 and later. The other reads a
 * parcelable list out of a bundle, with an empty list as the fallback.
 */
package com.mivitra.android.andcliplib.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

public class NotificationHelper {
    public static Notification.Builder createNotificationBuilder(Context context, 
            String channelId, String channelName) {
        Notification.Builder builder;
        // Channels exist only from API 26; older versions use the channel-less builder
        // constructor, so channelId and channelName are ignored there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            NotificationManager manager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder;
    }

    public static <T extends Parcelable> ArrayList<T> getParcelableList(Bundle bundle, String key) {
        // A missing key yields a new empty list rather than null.
        return bundle.containsKey(key) ?
                bundle.getParcelableArrayList(key)
                : new ArrayList<T>();
    }
}
