/*
 * Stores two kinds of list entries, registrations and folders, in a local SQLite database and
 * reads them back. readRegistration and readFolder turn the current cursor row into a ClipEntry or
 * PasswordRecord, and the two load methods walk a whole table through them. replaceAll works the
 * other way: under a shared lock and inside one transaction, it empties both tables and writes
 * each entry back through insertRegistration or insertFolder, chosen by the entry's type code. The
 * public methods get a database handle from the one helper on each call and close it in a finally
 * block.
 */
package com.mivitra.android.andcliplib.regist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.mivitra.android.andcliplib.common.DatabaseHelper;
import com.mivitra.android.andcliplib.common.DatabaseLock;
import com.mivitra.android.andcliplib.data.ClipEntry;
import com.mivitra.android.andcliplib.data.PasswordEntry;
import com.mivitra.android.andcliplib.data.PasswordRecord;

import java.util.ArrayList;

public class RegistrationStore {
    /**
     * Created once per store; every method gets its database handles from it, and finalize closes
     * it when the store is collected.
     */
    private DatabaseHelper helper;

    public RegistrationStore(Context context) {
        helper = new DatabaseHelper(context);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (helper != null) {
            helper.close();
        }
    }

    /**
     * Reads only the row the cursor is on and does not move the cursor, so the caller must advance
     * it. Type code 0 is what later sends this entry back to insertRegistration in replaceAll.
     */
    private ClipEntry readRegistration(Cursor data) {
        int idIndex = data.getColumnIndex("id");
        int parentIndex = data.getColumnIndex("parent");
        int dispIndex = data.getColumnIndex("disp");
        int valueIndex = data.getColumnIndex("value");
        int binaryIndex = data.getColumnIndex("bin");
        int tagIndex = data.getColumnIndex("tag");

        ClipEntry entry = new ClipEntry();
        // type 0: registration entry
        entry.setType(0);
        entry.setId(data.getLong(idIndex));
        entry.setParent(data.getLong(parentIndex));
        entry.setDisp(data.getInt(dispIndex));
        entry.setValue(data.getString(valueIndex));
        entry.setData(data.getBlob(binaryIndex));
        entry.setTag(data.getString(tagIndex));
        return entry;
    }

    /**
     * Binds the six fields by position, in the placeholder order of the SQL. Android's bindString
     * and bindBlob throw on a null argument, so a null value, data or tag aborts the insert and
     * rolls back the whole rewrite in replaceAll.
     */
    private void insertRegistration(SQLiteDatabase database, ClipEntry entry) {
        String strSQL =
                "INSERT INTO registration (id, parent, disp, value, bin, tag) VALUES (?, ?, ?, ?, ?, ?);";
        SQLiteStatement stmt = database.compileStatement(strSQL);
        stmt.bindLong(1, entry.getId());
        stmt.bindLong(2, entry.getParent());
        stmt.bindLong(3, entry.getDisp());
        stmt.bindString(4, entry.getValue());
        stmt.bindBlob(5, entry.getData());
        stmt.bindString(6, entry.getTag());
        stmt.executeInsert();
        stmt.close();
    }

    private void insertFolder(SQLiteDatabase database, PasswordRecord entry) {
        String strSQL =
                "INSERT INTO folder (id, parent, disp, value, hash, tag, passwd) VALUES (?, ?, ?, ?, ?, ?, ?);";
        SQLiteStatement stmt = database.compileStatement(strSQL);
        stmt.bindLong(1, entry.getId());
        stmt.bindLong(2, entry.getParent());
        stmt.bindLong(3, entry.getDisp());
        stmt.bindString(4, entry.getValue());
        // The salt is stored in the column named hash, and readFolder reads it back from that same
        // column.
        stmt.bindString(5, entry.getSalt());
        stmt.bindString(6, entry.getTag());
        stmt.bindString(7, entry.getPassword());
        stmt.executeInsert();
        stmt.close();
    }

    /**
     * Follows the same pattern as readRegistration but for folder rows, tagging the result with
     * type code 1 so replaceAll routes it to insertFolder.
     */
    private PasswordRecord readFolder(Cursor data) {
        int idIndex = data.getColumnIndex("id");
        int parentIndex = data.getColumnIndex("parent");
        int dispIndex = data.getColumnIndex("disp");
        int valueIndex = data.getColumnIndex("value");
        int hashIndex = data.getColumnIndex("hash");
        int tagIndex = data.getColumnIndex("tag");
        int passwdIndex = data.getColumnIndex("passwd");

        PasswordRecord entry = new PasswordRecord();
        // type 1: folder entry
        entry.setType(1);
        entry.setId(data.getLong(idIndex));
        entry.setParent(data.getLong(parentIndex));
        entry.setDisp(data.getInt(dispIndex));
        entry.setValue(data.getString(valueIndex));
        entry.setSalt(data.getString(hashIndex));
        entry.setTag(data.getString(tagIndex));
        entry.setPassword(data.getString(passwdIndex));
        return entry;
    }

    public ArrayList<PasswordEntry> loadRegistrations() {
        ArrayList<PasswordEntry> arClips = new ArrayList<PasswordEntry>();
        String[] columns = {"id", "parent", "disp", "value", "bin", "tag"};
        SQLiteDatabase database = null;
        try {
            database = helper.getReadableDatabase();
            // Rows come back ordered by parent, then by disp, so entries that share a parent are
            // grouped together and appear in display order.
            Cursor data =
                    database.query("registration", columns, null, null, null, null,
                            "parent, disp");
            // The loop runs exactly getCount times, with one moveToNext after each read. For three
            // rows it reads rows 0, 1 and 2, and for an empty table it reads nothing.
            data.moveToFirst();
            int max = data.getCount();
            for (int index = 0; index < max; index++) {
                ClipEntry entry = readRegistration(data);
                arClips.add(entry);
                data.moveToNext();
            }
            data.close();
        } catch (Exception e) {
            Log.e("aNdClipLib", e.getMessage());
            // 一部だけの一覧で書き出さないよう、呼び出し元へ失敗を返す
            throw new IllegalStateException(e);
        } finally {
            // Close errors are swallowed here so they do not replace the list being returned or
            // the exception already thrown.
            try {
                if (database != null) {
                    database.close();
                }
            } catch (Exception e) {
            }
        }
        return arClips;
    }

    public boolean replaceAll(ArrayList<PasswordEntry> arClips) {
        boolean result = false;
        // The whole delete-and-rewrite runs while holding the DatabaseLock lock, so other code
        // that synchronizes on it cannot interleave its own writes.
        synchronized (DatabaseLock.getLock()) {
            SQLiteDatabase database = null;
            try {
                database = helper.getWritableDatabase();
                database.beginTransaction();

                // Deleting both tables first makes this a full replacement: any row not in arClips
                // is gone afterwards.
                database.execSQL("delete from folder;");
                database.execSQL("delete from registration;");

                for (int index = 0; index < arClips.size(); index++) {
                    PasswordEntry entry = arClips.get(index);
                    // Entries whose type is neither 0 nor 1 are skipped and are not stored.
                    if (entry.getType() == 0) {
                        insertRegistration(database, (ClipEntry) entry);
                    } else if (entry.getType() == 1) {
                        insertFolder(database, (PasswordRecord) entry);
                    }
                }

                // This line is reached only when every insert succeeded. If any step throws,
                // endTransaction in the finally block rolls back, both tables keep their previous
                // rows, and the method returns false.
                database.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                Log.e("aNdClipLib", e.getMessage());
            } finally {
                try {
                    database.endTransaction();
                    database.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    public ArrayList<PasswordEntry> loadFolders() {
        ArrayList<PasswordEntry> arFolders = new ArrayList<PasswordEntry>();
        String[] columns = {"id", "parent", "disp", "value", "hash", "tag", "passwd"};
        SQLiteDatabase database = null;
        try {
            database = helper.getReadableDatabase();
            // Folders are ordered by id, unlike registrations, which are ordered by parent and
            // then disp.
            Cursor data = database.query("folder", columns, null, null, null, null, "id");
            data.moveToFirst();
            int max = data.getCount();
            for (int index = 0; index < max; index++) {
                PasswordRecord folder = readFolder(data);
                arFolders.add(folder);
                data.moveToNext();
            }
            data.close();
        } catch (Exception e) {
            Log.e("aNdClipLib", e.getMessage());
            // 一部だけの一覧で書き出さないよう、呼び出し元へ失敗を返す
            throw new IllegalStateException(e);
        } finally {
            try {
                if (database != null) {
                    database.close();
                }
            } catch (Exception e) {
            }
        }
        return arFolders;
    }
}
