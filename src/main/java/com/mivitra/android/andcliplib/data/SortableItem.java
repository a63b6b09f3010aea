/*
 * Clip item ordered by its sort key: compareTo compares the keys as strings, so sorting a list of
 * these items orders them lexicographically by key. Title and content are normalized so that null
 * becomes an empty string, while the key is stored as given and the subtitle is always null.
 */
package com.mivitra.android.andcliplib.data;

import java.io.Serializable;

public class SortableItem implements Comparable<SortableItem>, ClipItem, Serializable {

    private long id;
    private String sortKey;
    private String title;
    private String content;

    @Override
    public int compareTo(SortableItem obj) {
        // Throws NullPointerException if either key is null or obj is null. Characters compare one
        // by one, so, for example, "a10" sorts before "a9".
        return sortKey.compareTo(obj.getSortKey());
    }

    public void setTitle(final String title) {
        this.title = (null == title) ? "" : title;
    }

    public void setContent(final String content) {
        this.content = (null == content) ? "" : content;
    }

    public void setSortKey(final String key) {
        this.sortKey = key;
    }

    @Override
    public int getKind() {
        return 2;
    }

    public String getDisplayTitle() {
        return this.title;
    }

    public String getText() {
        return content;
    }

    public String getSortKey() {
        return sortKey;
    }


    @Override
    public String getTitle() {
        return getDisplayTitle();
    }

    @Override
    public String getContent() {
        return getText();
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    public void setId(long id){
        this.id = id;
    }

    public long getId(){
        return id;
    }
}
