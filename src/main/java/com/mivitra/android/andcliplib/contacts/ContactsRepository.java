/*
 * Chooses a contacts data source once at construction, based on the API level reported by
 * ReflectParam, and forwards every query to it. Eclair (API 5) or later uses ContactsLoader and
 * older levels use LegacyContactsSource. Both receive the same hidden group id string.
 */
package com.mivitra.android.andcliplib.contacts;

import android.content.Context;
import android.os.Build;

import com.mivitra.android.andcliplib.data.SortableItem;
import com.mivitra.android.andcliplib.data.DefaultListEntry;
import com.mivitra.android.reflect.ReflectParam;

import java.util.ArrayList;

public class ContactsRepository {
    private ContactsLoaderBase source;

    public ContactsRepository(Context context,
            String hiddenGroupIds) {
        if (ReflectParam.getInstance().getApiLevel() >= Build.VERSION_CODES.ECLAIR) {
            source = new ContactsLoader(context, hiddenGroupIds);
        } else {
            source = new LegacyContactsSource(context, hiddenGroupIds);
        }
    }

    public ArrayList<SortableItem> getContacts(int contactType, long groupId) {
        return source.loadEntries(contactType, groupId);
    }

    public ArrayList<SortableItem> searchContacts(String query) {
        return source.searchEntries(query);
    }

    public ArrayList<DefaultListEntry> getGroups(boolean all) {
        return source.loadGroups(all);
    }
}
