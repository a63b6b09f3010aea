package com.mivitra.android.andcliplib.contacts;

import android.content.Context;

import com.mivitra.android.andcliplib.data.ContactData;
import com.mivitra.android.andcliplib.data.ContactGroup;
import com.mivitra.android.reflect.ReflectParam;

import java.util.ArrayList;

public class ContactsRepository {
    private ContactsLoaderBase source;

    public ContactsRepository(Context context,
            String myContactsGroupName) {
        ReflectParam reflectParam = ReflectParam.getInstance();
        if (reflectParam.getApiLevel() >= 5) {
            source = new ContactsLoader(context, myContactsGroupName);
        } else {
            source = new LegacyContactsSource(context, myContactsGroupName);
        }
    }

    public ArrayList<ContactData> getContacts(int contactType, long groupId) {
        return source.loadEntries(contactType, groupId);
    }

    public ArrayList<ContactData> searchContacts(String query) {
        return source.searchEntries(query);
    }

    public ArrayList<ContactGroup> getGroups(boolean all) {
        return source.loadGroups(all);
    }
}
