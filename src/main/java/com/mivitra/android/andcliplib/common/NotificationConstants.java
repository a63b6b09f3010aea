/*
 * Channel id and name shared by code that builds notifications, such as reserve notifications.
 */
package com.mivitra.android.andcliplib.common;

public class NotificationConstants {
    public static final String CHANNEL_ID = "andclip_clip_watch";
    public static final String CHANNEL_NAME = "Clipboard watch";
}
