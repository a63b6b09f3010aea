/*
 * Reads contacts from the older android.provider.Contacts provider and turns them into list items.
 * loadEntries picks email rows (contactType 0) or phone rows, optionally limited to the members of
 * one group. It gives each item a sort key built from the phonetic name, display name and stored
 * value, then passes the list to sortWithHeaders. loadGroups lists provider groups, flags ids
 * found in the comma-separated hidden group string as invisible, and can prepend an "all" entry
 * with id -1. searchEntries matches a substring against emails and then phones, returning whatever
 * was collected if a query fails.
 */
package com.mivitra.android.andcliplib.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.util.Log;

import app.resources.StringIds;
import app.util.AppUtil;

import com.mivitra.android.andcliplib.data.SortableItem;
import com.mivitra.android.andcliplib.data.DefaultListEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Suppresses deprecation warnings because every query goes through the deprecated
 * android.provider.Contacts API.
 */
@SuppressWarnings("deprecation")
public class LegacyContactsSource extends ContactsLoaderBase {

    public LegacyContactsSource(Context context,
            String hiddenGroupIds) {
        super(context, hiddenGroupIds);
    }

    /**
     * Builds a condition restricting columnName to the given ids: [3, 7, 9] gives "col in (3, 7,
     * 9)", [3] gives "col = 3", and an empty list gives an empty string. Callers therefore stop
     * early on an empty list, since an empty result cannot serve as a condition.
     */
    private String buildInClause(String columnName, ArrayList<Long> ids) {
        StringBuilder builder = new StringBuilder();
        if (ids.size() > 0) {
            if (ids.size() > 1) {
                builder.append(columnName).append(" in (")
                        .append(ids.get(0));
                for (int i = 1; i < ids.size(); i++) {
                    builder.append(", ").append(ids.get(i));
                }
                builder.append(")");
            } else {
                builder.append(columnName).append(" = ").append(ids.get(0));
            }
        }
        return builder.toString();
    }

    /**
     * Id -1 stands for all people, matching the id of the "all" entry built by loadGroups; any
     * other id is looked up in group memberships.
     */
    private ArrayList<Long> resolveMemberIds(long groupId) {
        ArrayList<Long> memberIds;
        if (groupId == -1) {
            memberIds = this.queryAllPeopleIds();
        } else {
            memberIds = this.queryGroupMembers(groupId);
        }
        return memberIds;
    }

    /**
     * Reads every membership row and filters by group in Java rather than in the query, so the
     * cost grows with the total number of memberships. The Long-to-long comparison unboxes, so it
     * compares values, not references.
     */
    private ArrayList<Long> queryGroupMembers(long groupId) {
        String[] grpColumns = new String[] {
                Contacts.GroupMembership.GROUP_ID,
                Contacts.GroupMembership.PERSON_ID
        };

        ArrayList<Long> entries = new ArrayList<Long>();
        Cursor c = getResolver().query(Contacts.GroupMembership.CONTENT_URI,
                grpColumns, null, null, null);
        while (c.moveToNext()) {
            Long personId = c.getLong(c.getColumnIndex(Contacts.GroupMembership.PERSON_ID));
            Long groupRowId = c.getLong(c.getColumnIndex(Contacts.GroupMembership.GROUP_ID));
            if (groupRowId == groupId) {
                entries.add(personId);
            }
        }
        c.close();

        return entries;
    }

    /**
     * Returns email entries: content holds the person's name and title holds the address.
     */
    private ArrayList<SortableItem> queryContacts(long groupId) {
        ContentResolver resolver = getResolver();
        // Loaded up front so each row can look up its person's preferred sort name in memory
        // instead of querying per row.
        Map<Long, String> phonetic = queryPhoneticNames();
        ArrayList<SortableItem> entries = new ArrayList<SortableItem>();
        Uri uri = Contacts.ContactMethods.CONTENT_URI;
        String[] columns = new String[] {
                Contacts.ContactMethods._ID,
                Contacts.ContactMethods.PERSON_ID,
                Contacts.ContactMethods.NAME,
                Contacts.ContactMethods.DATA 
        };

        // メールアドレスだけ (住所や IM は除く)
        String where = Contacts.ContactMethods.KIND + " = " + Contacts.KIND_EMAIL;
        // A group with no members returns an empty result without querying, since no id condition
        // could be built.
        if (groupId != -1) {
            ArrayList<Long> ids = resolveMemberIds(groupId);
            if (ids.size() == 0) {
                return entries;
            } else {
                where = where + " AND " + buildInClause(Contacts.ContactMethods.PERSON_ID, ids);
            }
        }

        Cursor c = resolver.query(
                uri,
                columns,
                where,
                null,
                Contacts.ContactMethods.NAME + " ASC"); 

        int mId = c.getColumnIndexOrThrow(Contacts.ContactMethods._ID);
        int mPersonId = c.getColumnIndexOrThrow(Contacts.ContactMethods.PERSON_ID);
        int mName = c.getColumnIndexOrThrow(Contacts.ContactMethods.NAME);
        int mData = c.getColumnIndexOrThrow(Contacts.ContactMethods.DATA);

        while (c.moveToNext()) {
            SortableItem entry = new SortableItem();

            long id = c.getLong(mId); 
            long personId = c.getLong(mPersonId);
            String content = c.getString(mName);
            String title = c.getString(mData);
            // The sort key falls back in order: first the phonetic or display name from the People
            // table, then the row's NAME, then the email address. A person with no names at all
            // therefore sorts by the address.
            String name = phonetic.get(Long.valueOf(personId));
            if (AppUtil.isBlank(name)) {
                name = content;
            }
            if (AppUtil.isBlank(name)) {
                name = title;
            }

            // The id is the contact-method row id, not the person id, so a person with two
            // addresses yields two items with different ids.
            entry.setId(id);
            entry.setContent(content);
            entry.setTitle(title);
            entry.setSortKey(name);
            entries.add(entry);
        }
        c.close();

        return entries;
    }

    /**
     * Collects the _ID of every person, used when group -1 stands for all contacts.
     */
    private ArrayList<Long> queryAllPeopleIds() {
        ArrayList<Long> entries = new ArrayList<Long>();
        ContentResolver resolver = getResolver();
        Uri uri = Contacts.People.CONTENT_URI;
        String[] columns = new String[] {
                Contacts.People._ID
        };

        Cursor c = resolver.query(
                uri,
                columns,
                null,
                null,
                null);

        while (c.moveToNext()) {
            entries.add(Long.valueOf(c.getLong(c.getColumnIndex(Contacts.People._ID))));
        }
        c.close();

        return entries;
    }

    /**
     * Same shape as queryContacts but over phone numbers: title holds the number. Without a group
     * filter the where clause stays null, so all phones are returned.
     */
    private ArrayList<SortableItem> queryPhones(long groupId) {
        ContentResolver resolver = getResolver();
        Map<Long, String> phonetic = queryPhoneticNames();
        ArrayList<SortableItem> entries = new ArrayList<SortableItem>();
        Uri uri = Contacts.Phones.CONTENT_URI;
        String[] columns = new String[] {
                Contacts.Phones._ID,
                Contacts.Phones.PERSON_ID,
                Contacts.Phones.NAME,
                Contacts.Phones.NUMBER 
        };

        String where = null;
        if (groupId != -1) {
            ArrayList<Long> ids = resolveMemberIds(groupId);
            if (ids.size() == 0) {
                return entries;
            } else {
                where = buildInClause(Contacts.Phones.PERSON_ID, ids);
            }
        }

        Cursor c = resolver.query(
                uri,
                columns,
                where,
                null,
                Contacts.Phones.NAME + " ASC"); 

        int mId = c.getColumnIndexOrThrow(Contacts.Phones._ID);
        int mPersonId = c.getColumnIndexOrThrow(Contacts.Phones.PERSON_ID);
        int mName = c.getColumnIndexOrThrow(Contacts.Phones.NAME);
        int mNumber = c.getColumnIndexOrThrow(Contacts.Phones.NUMBER);

        while (c.moveToNext()) {
            SortableItem entry = new SortableItem();

            long id = c.getLong(mId);
            long personId = c.getLong(mPersonId);
            String content = c.getString(mName);
            String title = c.getString(mNumber);
            String name = phonetic.get(Long.valueOf(personId));
            if (AppUtil.isBlank(name)) {
                name = content;
            }
            if (AppUtil.isBlank(name)) {
                name = title;
            }

            entry.setId(id);
            entry.setContent(content);
            entry.setTitle(title);
            entry.setSortKey(name);
            entries.add(entry);
        }
        c.close();

        return entries;
    }

    /**
     * Builds a map from person id to the name used for sorting: the phonetic name when it is
     * non-blank, otherwise the display name, which may itself be null.
     */
    private Map<Long, String> queryPhoneticNames() {
        Map<Long, String> names = new HashMap<Long, String>();
        ContentResolver resolver = getResolver();
        Uri uri = Contacts.People.CONTENT_URI;
        String[] columns = new String[] {
                Contacts.People._ID,
                Contacts.People.DISPLAY_NAME,
                Contacts.People.PHONETIC_NAME
        };

        Cursor c = resolver.query(
                uri,
                columns,
                "",
                null,
                null);

        while (c.moveToNext()) {
            Long personId = c.getLong(c.getColumnIndex(Contacts.People._ID));
            String displayName = c.getString(c.getColumnIndex(Contacts.People.DISPLAY_NAME));
            String phoneticName = c.getString(c.getColumnIndex(Contacts.People.PHONETIC_NAME));
            String name = AppUtil.isBlank(phoneticName) ? displayName : phoneticName;
            names.put(personId, name);
        }
        c.close();

        return names;
    }

    /**
     * contactType 0 selects email addresses; every other value selects phone numbers.
     */
    @Override
    ArrayList<SortableItem> loadEntries(int contactType, long groupId) {
        ArrayList<SortableItem> entries;
        if (contactType == 0) {
            entries = queryContacts(groupId);
        } else {
            entries = queryPhones(groupId);
        }

        sortWithHeaders(entries);
        return entries;
    }

    /**
     * Hidden ids come from getHiddenGroupIds as comma-separated numbers. Parts that fail isNumeric
     * are skipped and duplicates are stored once, so "3,x,5,3" hides groups 3 and 5.
     */
    @Override
    public ArrayList<DefaultListEntry> loadGroups(boolean includeAll) {
        ArrayList<DefaultListEntry> groups = new ArrayList<DefaultListEntry>();
        Map<Long, Boolean> blackListMap = new HashMap<Long, Boolean>();
        String blackList = getHiddenGroupIds();
        if (!AppUtil.isBlank(blackList)) {
            String[] values = blackList.split(",");
            for (int i = 0; i < values.length; i++) {
                if (AppUtil.isNumeric(values[i])) {
                    long id = Long.parseLong(values[i]);
                    if (!blackListMap.containsKey(id)) {
                        blackListMap.put(id, true);
                    }
                }
            }
        }

        // The synthetic "all" entry uses id -1, which resolveMemberIds treats as every person; it
        // is always visible and has an empty base label.
        if (includeAll) {
            DefaultListEntry allGrp = new DefaultListEntry();
            allGrp.setId(-1);
            allGrp.setName(getContext().getString(StringIds.contacts_all));
            allGrp.setVisible(true);
            allGrp.setBaseLabel("");
            allGrp.setText(getContext().getString(StringIds.contacts_all));
            groups.add(allGrp);
        }

        String[] grpColumns = new String[] {
                Contacts.Groups._ID,
                Contacts.Groups.NAME,
                Contacts.Groups.NOTES
        };

        // Only groups with a non-null name are read, in ascending _ID order; NOTES becomes the
        // base label and the name is shown localized.
        Cursor c = getResolver().query(Contacts.Groups.CONTENT_URI,
                grpColumns,
                Contacts.Groups.NAME + " is not null",
                null,
                Contacts.Groups._ID);

        while (c.moveToNext()) {
            DefaultListEntry group = new DefaultListEntry();
            long id = c.getLong(c.getColumnIndex(Contacts.Groups._ID));
            String name = c.getString(c.getColumnIndex(Contacts.Groups.NAME));
            String notes = c.getString(c.getColumnIndex(Contacts.Groups.NOTES));
            String localizedName = localizeGroupName(name);

            group.setId(id);
            group.setName(localizedName);
            group.setBaseLabel(notes);
            group.setText(localizedName);
            // Hidden groups stay in the list but are flagged invisible, so callers decide whether
            // to show them.
            group.setVisible(!blackListMap.containsKey(id));

            groups.add(group);
        }
        c.close();

        return groups;
    }

    /**
     * Results get no sort keys and are not passed to sortWithHeaders; emails come first, then
     * phones, each block ordered by name.
     */
    @Override
    public ArrayList<SortableItem> searchEntries(String query) {
        ContentResolver resolver = getResolver();
        ArrayList<SortableItem> entries = new ArrayList<SortableItem>();

        try {
            Cursor c;
            String[] columnsOfContactMethods = new String[] {
                    Contacts.ContactMethods._ID,
                    Contacts.ContactMethods.PERSON_ID,
                    Contacts.ContactMethods.NAME,
                    Contacts.ContactMethods.DATA 
            };
            // The query text is passed as selection arguments wrapped in %, so it matches anywhere
            // in the name or value; a % or _ typed by the user still acts as a LIKE wildcard.
            c = resolver.query(
                    Contacts.ContactMethods.CONTENT_URI, // uri
                    columnsOfContactMethods, // projection
                    String.format("%s = %d AND (%s like ? OR %s like ?)",
                            Contacts.ContactMethods.KIND, Contacts.KIND_EMAIL,
                            Contacts.ContactMethods.NAME,
                            Contacts.ContactMethods.DATA), // selection (メールアドレスだけ)
                    new String[] { // selectionArgs
                            "%" + query + "%",
                            "%" + query + "%"
                    },
                    Contacts.ContactMethods.NAME + " ASC"); // sortOrder

            int mId = c.getColumnIndexOrThrow(Contacts.ContactMethods._ID);
            int mName = c.getColumnIndexOrThrow(Contacts.ContactMethods.NAME);
            int mData = c.getColumnIndexOrThrow(Contacts.ContactMethods.DATA);

            while (c.moveToNext()) {
                SortableItem entry = new SortableItem();

                entry.setId(c.getLong(mId));
                entry.setContent(c.getString(mName));
                entry.setTitle(c.getString(mData));

                entries.add(entry);
            }
            c.close();

            // Phone rows are not limited by kind, so any phone whose name or number contains the
            // query is added after the emails.
            c = resolver.query(
                    Contacts.Phones.CONTENT_URI, // uri
                    new String[] {
                            Contacts.Phones._ID,
                            Contacts.Phones.PERSON_ID,
                            Contacts.Phones.NAME,
                            Contacts.Phones.NUMBER 
                    }, // projection
                    String.format("%s like ? OR %s like ?",
                            Contacts.Phones.NAME,
                            Contacts.Phones.NUMBER), // selection
                    new String[] { // selectionArgs
                            "%" + query + "%",
                            "%" + query + "%"
                    },
                    Contacts.Phones.NAME + " ASC"); // sortOrder

            int mPhoneId = c.getColumnIndexOrThrow(Contacts.Phones._ID);
            int mPhoneName = c.getColumnIndexOrThrow(Contacts.Phones.NAME);
            int mNumber = c.getColumnIndexOrThrow(Contacts.Phones.NUMBER);

            while (c.moveToNext()) {
                SortableItem entry = new SortableItem();

                entry.setId(c.getLong(mPhoneId));
                entry.setContent(c.getString(mPhoneName));
                entry.setTitle(c.getString(mNumber));

                entries.add(entry);
            }
            c.close();
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("aNdClipLib", e.getMessage());
            }
        }

        return entries;
    }
}
