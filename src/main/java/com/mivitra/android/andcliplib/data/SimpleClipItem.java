/*
 * Clip item whose kind and all three texts are set freely by the caller, unlike the other ClipItem
 * classes here, whose kind is fixed. Getters return exactly what was set, and any field left unset
 * reads as null, or as zero for kind.
 */
package com.mivitra.android.andcliplib.data;

public class SimpleClipItem implements ClipItem {

    /**
     * Kind defaults to 0 if setKind is never called, which is the same value HistoryData returns.
     */
    private int kind;
    private String title;
    private String subtitle;
    private String content;

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public void setSubtitle(final String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public String getSubtitle() {
        return this.subtitle;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public int getKind() {
        return this.kind;
    }

    @Override
    public String getContent() {
        return this.content;
    }
}
