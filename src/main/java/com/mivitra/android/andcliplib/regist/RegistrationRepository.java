/*
 * Stores clip registrations and folders in the SQLite tables registration and folder, which form a
 * tree through parent ids, with id 0 as a root that has no row of its own. Every write takes the
 * DatabaseLock lock, runs in a transaction on a freshly opened writable database, and closes it
 * afterwards; reads open and close their own readable handle. Folder passwords are kept as a
 * salted hash plus the salt. Registration values are moved into an AES-encrypted blob whenever
 * password info is supplied. Paths are rebuilt on demand by a recursive walk of the folder table.
 * Within a parent, disp sets the display order: new or moved items go to the current maximum plus
 * one, and moveItem swaps neighbours.
 */
package com.mivitra.android.andcliplib.regist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.widget.Toast;

import app.resources.StringIds;

import app.util.AesCrypto;
import app.util.AppUtil;
import app.util.ToastUtil;

import com.mivitra.android.andcliplib.common.DatabaseHelper;
import com.mivitra.android.andcliplib.common.DatabaseLock;
import com.mivitra.android.andcliplib.data.ClipEntry;
import com.mivitra.android.andcliplib.data.PasswordEntry;
import com.mivitra.android.andcliplib.data.PasswordRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegistrationRepository {

	/**
	 * Each method opens its own database handle through this helper and closes it before
	 * returning, so no handle outlives a call.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Used to build the helper and to show the error toasts raised while walking folders,
	 * encrypting or decrypting.
	 */
	private Context context;
	public RegistrationRepository(Context context) {
		this.dbHelper = new DatabaseHelper(context);
		this.context = context;
	}

	/**
	 * Maps the cursor's current row to a ClipEntry by column name; the caller must have positioned
	 * the cursor and selected all eight columns, and the bin blob lands in data.
	 */
	private ClipEntry readRegistration(Cursor cursor) {
		int idCol = cursor.getColumnIndex("id");
		int parentCol = cursor.getColumnIndex("parent");
		int dispCol = cursor.getColumnIndex("disp");
		int valueCol = cursor.getColumnIndex("value");
		int dataCol = cursor.getColumnIndex("bin");
		int tagCol = cursor.getColumnIndex("tag");
		int createCol = cursor.getColumnIndex("create_date");
		int updateCol = cursor.getColumnIndex("update_date");

		ClipEntry entry = new ClipEntry();
		entry.setId(cursor.getLong(idCol));
		entry.setParent(cursor.getLong(parentCol));
		entry.setDisp(cursor.getInt(dispCol));
		entry.setValue(cursor.getString(valueCol));
		entry.setData(cursor.getBlob(dataCol));
		entry.setTag(cursor.getString(tagCol));
		entry.setCreateDate(cursor.getString(createCol));
		entry.setUpdateDate(cursor.getString(updateCol));
		return entry;
	}

	/**
	 * Places the new row last in its parent by setting disp to the current maximum plus one, so
	 * existing disps 1, 2 and 5 give 6. The maximum is read while the lock is held, so two locked
	 * writers cannot both pick the same slot. Returns the entry carrying its new id, or null if
	 * the insert threw.
	 */
	private ClipEntry insertRegistration(ClipEntry registration) {

		synchronized (DatabaseLock.getLock()) {

			int dispMax = maxRegistrationDisp(registration.getParent());

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			ClipEntry ret = null;

			registration.setDisp(dispMax+1);

			db.beginTransaction();
			try {
				SQLiteStatement stmt = db
						.compileStatement("INSERT INTO registration (parent, disp, value, bin, tag) VALUES (?, ?, ?, ?, ?);");
				stmt.bindLong(1, registration.getParent());
				stmt.bindLong(2, registration.getDisp());
				stmt.bindString(3, registration.getValue());
				stmt.bindBlob(4, registration.getData());
				stmt.bindString(5, registration.getTag());
				// executeInsert yields the new row id, which is written back so callers can later
				// update or delete this exact row.
				registration.setId(stmt.executeInsert());

				ret = registration;

				db.setTransactionSuccessful();
			} catch (Exception e) {
				// Without setTransactionSuccessful, endTransaction rolls the insert back and ret
				// stays null.
				Log.e("aNdClipLib", e.getMessage());
			} finally {
				db.endTransaction();
				db.close();
			}

			return ret;
		}
	}

	/**
	 * Walks the tree depth first in disp order. Each subfolder gets basePath plus "/" plus its
	 * name, is recorded in folders and appended to paths, and then its own children are walked.
	 * For example, "a" (id 3) under the root holding "b" (id 7) gives "/a" and then "/a/b". The
	 * folders map doubles as a visited set: meeting an id twice shows the circular-reference toast
	 * and ends only the current level, while outer levels continue.
	 */
	private void collectFolderPaths(long parent, ArrayList<PasswordRecord> paths, String basePath, Map<Long, String> folders, Map<Long, String> folderPasswords) {
		ArrayList<PasswordEntry> subFolder = listSubfolders(parent);
		for (int i = 0; i < subFolder.size(); i++) {
			// The cast holds because listFolders builds every element as a PasswordRecord.
			PasswordRecord folder = (PasswordRecord) subFolder.get(i);
			String wholePath = basePath +  "/" + folder.getValue();
			folder.setPath(wholePath);
			if (folders.containsKey(folder.getId())) {
				// error processing
				ToastUtil.showToast(context, StringIds.msg_err_circular_references, Toast.LENGTH_LONG);
				return;
			}
			folders.put(folder.getId(), wholePath);
			paths.add(folder);

			// 選択可能なフォルダのみ対象とする
			if (folderPasswords != null && !"".equals(folder.getPassword()) && !folderPasswords.containsKey(folder.getId())) {
				// A password-protected folder whose id is not in folderPasswords is still listed,
				// but its subtree is not walked; with folderPasswords null, every subtree is
				// walked.
				;
			}
			else {
				collectFolderPaths(folder.getId(), paths, wholePath, folders, folderPasswords);
			}
		}
	}
	
	/**
	 * Type 0 targets registration, 1 targets folder, and any other type does nothing. It runs on
	 * the caller's database and transaction and never closes it.
	 */
	private void updateDisplayOrder(SQLiteDatabase db,int type, long id,
			int disp) {
		String table = "";
		if (type == 0)
			table = "registration";
		else if (type == 1)
			table = "folder";
		else
			return;

		SQLiteStatement stmt = db.compileStatement("UPDATE " + table + " set disp = ? where id = ?;");
		stmt.bindLong(1, disp);
		stmt.bindLong(2, id);
		stmt.execute();		
	}

	/**
	 * Only changes the object; the caller must persist it through insertFolder or updateFolder. An
	 * empty newPassword sets both hash and salt to "", which leaves the folder unprotected.
	 * Otherwise each call draws a fresh random salt and stores the md5 of the salted hash. Always
	 * returns true.
	 */
	private boolean applyPassword(PasswordRecord entry, String newPassword) {
		
		String salt = "";
		String newHash = "";

		if (!"".equals(newPassword)) {
			salt = AppUtil.randomToken();
			newHash = AppUtil.md5(AppUtil.hashWithSalt(newPassword, salt));
		}
		
		entry.setPassword(newHash);
		entry.setSalt(salt);
		
		return true;
	}

	/**
	 * The hash column carries the salt and passwd carries the stored password hash. The type is
	 * left unset for callers to assign.
	 */
	private PasswordRecord readFolder(Cursor cursor) {
		int idCol = cursor.getColumnIndex("id");
		int parentCol = cursor.getColumnIndex("parent");
		int dispCol = cursor.getColumnIndex("disp");
		int valueCol = cursor.getColumnIndex("value");
		int hashCol = cursor.getColumnIndex("hash");
		int tagCol = cursor.getColumnIndex("tag");
		int passwordCol = cursor.getColumnIndex("passwd");
		int createCol = cursor.getColumnIndex("create_date");
		int updateCol = cursor.getColumnIndex("update_date");

		PasswordRecord entry = new PasswordRecord();
		entry.setId(cursor.getLong(idCol));
		entry.setParent(cursor.getLong(parentCol));
		entry.setDisp(cursor.getInt(dispCol));
		entry.setValue(cursor.getString(valueCol));
		entry.setSalt(cursor.getString(hashCol));
		entry.setTag(cursor.getString(tagCol));
		entry.setPassword(cursor.getString(passwordCol));
		entry.setCreateDate(cursor.getString(createCol));
		entry.setUpdateDate(cursor.getString(updateCol));
		return entry;
	}

	/**
	 * Works like insertRegistration but on the folder table, also storing the salt and password
	 * hash; returns null if the insert threw.
	 */
	private PasswordRecord insertFolder(PasswordRecord entry) {

		synchronized (DatabaseLock.getLock()) {

			int dispMax = maxFolderDisp(entry.getParent());

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			PasswordRecord ret = null;

			entry.setDisp(dispMax+1);

			db.beginTransaction();
			try {
				SQLiteStatement stmt = db.compileStatement("INSERT INTO folder (parent, disp, value, hash, tag, passwd) VALUES (?, ?, ?, ?, ?, ?);");
				stmt.bindLong(1, entry.getParent());
				stmt.bindLong(2, entry.getDisp());
				stmt.bindString(3, entry.getValue());
				stmt.bindString(4, entry.getSalt());
				stmt.bindString(5, entry.getTag());
				stmt.bindString(6, entry.getPassword());
				entry.setId(stmt.executeInsert());

				ret = entry;

				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("aNdClipLib", e.getMessage());
			} finally {
				db.endTransaction();
				db.close();
			}

			return ret;
		}
	}

	/**
	 * Removes only the folder row itself; deleteItem clears its registrations and subfolders
	 * first. On an exception the finally block still ends the transaction and closes the database
	 * before false is returned.
	 */
	private boolean deleteFolder(PasswordEntry folder) {

		synchronized (DatabaseLock.getLock()) {

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// 削除
			db.beginTransaction();
			try {
				SQLiteStatement stmt = db.compileStatement("delete from folder where id = ?;");
				stmt.bindLong(1, folder.getId());
				stmt.execute();				
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("aNdClipLib", e.getMessage());
				return false;
			} finally {
				db.endTransaction();
				db.close();
			}

			return true;
		}
	}

	/**
	 * Mutates the registration in place. With non-blank passwordInfo, the plaintext becomes
	 * encrypted bytes in data and value is cleared, which also hides the entry from
	 * searchRegistrations, since that skips empty values. If encryption fails, a toast is shown,
	 * the plaintext and an empty blob are restored, and false is returned. With blank info, data
	 * is reset to an empty array so no old ciphertext is kept next to the plain value.
	 */
	private boolean encryptValue(ClipEntry registration, String passwordInfo) {

		String orgValue = registration.getValue();

		// 暗号化
		if (!AppUtil.isBlank(passwordInfo)) {
			registration.setValue("");
			try {
				registration.setData(AesCrypto.encryptToBytes(passwordInfo, orgValue));
			}
			catch(Exception ex) {
				ToastUtil.showToast(context, StringIds.msg_encryption_faild, Toast.LENGTH_SHORT);
				registration.setValue(orgValue);
				registration.setData(new byte[0]);
				return false;
			}
		}
		else {
			registration.setValue(orgValue);
			registration.setData(new byte[0]);
		}
		
		return true;
	}
	
	/**
	 * Deletes one registration row by id; returns false if the statement threw.
	 */
	private boolean deleteRegistration(PasswordEntry registration) {

		synchronized (DatabaseLock.getLock()) {

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// 削除
			db.beginTransaction();
			try {
				SQLiteStatement stmt = db.compileStatement("delete from registration where id = ?;");
				stmt.bindLong(1, registration.getId());
				stmt.execute();				

				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("aNdClipLib", e.getMessage());
				return false;
			} finally {
				db.endTransaction();
				db.close();
			}

			return true;
		}
	}

	/**
	 * Removes every registration stored directly in the folder; registrations in its subfolders
	 * are left for the recursive calls in deleteItem.
	 */
	private boolean deleteRegistrationsByParent(long parent) {

		synchronized (DatabaseLock.getLock()) {

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// 削除
			db.beginTransaction();
			try {
				SQLiteStatement stmt = db.compileStatement("delete from registration where parent = ?;");
				stmt.bindLong(1, parent);
				stmt.execute();

				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("aNdClipLib", e.getMessage());
				return false;
			} finally {
				db.endTransaction();
				db.close();
			}

			return true;
		}
	}


	/**
	 *
	 * 以下、公開メソッド
	 *
	 */

	public PasswordRecord addFolder(long parent, String password, String name, String tag) {
		// The disp of -1 is only a placeholder, replaced by insertFolder with the next free slot;
		// type 1 marks a folder. Returns null if the insert fails.
		PasswordRecord folder = new PasswordRecord();
		folder.setValue(name);
		folder.setDisp(-1);
		folder.setParent(parent);
		folder.setTag(tag);
		folder.setType(1);
		
		applyPassword(folder, password);
		
		return insertFolder(folder);
	}

	/**
	 * The root comes first with path "/", followed by every folder in depth-first order. Passing
	 * null for folderPasswords means locked subtrees are included too. Seeding id 0 in the visited
	 * map makes a folder chain leading back to the root count as circular.
	 */
	public ArrayList<PasswordRecord> getFolderPaths() {

		ArrayList<PasswordRecord> ret = new ArrayList<PasswordRecord>();
		Map<Long, String> processedFolder = new HashMap<Long, String>();

		// /
		processedFolder.put(Long.valueOf(0L), "/");
		ret.add(getFolder(0));

		// その他
		collectFolderPaths(0, ret, "", processedFolder, null);

		return ret;
	}

	/**
	 *
	 * フォルダのパスワードを変更し、フォルダ内の登録データを新しいパスワードで暗号化し直す。
	 *
	 * @param folderId
	 *            フォルダID
	 * @param password
	 *            現在の復号用パスワード情報
	 * @param newPassword
	 *            変更後パスワード
	 */
	public void changePassword(long folderId, String password, String newPassword) {
		// The order of steps matters. applyPassword draws the new salt before passwordInfo is
		// derived from folder.getSalt(), and the registrations are decrypted with the current info
		// before each one is re-encrypted with the new. moveRegistration into the same folder
		// renumbers the entries but keeps their order, since they arrive sorted by disp: disps 1,
		// 2 and 3 become 4, 5 and 6. A blank newPassword stores the values as plain text. Each
		// step commits on its own, and an exception ends the loop and is only logged.
		try {
			PasswordRecord folder = getFolder(folderId);
			// 今のパスワードで復号できなければ、登録データを壊さないよう何も変えない
			if (!AppUtil.isBlank(folder.getPassword()) && !AppUtil.md5(password).equals(folder.getPassword())) {
				ToastUtil.showToast(context, StringIds.msg_decryption_faild, Toast.LENGTH_LONG);
				return;
			}
			applyPassword(folder, newPassword);
			updateFolder(folder);

			String passwordInfo = !AppUtil.isBlank(newPassword)? AppUtil.hashWithSalt(newPassword, folder.getSalt()) : "";
			ArrayList<PasswordEntry> registrations = listRegistrations(folderId, password);
			for (int i=0; i<registrations.size(); i++) {
				moveRegistration((ClipEntry)registrations.get(i), folderId, passwordInfo);
			}
			
		}
		catch (Exception e) {
			Log.e("aNdClipLib", e.getMessage());
		}
	}

	/**
	 * Same as getFolderPaths, except that the subtrees of password-protected folders missing from
	 * folderPasswords are left out; those folders still appear themselves.
	 */
	public ArrayList<PasswordRecord> getUnlockedFolderPaths(Map<Long, String> folderPasswords) {

		ArrayList<PasswordRecord> ret = new ArrayList<PasswordRecord>();
		Map<Long, String> processedFolder = new HashMap<Long, String>();

		// /
		processedFolder.put(Long.valueOf(0L), "/");
		ret.add(getFolder(0));

		// その他
		collectFolderPaths(0, ret, "", processedFolder, folderPasswords);

		return ret;
	}

	/**
	 * Returns the visited map, so it holds every descendant but not folderId itself, with paths
	 * relative to it: a child "b" maps to "/b" and its child "c" to "/b/c".
	 */
	public Map<Long, String> getSubfolderPaths(long folderId) {

		ArrayList<PasswordRecord> paths = new ArrayList<PasswordRecord>();
		Map<Long, String> processedFolder = new HashMap<Long, String>();

		// 配下のフォルダIDとパス
		collectFolderPaths(folderId, paths, "", processedFolder, null);

		return processedFolder;
	}

	/**
	 * Order 0 swaps the item with its nearest predecessor, the largest smaller disp in the same
	 * parent, and order 1 with its nearest successor. Types other than 0 and 1 return at once, and
	 * when no neighbour exists nothing changes.
	 */
	public void moveItem(PasswordEntry item, int order) {
		PasswordEntry swapItem = null;
		String table = null;
		if (item.getType() == 0) {
			swapItem = new ClipEntry();
			table = "registration";
		}
		else if (item.getType() == 1) {
			swapItem = new PasswordRecord();
			table = "folder";
		}
		else
			return;

		String where = "parent = " + String.valueOf(item.getParent());
		String sort = "";
		if (order == 0) {
			where = where + " and disp < " + String.valueOf(item.getDisp());
			sort = "disp desc";
		}
		else if (order == 1) {
			where = where + " and disp > " + String.valueOf(item.getDisp());
			sort = "disp asc";
		}

		SQLiteDatabase dbr = dbHelper.getReadableDatabase();
		// The limit of "1" together with the sort direction picks just the adjacent row.
		Cursor swap = dbr.query(table, new String[]{"id", "disp"}, where, null, null, null, sort, "1");
		swap.moveToFirst();
		if (swap.getCount() == 1) {
			int idCol = swap.getColumnIndex("id");
			int dispCol = swap.getColumnIndex("disp");
			swapItem.setId(swap.getLong(idCol));
			swapItem.setDisp(swap.getInt(dispCol));
			swap.close();
			// The read handle is closed before the lock is taken and the writable database is
			// opened.
			dbr.close();

			// 変更
			synchronized (DatabaseLock.getLock()) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();

				db.beginTransaction();
				try {
					// Swaps the two disps in three writes. For an item at 5 and a neighbour at 3,
					// the item is parked at 0, the neighbour takes 5, and then the item takes 3.
					updateDisplayOrder(db,item.getType(),item.getId(), 0);
					updateDisplayOrder(db,item.getType(),swapItem.getId(), item.getDisp());
					updateDisplayOrder(db,item.getType(),item.getId(), swapItem.getDisp());
					
					db.setTransactionSuccessful();
				} catch (Exception e) {
					Log.e("aNdClipLib", e.getMessage());
				} finally {
					db.endTransaction();
					db.close();
				}
			}
		}
		else {
			swap.close();
			dbr.close();
		}
	}

	/**
	 * Type 0 deletes a single registration. Any other type is handled as a folder: its
	 * registrations go first, then each subfolder recursively, then the folder row. Only the
	 * result of that last delete is returned.
	 */
	public boolean deleteItem(PasswordEntry item) {

		if (item.getType() == 0) {
			return deleteRegistration(item);
		}
		else {
			deleteRegistrationsByParent(item.getId());
			ArrayList<PasswordEntry> subFolder = listSubfolders(item.getId());
			for (int i=0; i<subFolder.size(); i++) {
				deleteItem(subFolder.get(i));
			}
			return deleteFolder(item);
		}
	}

	/**
	 * Sets the parent and puts the registration last in the new folder before re-encrypting with
	 * passwordInfo, where blank info stores plain text. If encryption fails, false is returned
	 * with no row changed, although the object already carries the new parent and disp. Tag and
	 * update_date are not touched.
	 */
	public boolean moveRegistration(ClipEntry registration, long newFolder, String passwordInfo) {

		synchronized (DatabaseLock.getLock()) {

			registration.setParent(newFolder);
			int dispMax = maxRegistrationDisp(registration.getParent());
			registration.setDisp(dispMax+1);

			// The empty branch exists only so that an encryption failure leaves through the else.
			if (encryptValue(registration, passwordInfo)) {
			}
			else {
				return false;
			}

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// 変更
			db.beginTransaction();
			try {
				SQLiteStatement stmt = db.compileStatement("UPDATE registration set value = ?, parent = ?, disp = ?, bin = ? where id = ?;");
				stmt.bindString(1, registration.getValue());
				stmt.bindLong(2, registration.getParent());
				stmt.bindLong(3, registration.getDisp());
				stmt.bindBlob(4, registration.getData());
				stmt.bindLong(5, registration.getId());
				stmt.execute();
				
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("aNdClipLib", e.getMessage());
				return false;
			} finally {
				db.endTransaction();
				db.close();
			}

			return true;
		}
	}

	/**
	 * Re-encrypts, then rewrites value, tag, blob and update_date, which SQLite sets to local
	 * time; parent and disp stay as they are.
	 */
	public boolean updateRegistration(ClipEntry registration, String passwordInfo) {

		synchronized (DatabaseLock.getLock()) {

			if (encryptValue(registration, passwordInfo)) {
			}
			else {
				return false;
			}

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// 変更
			db.beginTransaction();
			try {
				SQLiteStatement stmt = db.compileStatement("UPDATE registration set value = ?, tag = ?, bin = ?, update_date = datetime('now', 'localtime') where id = ?;");
				stmt.bindString(1, registration.getValue());
				stmt.bindString(2, registration.getTag());
				stmt.bindBlob(3, registration.getData());
				stmt.bindLong(4, registration.getId());
				stmt.execute();
				
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("aNdClipLib", e.getMessage());
				return false;
			} finally {
				db.endTransaction();
				db.close();
			}

			return true;
		}
	}

	/**
	 * Persists the name, tag, salt (into the hash column) and password hash, and stamps
	 * update_date; moveFolder is the method that changes parent and disp.
	 */
	public boolean updateFolder(PasswordRecord folder) {

		synchronized (DatabaseLock.getLock()) {

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// 変更
			db.beginTransaction();
			try {
				SQLiteStatement stmt = db.compileStatement("UPDATE folder set value = ?, tag = ?, hash = ?, passwd = ?, update_date = datetime('now', 'localtime') where id = ?;");
				stmt.bindString(1, folder.getValue());
				stmt.bindString(2, folder.getTag());
				stmt.bindString(3, folder.getSalt());
				stmt.bindString(4, folder.getPassword());
				stmt.bindLong(5, folder.getId());
				stmt.execute();				

				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("aNdClipLib", e.getMessage());
				return false;
			} finally {
				db.endTransaction();
				db.close();
			}

			return true;
		}
	}

	/**
	 * Re-parents the folder and puts it last among its new siblings, at their maximum disp plus
	 * one.
	 */
	public boolean moveFolder(PasswordRecord folder, long newFolder) {

		synchronized (DatabaseLock.getLock()) {

			folder.setParent(newFolder);
			folder.setDisp(maxFolderDisp(folder.getParent())+1);

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// 変更
			db.beginTransaction();
			try {
				SQLiteStatement stmt = db.compileStatement("UPDATE folder set parent = ?, disp = ? where id = ?;");
				stmt.bindLong(1, folder.getParent());
				stmt.bindLong(2, folder.getDisp());
				stmt.bindLong(3, folder.getId());
				stmt.execute();				

				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("aNdClipLib", e.getMessage());
				return false;
			} finally {
				db.endTransaction();
				db.close();
			}

			return true;
		}
	}

	/**
	 * If encryption fails, the unsaved object is returned with disp still -1, not null; null comes
	 * only from a failed insert.
	 */
	public ClipEntry addRegistration(long parent, String passwordInfo, String value, String tag) {
		ClipEntry registration = new ClipEntry();
		registration.setDisp(-1);
		registration.setParent(parent);
		registration.setValue(value);
		registration.setTag(tag);
		registration.setType(0);
		
		if (encryptValue(registration, passwordInfo)) {			
			return insertRegistration(registration);
		}
		else {
			return registration;
		}
	}

	/**
	 * Id 0 never touches the database and yields a synthetic root of type -1. For other ids, type
	 * 1 is set only when the row is found; otherwise the blank record keeps only its path.
	 */
	public PasswordRecord getFolder(long id) {

		PasswordRecord ret = null;

		if (id == 0) {
			ret = new PasswordRecord();
			ret.setId(0L);
			ret.setValue("/");
			ret.setPath("/");
			ret.setType(-1);
		}
		else {
			SQLiteDatabase dbr = dbHelper.getReadableDatabase();
			String[] columns = new String[]{"id", "parent", "disp", "value", "hash", "tag", "passwd", "create_date", "update_date"};
			String where = "id = " + String.valueOf(id);
			String order = "disp";
			// 行の無い (消された) フォルダも、getFolderPath と同じくルートの下にあるものとして返す
			ret = new PasswordRecord();
			try {
				Cursor search = dbr.query("folder", columns, where, null, null, null, order);
				search.moveToFirst();
				if (search.getCount() == 1) {
					ret = readFolder(search);
					ret.setType(1);
				}
				search.close();
				dbr.close();
			} catch (Exception e) {
				Log.e("aNdClipLib", e.getMessage());
			}
			// getFolderPath rebuilds the whole path list, so every call with a non-zero id walks
			// the full tree; an unknown id yields "/".
			ret.setPath(getFolderPath(id));
		}

		return ret;
	}

	/**
	 * The order argument is used as the raw ORDER BY text, such as "disp" or one of the clauses
	 * chosen in listEntries. An exception is logged and the rows collected so far are returned.
	 */
	public ArrayList<PasswordEntry> listFolders(long parentId, String order) {
		ArrayList<PasswordEntry> ret = new ArrayList<PasswordEntry>();

		SQLiteDatabase dbr = dbHelper.getReadableDatabase();
		String[] columns = new String[]{"id", "parent", "disp", "value", "hash", "tag", "passwd", "create_date", "update_date"};
		String where = "parent = " + String.valueOf(parentId);
		try {
			Cursor search = dbr.query("folder", columns, where, null, null, null, order);
			search.moveToFirst();
			int size = search.getCount();
			for (int i=0; i<size; i++) {
				PasswordRecord entry = readFolder(search);
				entry.setType(1);//フォルダマーク
				ret.add(entry);
				// The loop is bounded both by the row count and by moveToNext.
				if (!search.moveToNext()) break;
			}
			search.close();
			dbr.close();
		} catch (Exception e) {
			Log.e("aNdClipLib", e.getMessage());
		}

		return ret;
	}

	/**
	 * The password here is the key info passed to AesCrypto. When it is non-blank and a row has a
	 * blob, the decrypted text replaces value; if decryption fails, a toast is shown and the
	 * stored value is kept. Query errors are not caught here and reach the caller.
	 */
	public ArrayList<PasswordEntry> listRegistrationsOrdered(long folder, String password , String order) {
		ArrayList<PasswordEntry> ret = new ArrayList<PasswordEntry>();

		SQLiteDatabase dbr = dbHelper.getReadableDatabase();
		String[] columns = new String[]{"id", "parent", "disp", "value", "bin", "tag", "create_date", "update_date"};
		String where = "parent = " + String.valueOf(folder);
		Cursor search = dbr.query("registration", columns, where, null, null, null, order);
		search.moveToFirst();
		int size = search.getCount();
		for (int i=0; i<size; i++) {
			PasswordEntry entry = readRegistration(search);
			entry.setType(0);
			// 復号化
			if (!AppUtil.isBlank(password) && entry.getData() != null) {
				try {
					entry.setValue(AesCrypto.decryptToString(password, entry.getData()));
				} catch (Exception e) {
					ToastUtil.showToast(context, StringIds.msg_decryption_faild, Toast.LENGTH_LONG);
				}
			}
			ret.add(entry);
			if (!search.moveToNext()) break;
		}
		search.close();
		dbr.close();

		return ret;
	}

	public ArrayList<PasswordEntry> listRegistrations(long folder, String password) {
		return listRegistrationsOrdered(folder, password, "disp");
	}

	public ArrayList<PasswordEntry> listSubfolders(long folder) {
		return listFolders(folder, "disp");
	}

	/**
	 * Codes 1 to 5 choose the ORDER BY clause, and any other code falls back to disp. One clause
	 * sorts both tables. Below a non-root folder, the result starts with a "../" entry of type 2
	 * whose id is the parent folder's id, followed by the folders and then the registrations.
	 */
	public ArrayList<PasswordEntry> listEntries(long folder, String password, int order) {
		String strOrder;
		switch (order) {
		case 1:
			strOrder = "disp";
			break;
		case 2:
			strOrder = "tag";
			break;
		case 3:
			strOrder = "tag desc";
			break;
		case 4:
			strOrder = "id";
			break;
		case 5:
			strOrder = "id desc";
			break;
		default:
			strOrder = "disp";
			break;
		}

		ArrayList<PasswordEntry> folders = listFolders(folder, strOrder);
		if (folder != 0) {
			PasswordRecord parentFolder = getFolder(folder);
			PasswordRecord rec = new PasswordRecord();
			rec.setId(parentFolder.getParent());
			rec.setPath("../");
			rec.setValue("../");
			rec.setType(2);
			folders.add(0, rec);
		}
		try {
			ArrayList<PasswordEntry> registrations = listRegistrationsOrdered(folder, password, strOrder);
			for (int i=0; i<registrations.size(); i++) {
				folders.add(registrations.get(i));
			}
		}
		catch (Exception e) {
			Log.e("aNdClipLib", e.getMessage());
		}

		return folders;
	}

	/**
	 * Matches the text as a substring of value or tag through bound LIKE parameters, so any % or _
	 * in it also acts as a wildcard. Rows with an empty value, such as encrypted ones, are
	 * excluded, and results are not decrypted.
	 */
	public ArrayList<ClipEntry> searchRegistrations(String text) {
		ArrayList<ClipEntry> ret = new ArrayList<ClipEntry>();

		try {
			SQLiteDatabase dbr = dbHelper.getReadableDatabase();
			String sql = "select id, parent, disp, value, bin, tag, create_date, update_date from registration where value != '' and (value like ? or tag like ?) order by disp";
			Cursor search = dbr.rawQuery(sql, new String[]{"%" + text + "%", "%" + text + "%"});
			search.moveToFirst();
			int size = search.getCount();
			for (int i = 0; i < size; i++) {
				ClipEntry entry = readRegistration(search);
				entry.setType(0);
				ret.add(entry);
				search.moveToNext();
			}
			search.close();
			dbr.close();
		} catch (Exception e) {
			Log.e("aNdClipLib", e.getMessage());
		}

		return ret;
	}

	/**
	 * Scans the full path list linearly; 0 or an id that is not found gives "/". With "b" (id 7)
	 * under "a", id 7 gives "/a/b".
	 */
	public String getFolderPath(long id) {

		if (id != 0) {
			// パスの一覧取得
			ArrayList<PasswordRecord> paths = getFolderPaths();

			for (int i=0; i<paths.size(); i++) {
				PasswordRecord path = paths.get(i);
				if (path.getId() == id) {
					return path.getPath();
				}
			}
		}

		return "/";
	}

	/**
	 * Not locked itself, so writers call it while already holding the lock. If the query throws, 0
	 * is returned, and the callers' plus one then places the item at disp 1.
	 */
	public int maxRegistrationDisp(long parent) {
		int ret = 0;

		SQLiteDatabase dbr = dbHelper.getReadableDatabase();
		String[] columns = new String[]{"id", "max(disp) as maxdisp"};
		String where = "parent = " + String.valueOf(parent);
		Cursor search;
		try {
			search = dbr.query("registration", columns, where, null, null, null, null);
			search.moveToFirst();
			if (search.getCount() > 0) {
				int dispCol = search.getColumnIndex("maxdisp");
				ret = search.getInt(dispCol);
			}
			search.close();
			dbr.close();			
		} catch (Exception e) {
			Log.e("aNdClipLib", e.getMessage());
		}

		return ret;
	}

	/**
	 * Mirrors maxRegistrationDisp for the folder table; insertFolder and moveFolder call it while
	 * holding the lock.
	 */
	public int maxFolderDisp(long parent) {
		int ret = 0;

		SQLiteDatabase dbr = dbHelper.getReadableDatabase();
		String[] columns = new String[]{"id", "max(disp) as maxdisp"};
		String where = "parent = " + String.valueOf(parent);
		Cursor search;
		try {
			search = dbr.query("folder", columns, where, null, null, null, null);
			search.moveToFirst();
			if (search.getCount() > 0) {
				int dispCol = search.getColumnIndex("maxdisp");
				ret = search.getInt(dispCol);
			}
			search.close();
			dbr.close();
		} catch (Exception e) {
			Log.e("aNdClipLib", e.getMessage());
		}

		return ret;
	}
}
