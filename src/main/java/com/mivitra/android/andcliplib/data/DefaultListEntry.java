/*
 * Carries one list element whose name, text and base label are normalized so that null becomes an
 * empty string. getLabel returns the base label, and toString returns text, so anything that
 * renders the entry through toString shows the text. Fields whose setters were never called remain
 * null, since only the setters substitute an empty string.
 */
package com.mivitra.android.andcliplib.data;

public class DefaultListEntry implements ListEntry {

    private String name;
    private long id;
    private String text;
    private String baseLabel;
    private boolean visible;

    public void setName(String name) {
        // A null name is stored as an empty string, so setName(null) followed by getName() gives
        // "".
        this.name = (null == name) ? "" : name;
    }

    public void setId(long id){
        this.id = id;
    }

    public void setText(String text) {
        this.text = (null == text) ? "" : text;
    }

    public void setBaseLabel(String baseLabel) {
        this.baseLabel = (null == baseLabel) ? "" : baseLabel;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return this.getBaseLabel();
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        // Returns null if setText was never called, and "" after setText(null).
        return text;
    }

    public String getBaseLabel() {
        return baseLabel;
    }
}
