package com.mivitra.android.andcliplib.data;

/**
 * Common view of an item in the clip lists. Subtitle and content may be null.
 */
public interface ClipItem {

    String getTitle();

    String getSubtitle();

    // kind of the item, fixed per implementing class
    int getKind();

    String getContent();
}
