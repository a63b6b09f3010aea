/*
 * Declares a titled item whose selected state can be read and changed.
 */
package com.mivitra.android.andcliplib.data;

public interface Selectable {
    String getTitle();

    boolean isSelected();

    void setSelected(final boolean selected);

}
