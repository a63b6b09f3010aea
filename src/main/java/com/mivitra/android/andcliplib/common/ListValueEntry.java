/*
 * Holds any value for a list entry, but toString casts it to PasswordRecord. The value must
 * therefore be a non-null PasswordRecord before the entry is displayed.
 */
package com.mivitra.android.andcliplib.common;

import com.mivitra.android.andcliplib.data.PasswordRecord;

/**
 * フォルダ選択リストの項目. 表示はフォルダのパス.
 */
public class ListValueEntry implements ValueHolder {

    private Object value;

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return ((PasswordRecord) value).getPath();
    }
}
