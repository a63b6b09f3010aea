/*
 * Selectable function menu entry that pairs a ClipAction with its display title. Only the selected
 * flag can change after construction. ItemActions.getFuncItems builds these in the saved order,
 * with the flag set from the saved state.
 */
package com.mivitra.android.andcliplib.common;

import com.mivitra.android.andcliplib.data.Selectable;

/**
 * 機能メニューの項目.
 */
public class FuncMenuItem implements Selectable {

    private final ItemActions.ClipAction id;
    private final String title;
    private boolean selected;

    public FuncMenuItem(ItemActions.ClipAction id, String title, boolean selected) {
        this.id = id;
        this.title = title;
        this.selected = selected;
    }

    public ItemActions.ClipAction getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(final boolean selected) {
        this.selected = selected;
    }
}
