/*
 * Serves contact queries in tests from an in-memory SQLite database that the test fills. install
 * registers the provider under the contacts authority, onCreate builds the groups and data tables,
 * group and contact add rows, and query maps each supported URI path onto one of those tables or a
 * view derived from data. Writes through the provider do nothing; test data goes in only through
 * group and contact.
 */
package com.mivitra.android.andclipfree;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

/**
 * 端末の連絡先の代わり (テスト専用): Robolectric には ContactsContract のプロバイダが無いので、
 * ContactsLoader が問い合わせる URI (groups, contacts, data, data/emails, data/phones)・条件・列だけを、
 * テストが作った連絡先とグループから返す。
 */
public class FakeContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	/** com.android.contacts に登録する */
	public static FakeContactsProvider install() {
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		// Robolectric creates the provider with this authority and registers it, so content
		// resolver calls for contacts reach this instance.
		return Robolectric.buildContentProvider(FakeContactsProvider.class).create(info).get();
	}

	@Override
	public boolean onCreate() {
		// A null path gives a database held only in memory, so each provider starts empty.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table groups (_id integer primary key, title text, account_name text, account_type text)");
		// One row per contact detail: mimetype says which kind of row it is and data1 holds its
		// value.
		db.execSQL("create table data (_id integer primary key, contact_id integer, raw_contact_id integer,"
				+ " display_name text, mimetype text, data1 text, data7 text, data8 text, data9 text)");
		return true;
	}

	/**
	 * Returns the new row id, which callers pass as group ids to contact; insert returns -1 if the
	 * row cannot be added.
	 */
	public long group(String title) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Groups.TITLE, title);
		v.put(ContactsContract.Groups.ACCOUNT_NAME, "user@example.com");
		v.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.google");
		return db.insert("groups", null, v);
	}

	/** 名前 (読みの姓は無ければ null)、メール・電話 (無ければ null)、所属グループ */
	public void contact(long id, String name, String phoneticFamilyName, String email, String phone, long... groups) {
		// Every contact gets a name row, even with a null phonetic name, so it shows up in the
		// contacts view; a group id becomes the membership row's data1 as text, e.g. group 3 is
		// stored as "3".
		row(id, name, StructuredName.CONTENT_ITEM_TYPE, null, phoneticFamilyName);
		if (email != null) {
			row(id, name, Email.CONTENT_ITEM_TYPE, email, null);
		}
		if (phone != null) {
			row(id, name, Phone.CONTENT_ITEM_TYPE, phone, null);
		}
		for (long group : groups) {
			row(id, name, GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(group), null);
		}
	}

	private void row(long id, String name, String mimeType, String data1, String phoneticFamilyName) {
		ContentValues v = new ContentValues();
		v.put("contact_id", id);
		// The raw contact id is set equal to the contact id, so each contact here has one raw
		// contact.
		v.put("raw_contact_id", id);
		v.put("display_name", name);
		v.put("mimetype", mimeType);
		v.put("data1", data1);
		// This contract constant is used as a column name of the data table, so the schema must
		// keep the matching column or the insert fails.
		v.put(StructuredName.PHONETIC_FAMILY_NAME, phoneticFamilyName);
		db.insert("data", null, v);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		switch (uri.getPath()) {
		case "/groups":
			builder.setTables("groups");
			break;
		case "/contacts":
			// Collapses the data rows to one row per contact id and name, with the id exposed as
			// _id.
			builder.setTables("(select distinct contact_id as _id, display_name from data)");
			break;
		case "/data/emails":
			builder.setTables("data");
			// appendWhere is ANDed with the caller's selection, so the caller's filter applies
			// only within email rows.
			builder.appendWhere("mimetype = '" + Email.CONTENT_ITEM_TYPE + "'");
			break;
		case "/data/phones":
			builder.setTables("data");
			builder.appendWhere("mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
			break;
		case "/data":
			builder.setTables("data");
			break;
		// Any other path gives a null cursor rather than an error.
		default:
			return null;
		}
		// Grouping and having are not used; projection, selection, arguments and sort order pass
		// straight through.
		return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public void shutdown() {
		db.close();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
