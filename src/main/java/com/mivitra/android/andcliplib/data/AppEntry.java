/*
 * Holds one app entry as a clip item, with its title, content and subtitle taken straight from
 * fields filled by setters. The activity info and icon are kept only in memory. The ClipItem
 * getters delegate to getHeading, getBody and getSubtitleText, so changing those methods changes
 * both views. Java serialization carries the three strings and the id but skips the two transient
 * fields, so a deserialized copy holds null for both.
 */
package com.mivitra.android.andcliplib.data;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppEntry implements ClipItem, Serializable {

    private String title;
    private String content;
    private String subtitle;
    private long id;
    // 端末の値で直列化できないので、直列化では運ばない
    private transient ActivityInfo activityInfo;
    private transient Drawable icon;

    public ActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public void setId(long id){
        this.id = id;
    }

    public void setActivityInfo(ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        // Clearing the callback means the drawable keeps no reference back to whatever host it was
        // last attached to. A null icon is stored as is and skipped here.
        if (null != this.icon) this.icon.setCallback(null);
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    @Override
    public String getTitle() {
        return getHeading();
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public int getKind() {
        // The kind is a fixed constant for this class and does not depend on any field.
        return 4;
    }

    public String getHeading() {
        return this.title;
    }

    public String getBody() {
        return this.content;
    }

    public String getSubtitleText() {
        return this.subtitle;
    }

    @Override
    public String getContent() {
        return getBody();
    }

    @Override
    public String getSubtitle() {
        return getSubtitleText();
    }
}
