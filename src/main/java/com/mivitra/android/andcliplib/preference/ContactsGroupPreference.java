/*
 * Shows contact groups as a checkbox list and stores the IDs of the unchecked groups as one
 * comma-separated string under key_contacts_group. loadItems reads that string back and passes it,
 * with the context, to ContactsRepository, whose getGroups(false) supplies the entries shown.
 * saveSelection runs only when the base dialog closes with OK. It rebuilds the string from each
 * entry's visible flag and then notifies the change listener.
 */
package com.mivitra.android.andcliplib.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.contacts.ContactsRepository;
import com.mivitra.android.andcliplib.data.ListEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 連絡先グループ選択.
 *
 */
public class ContactsGroupPreference extends ListCheckBoxPreference {

    /**
     * コンストラクタ.
     * @param context コンテキスト
     * @param attrs 属性情報
     */
    public ContactsGroupPreference(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSelection(final List<ListEntry> items) {
        // Only unchecked entries are collected, so the stored value lists hidden groups, not shown
        // ones.
        List<Long> hiddenIds = new ArrayList<Long>();
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i).isVisible())) {
                hiddenIds.add(items.get(i).getId());
            }
        }
        // データ作成
        StringBuilder groups = new StringBuilder();
        // IDs are joined with commas and no trailing separator. Hidden IDs 3 and 7 give "3,7", and
        // no hidden group gives an empty string.
        if (hiddenIds.size() > 0) {
            groups.append(hiddenIds.get(0));
            for (int i = 1; i < hiddenIds.size(); i++) {
                groups.append(",");
                groups.append(hiddenIds.get(i));
            }
        }
        // データ保存
        String value = groups.toString();
        SharedPrefs.getInstance().putString(
                "key_contacts_group", value);
        // The listener gets the string after it is already saved, and its result is ignored, so it
        // cannot stop the write.
        callChangeListener(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<ListEntry> loadItems() {
        // 保存されているデータ取得
        String groups = SharedPrefs.getInstance().getString(
                "key_contacts_group", "");
        // The result is copied into a new List<ListEntry> because a List<? extends ListEntry>
        // cannot be returned where a List<ListEntry> is declared.
        List<? extends ListEntry> items = new ContactsRepository(getContext(), groups)
                .getGroups(false);
        List<ListEntry> groupNames = new ArrayList<ListEntry>();
        for (int i = 0; i < items.size(); i++) {
            groupNames.add(items.get(i));
        }
        return groupNames;
    }
}
