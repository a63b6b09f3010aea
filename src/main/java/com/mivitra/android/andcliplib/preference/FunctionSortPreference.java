/*
 * Loads and saves the function menu items behind a sortable preference, storing the IDs of the
 * selected items in their current list order as a comma-separated string. The preference key
 * decides both which item set ItemActions.getFuncItems returns and which of the five stored keys
 * receives the saved string. Any key not matched falls through to key_func_application.
 */
package com.mivitra.android.andcliplib.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.mivitra.android.andcliplib.common.FuncMenuItem;
import com.mivitra.android.andcliplib.common.ItemActions;
import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.data.Selectable;

import java.util.ArrayList;
import java.util.List;

/**
 * 機能選択.
 *
 */
public class FunctionSortPreference extends SortPreference {

    /**
     * コンストラクタ.
     * @param context コンテキスト
     * @param attrs 属性情報
     */
    public FunctionSortPreference(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void saveOrder(final List<Selectable> items) {
        // Each item is cast to FuncMenuItem, so the list must hold the items loadItems produced.
        // The list order as given is kept, so the stored string follows the user's sorted order.
        List<String> selections = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            FuncMenuItem item = (FuncMenuItem) items.get(i);
            if (item.isSelected()) {
                selections.add(item.getId().toString());
            }
        }
        // データ作成
        StringBuilder funcs = new StringBuilder();
        // Selected IDs 4, 1 and 9 in that order give "4,1,9". If nothing is selected, an empty
        // string is stored.
        if (selections.size() > 0) {
            funcs.append(selections.get(0));
            for (int i = 1; i < selections.size(); i++) {
                funcs.append(",");
                funcs.append(selections.get(i));
            }
        }
        // データ保存
        String value = funcs.toString();
        SharedPrefs prefs = SharedPrefs.getInstance();
        String key = super.getKey();
        // The branches only choose the target key, and each one writes the same value.
        if ("key_func_history".equals(key)) {
            prefs.putString("key_func_history", value);
        } else if ("key_func_regist".equals(super.getKey())) {
            prefs.putString("key_func_regist", value);
        } else if ("key_func_contacts".equals(super
                .getKey())) {
            prefs.putString("key_func_contacts", value);
        } else if ("key_func_bookmark".equals(super.getKey())) {
            prefs.putString("key_func_bookmark", value);
        } else {
            // An unrecognised or null key still writes here, so any new key needs its own branch
            // or it will overwrite this entry.
            prefs.putString("key_func_application", value);
        }
        // The listener is told after the write, and its return value is not checked.
        callChangeListener(value);
    }

    @Override
    protected List<Selectable> loadItems() {

        // getFuncItems receives this preference's key, so the key that picks the save target also
        // picks the loaded items. Copying widens List<FuncMenuItem> to List<Selectable>.
        List<FuncMenuItem> items = ItemActions.getFuncItems(getContext(), super
                .getKey());
        List<Selectable> ret = new ArrayList<Selectable>();
        for (int i = 0; i < items.size(); i++) {
            ret.add(items.get(i));
        }
        return ret;
    }
}
