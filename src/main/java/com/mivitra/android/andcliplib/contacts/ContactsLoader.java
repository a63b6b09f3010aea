/*
 * Builds the lists a contacts picker shows, reading from the Android contacts provider through the
 * ContentResolver that ContactsLoaderBase supplies. loadEntries picks email or phone rows, limits
 * them to one group's contacts when a group id other than -1 is given, and gives each row a sort
 * key. The key comes from the phonetic name map, then the display name, then the address or
 * number, and sortWithHeaders then orders the list and adds header rows. loadGroups lists the
 * provider's groups and marks the ones named in the hidden id string as invisible. searchEntries
 * does an unsorted substring match over both data kinds.
 */
package com.mivitra.android.andcliplib.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import app.resources.StringIds;
import app.util.AppUtil;

import com.mivitra.android.andcliplib.data.DefaultListEntry;
import com.mivitra.android.andcliplib.data.SortableItem;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsLoader extends ContactsLoaderBase {

	public ContactsLoader(Context context, String hiddenGroupIds) {
		super(context, hiddenGroupIds);
	}

	@Override
	ArrayList<SortableItem> loadEntries(int mode, long groupId) {
		ArrayList<SortableItem> entries = null;
		// 0: メールアドレス、それ以外: 電話番号
		if (mode == 0) {
			entries = loadEmailEntries(groupId);
		}
		else {
			entries = loadPhoneEntries(groupId);
		}
		// sortWithHeaders rewrites every sort key with a category prefix and fills the list with
		// header items, so callers get entries and headers mixed in display order.
		sortWithHeaders(entries);
		return entries;
	}

	@Override
	public ArrayList<DefaultListEntry> loadGroups(boolean isShowAll) {
		ArrayList<DefaultListEntry> ret = new ArrayList<>();
		long groupId;
		String groupTitle;
		String accountName;
		String accountType;

		// 一部のグループを表示しないため、以下のHashMapを作る。
		HashMap<Long, Boolean> hiddenGroups = new HashMap<Long, Boolean>();
		String hiddenGroupIds = getHiddenGroupIds();
		if (!AppUtil.isBlank(hiddenGroupIds)) {
			// The hidden ids arrive as one comma-separated string; pieces that are not numeric are
			// skipped, so "3,x,7,3" hides groups 3 and 7, and the map only serves as a set.
			String[] groupIds = hiddenGroupIds.split(",");
			for (int i = 0; i < groupIds.length; i++) {
				if (AppUtil.isNumeric(groupIds[i])) {
					groupId = Long.parseLong(groupIds[i]);
					if (!hiddenGroups.containsKey(groupId)) {
						hiddenGroups.put(groupId, true);
					}
				}
			}
		}

		// 「すべて」の項目を追加（グループID -1）
		if (isShowAll) {
			DefaultListEntry anEntry = new DefaultListEntry();
			// -1 is the same id that getContactIds and the load methods treat as "no group
			// filter".
			anEntry.setId(-1L);
			anEntry.setName(getContext().getString(StringIds.contacts_all));
			anEntry.setVisible(true);
			anEntry.setBaseLabel("");
			anEntry.setText(getContext().getString(StringIds.contacts_all));
			ret.add(anEntry);
		}

		ContentResolver resolver = getResolver();
		String[] projection = new String[] { ContactsContract.Groups._ID,
		ContactsContract.Groups.TITLE, ContactsContract.Groups.ACCOUNT_NAME,
		ContactsContract.Groups.ACCOUNT_TYPE, };

		// Groups with a null title are left out by the provider query, so localizeGroupName never
		// receives null from here.
		Cursor cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, projection,
		ContactsContract.Groups.TITLE + " is not null", null, null);

		StringBuilder sb = new StringBuilder();
		while (cursor.moveToNext()) {
			groupId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Groups._ID));
			groupTitle = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE));
			accountName = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME));
			accountType = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE));

			String name = localizeGroupName(groupTitle);
			DefaultListEntry anEntry = new DefaultListEntry();
			anEntry.setId(groupId);
			anEntry.setName(name);
			// One builder is reused for both labels, so setLength(0) must run before each; a null
			// account type or name is appended as the text "null".
			sb.setLength(0);
			sb.append(accountType);
			sb.append(" : ");
			sb.append(accountName);
			anEntry.setBaseLabel(sb.toString());
			sb.setLength(0);
			sb.append(name);
			sb.append("\n");
			sb.append(anEntry.getBaseLabel());
			anEntry.setText(sb.toString());
			// Hidden groups are still returned, only flagged, so the caller decides whether to
			// drop or grey them out.
			anEntry.setVisible(!hiddenGroups.containsKey(groupId));

			ret.add(anEntry);
		}
		cursor.close();
		return ret;

	}

	@Override
	ArrayList<SortableItem> searchEntries(String query) {
		ArrayList<SortableItem> ret = new ArrayList<>();
		ContentResolver resolver = getResolver();
		Cursor cursor = null;
		long id;
		String displayName;
		String data1;
		// Both queries share one try block: if the phone query fails, the email matches already
		// collected are still returned and the exception is only logged.
		try {
			// メールアドレスを検索
			String selection = String.format("%1$s like ? OR %2$s like ?",
			ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Email.DATA1);
			// The user's text is wrapped in % on both sides and bound as arguments, so it matches
			// anywhere inside the display name or the address.
			cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[] {
					ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Email.DATA1 },
			selection, new String[] { "%" + query + "%", "%" + query + "%" }, null);

			while (cursor.moveToNext()) {
				id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID));
				displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				data1 = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
				if (data1 != null) {
					SortableItem anEntry = new SortableItem();
					anEntry.setId(id);
					anEntry.setContent(displayName);
					anEntry.setTitle(data1);
					// Search results get an empty sort key and are never passed through
					// sortWithHeaders, so they keep provider order with no headers.
					anEntry.setSortKey("");
					ret.add(anEntry);
				}
			}
			cursor.close();
			// 電話番号を検索
			selection = String.format("%1$s like ? OR %2$s like ?",
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DATA1);
			// Phone matches are appended after the email matches, so a contact can appear once per
			// matching address and once per matching number.
			cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
					ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.DATA1 },
			selection, new String[] { "%" + query + "%", "%" + query + "%" }, null);
			while (cursor.moveToNext()) {
				id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
				displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				data1 = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
				if (data1 != null) {
					SortableItem anEntry = new SortableItem();
					anEntry.setId(id);
					anEntry.setContent(displayName);
					anEntry.setTitle(data1);
					anEntry.setSortKey("");
					ret.add(anEntry);
				}
			}
			cursor.close();
		}
		catch (Exception ex) {
			// Only messages that are present are logged; the method still returns the partial
			// list.
			if (ex.getMessage() != null) {
				Log.e("aNdClipLib", ex.getMessage());
			}
		}
		return ret;
	}

	/**
	 * Turns ids into a WHERE clause: [5] gives "field = 5", [3, 7, 9] gives "field in (3, 7, 9)",
	 * and an empty list gives "", which callers must never pass on, since an empty selection would
	 * filter nothing.
	 */
	private String buildSelection(String idFieldName, ArrayList<Long> list) {
		StringBuilder ret = new StringBuilder();
		if (list.size() > 0) {
			if (list.size() > 1) {
				ret.append(idFieldName);
				ret.append(" in (");
				ret.append(list.get(0));
				for (int i = 1; i < list.size(); i++) {
					ret.append(", ");
					ret.append(list.get(i));
				}
				ret.append(")");
			}
			else {
				// リストが１つしか要素がない場合は = を使う。
				ret.append(idFieldName);
				ret.append(" = ");
				ret.append(list.get(0));
			}
		}
		return ret.toString();
	}

	/**
	 * Maps the -1 id to every contact's id and any other value to the members of that group.
	 */
	private ArrayList<Long> getContactIds(long groupId) {
		ArrayList<Long> ret = null;
		// グループID -1 は全連絡先
		if (groupId == -1L) {
			ret = queryAllContactIds();
		}
		else {
			ret = queryGroupMemberIds(groupId);
		}
		return ret;

	}

	private ArrayList<SortableItem> loadEmailEntries(long groupId) {
		ArrayList<SortableItem> ret = new ArrayList<>();
		long id;
		String displayName;
		String data1;
		String selection = "";
		String sortKey;
		// An empty group returns at once, because building no selection would leave the query
		// below unfiltered and list every address.
		if (groupId != -1L) {
			ArrayList<Long> list = getContactIds(groupId);
			if (list.size() == 0) {
				return ret;
			}
			selection = buildSelection(ContactsContract.CommonDataKinds.Email.CONTACT_ID, list);
		}
		// The phonetic map is built with a full query of name rows on every load, before this
		// query runs.
		HashMap<Long, String> phoneticNames = getPhoneticNameMap();
		ContentResolver resolver = getResolver();
		// The filter is on CONTACT_ID, but each item's id is the RAW_CONTACT_ID, which is also the
		// key into the phonetic map.
		Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[] {
				ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Email.DATA1 },
		selection, null, null);
		while (cursor.moveToNext()) {
			id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID));
			displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			data1 = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
			if (data1 != null) {
				// Sort key fallback: for a row with no map entry or a blank phonetic name, the
				// display name is used, and if that is blank too, the address itself, so a
				// nameless entry "x@y" sorts under "x".
				sortKey = phoneticNames.get(id);
				if (AppUtil.isBlank(sortKey)) {
					sortKey = displayName;
				}
				if (AppUtil.isBlank(sortKey)) {
					sortKey = data1;
				}
				SortableItem anEntry = new SortableItem();
				anEntry.setId(id);
				anEntry.setContent(displayName);
				anEntry.setTitle(data1);
				anEntry.setSortKey(sortKey);
				ret.add(anEntry);
			}
		}
		cursor.close();
		return ret;
	}

	/**
	 * Returns the _ID of every row in the Contacts table, in provider order.
	 */
	private ArrayList<Long> queryAllContactIds() {
		ArrayList<Long> ret = new ArrayList<>();
		long id;
		ContentResolver resolver = getResolver();
		Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts._ID },
		null, null, null);
		while (cursor.moveToNext()) {
			id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			ret.add(id);
		}
		cursor.close();
		return ret;

	}

	/**
	 * Same flow as loadEmailEntries, run against the phone data kind, with the number as the
	 * title.
	 */
	private ArrayList<SortableItem> loadPhoneEntries(long groupId) {
		ArrayList<SortableItem> ret = new ArrayList<>();
		long id;
		String displayName;
		String data1;
		String selection = "";
		String sortKey;
		if (groupId != -1L) {
			ArrayList<Long> list = getContactIds(groupId);
			if (list.size() == 0) {
				return ret;
			}
			selection = buildSelection(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, list);
		}
		HashMap<Long, String> phoneticNames = getPhoneticNameMap();
		ContentResolver resolver = getResolver();
		Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
		new String[] { ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DATA1 },
		selection, null, null);

		while (cursor.moveToNext()) {
			id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
			displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			data1 = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
			if (data1 != null) {
				sortKey = phoneticNames.get(id);
				if (AppUtil.isBlank(sortKey)) {
					sortKey = displayName;
				}
				if (AppUtil.isBlank(sortKey)) {
					sortKey = data1;
				}

				SortableItem anEntry = new SortableItem();
				anEntry.setId(id);
				anEntry.setContent(displayName);
				anEntry.setTitle(data1);
				anEntry.setSortKey(sortKey);
				ret.add(anEntry);
			}
		}
		cursor.close();
		return ret;
	}

	/**
	 * 連絡先ごとに読み仮名（姓、ミドルネーム、名）を連結して取り出す。
	 * 読み仮名が無い場合はdisplay_nameを使う。
	 */
	private HashMap<Long, String> getPhoneticNameMap() {
		// Keyed by raw contact id; if the provider returns more than one name row for the same id,
		// the last one read wins.
		HashMap<Long, String> ret = new HashMap<>();
		long id;
		String displayName;
		StringBuilder sb = new StringBuilder();
		String phoneticFamilyName;
		String phoneticMiddleName;
		String phoneticGivenName;
		// The selection inlines the structured-name MIME type as a quoted literal, so only name
		// rows are read.
		sb.append(ContactsContract.Data.MIMETYPE);
		sb.append(" = '");
		sb.append(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		sb.append("'");

		ContentResolver resolver = getResolver();
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {
				ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME,
				ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME,
				ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME },
		sb.toString(), null, null);
		while (cursor.moveToNext()) {
			id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
			displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			phoneticFamilyName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME));
			phoneticMiddleName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME));
			phoneticGivenName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME));
			// Non-null parts are joined with single spaces in family, middle, given order, e.g.
			// family "やまだ" and given "たろう" give "やまだ たろう"; with all three null the display name is
			// stored instead.
			sb.setLength(0);
			if (phoneticFamilyName != null) {
				sb.append(phoneticFamilyName);
			}
			if (phoneticMiddleName != null) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(phoneticMiddleName);
			}
			if (phoneticGivenName != null) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(phoneticGivenName);
			}
			if (sb.length() == 0) {
				sb.append(displayName);
			}
			ret.put(id, sb.toString());
		}
		cursor.close();
		return ret;
	}

	/**
	 * Reads every group membership row in the provider and filters on the group in Java rather
	 * than in the query.
	 */
	private ArrayList<Long> queryGroupMemberIds(long groupId) {
		ArrayList<Long> ret = new ArrayList<>();
		long contactId;
		String selection = ContactsContract.Data.MIMETYPE + " = ?";
		long groupRowId;

		String selectionArgs[] = new String[] { ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, };
		ContentResolver resolver = getResolver();
		Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {
				ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID,
				ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID },
		selection, selectionArgs, null);
		while (c.moveToNext()) {
			contactId = c.getLong(c.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID));
			groupRowId = c.getLong(c.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID));
			// A contact with several raw contacts in the same group is added once per row, so the
			// list can hold duplicates; the IN clause built from it is unaffected.
			if (groupId == groupRowId) {
				ret.add(contactId);
			}
		}
		c.close();
		return ret;
	}

}
