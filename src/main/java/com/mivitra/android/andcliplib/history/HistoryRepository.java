/*
 * Keeps clipboard history in the SQLite history table through DatabaseHelper. Each row has a disp
 * rank, and a higher disp means more recent. addText removes duplicates by the MD5 of the text,
 * either inserting a new row at the highest disp plus one or moving the matching row there. Every
 * write holds DatabaseLock's shared lock, runs in one transaction and closes the database
 * afterwards; reads do not take the lock. SharedPrefs settings give the row limit and the expiry
 * in minutes, and most failures are logged and returned as false, null or a short list rather than
 * thrown.
 */
package com.mivitra.android.andcliplib.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;
import android.util.Log;

import app.util.AppUtil;

import com.mivitra.android.andcliplib.common.DatabaseHelper;
import com.mivitra.android.andcliplib.common.DatabaseLock;
import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.data.HistoryData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryRepository {

    /**
     * 65535 characters (64 × 1024 − 1); addText cuts longer text to this before hashing, so texts
     * that differ only after that point map to the same row.
     */
    private static int MAX_TEXT_LENGTH = 1024 * 64 - 1;

    private DatabaseHelper dbHelper;

    /**
     * Reused by deleteExpired to work out the cutoff time; its value is overwritten on each call.
     */
    private Calendar calendar = Calendar.getInstance();

    public HistoryRepository(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Reads the row at the cursor's current position by column name, so the query must select all
     * six columns. The id is read as an int and widened to long. On an error it logs and returns
     * null, or a partly filled item if the failure came after construction.
     */
    private HistoryData cursorToItem(Cursor cursor) {
        HistoryData item = null;
        try {
            int id = cursor.getColumnIndex("id");
            int disp = cursor.getColumnIndex("disp");
            int value = cursor.getColumnIndex("value");
            int hash = cursor.getColumnIndex("hash");
            int createDate = cursor.getColumnIndex("create_date");
            int updateDate = cursor.getColumnIndex("update_date");

            item = new HistoryData();
            item.setId((long) cursor.getInt(id));
            item.setDisp(cursor.getInt(disp));
            item.setContentText(cursor.getString(value));
            item.setHash(cursor.getString(hash));
            item.setCreateDate(cursor.getString(createDate));
            item.setUpdateDate(cursor.getString(updateDate));

        } catch (Exception e) {
            Log.e("aNdClipLib", e.getMessage());
        }
        return item;
    }

    /**
     * Sets the item's disp to the current highest plus one, inserts its value and hash, and stores
     * the new row id on the item. It returns null if the insert fails. getMaxDisp runs inside the
     * lock, so no other locked writer can take the same rank in between.
     */
    private HistoryData insertItem(HistoryData item) {
        synchronized (DatabaseLock.getLock()) {
            int maxDisp = getMaxDisp();
            SQLiteDatabase writer = dbHelper.getWritableDatabase();
            item.setDisp(maxDisp + 1);

            writer.beginTransaction();
            try {
                String sql = "INSERT INTO history (disp, value, hash) VALUES (?, ?, ?);";
                SQLiteStatement statement = writer.compileStatement(sql);
                statement.bindLong(1, item.getDisp());
                statement.bindString(2, item.getContentText());
                statement.bindString(3, item.getHash());
                item.setId(statement.executeInsert());

                writer.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("aNdClipLib", "INSERT ERROR: " + e.getMessage());
                return null;
            } finally {
                writer.endTransaction();
                // The database is closed after every write, so each call opens it again through
                // dbHelper.
                writer.close();
            }
            return item;
        }
    }

    /**
     * Moves an existing row to the top. Its disp becomes the highest plus one and update_date is
     * set to local now, then every row ranked above its old disp drops by one to close the gap.
     * For example, with ranks 1 to 5, bumping the row at 2 first sets it to 6, then rows 3 to 6
     * become 2 to 5. The bumped row ends at 5 and the ranks stay gap-free. Both updates share one
     * transaction, so a failure undoes both.
     */
    private boolean bumpToTop(HistoryData item) {
        synchronized (DatabaseLock.getLock()) {
            int maxDisp = getMaxDisp();
            SQLiteDatabase writer = dbHelper.getWritableDatabase();
            writer.beginTransaction();
            try {
                String sql = "UPDATE history set disp = ?, update_date = datetime('now', 'localtime') where id = ?;";
                SQLiteStatement statement = writer.compileStatement(sql);
                statement.bindLong(1, maxDisp + 1);
                statement.bindLong(2, item.getId());
                statement.execute();

                sql = "UPDATE history set disp = (disp - 1) where disp > ?;";
                statement = writer.compileStatement(sql);
                // item.getDisp must be the row's rank as stored, or the wrong rows are shifted.
                statement.bindLong(1, item.getDisp());
                statement.execute();

                writer.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("aNdClipLib", e.getMessage());
                return false;
            } finally {
                writer.endTransaction();
                writer.close();
            }
            return true;
        }
    }

    /**
     * Returns the largest disp using an aggregate query; 0 is the fallback when the query throws
     * or yields no row.
     */
    private int getMaxDisp() {
        SQLiteDatabase reader = dbHelper.getReadableDatabase();
        String[] tableColumns = new String[]{
                "id",
                "max(disp) as maxdisp",
        };
        int maxDisp = 0;
        try {
            Cursor cursor = reader.query(
                    "history",
                    tableColumns,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                maxDisp = cursor.getInt(cursor.getColumnIndex("maxdisp"));
            }
            cursor.close();

            reader.close();
        } catch (Exception e) {
            Log.e("aNdClipLib", e.getMessage());
        }
        return maxDisp;
    }

    /**
     * expire is a number of minutes from preferences, and the cutoff is now minus that many
     * minutes, formatted as yyyy-MM-dd HH:mm:ss. For example, expire "60" at 12:30:00 gives
     * 11:30:00 on the same day. Rows whose update_date is earlier are deleted, and rows with a
     * null update_date are kept. The text comparison works because this fixed-width format sorts
     * in time order.
     */
    private boolean deleteExpired(String expire) {
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);
        calendar.add(Calendar.MINUTE, -Integer.parseInt(expire));
        String expired = String.format("%tF %<tT", calendar);

        synchronized (DatabaseLock.getLock()) {
            SQLiteDatabase writer = dbHelper.getWritableDatabase();
            writer.beginTransaction();
            try {
                String sql = "DELETE FROM history WHERE update_date IS NOT NULL AND UPDATE_DATE < ?";
                SQLiteStatement stmt = writer.compileStatement(sql);
                stmt.bindString(1, expired);
                stmt.execute();

                writer.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("aNdClipLib", "deleteExpireData: " + e.getMessage());
                return false;
            } finally {
                writer.endTransaction();
                writer.close();
            }

            return true;
        }
    }

    /**
     * Returns the first row whose hash column equals the given hash, or null when none matches or
     * the query fails.
     */
    private HistoryData findByHash(String hash) {
        SQLiteDatabase reader = dbHelper.getReadableDatabase();
        String[] tableColumns = new String[]{
                "id",
                "disp",
                "value",
                "hash",
                "create_date",
                "update_date",
        };
        HistoryData item = null;
        String whereClause = "hash = '" + hash + "'";
        try {
            Cursor cursor = reader.query(
                    "history",
                    tableColumns,
                    whereClause,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                item = cursorToItem(cursor);
            }
            cursor.close();
            reader.close();

        } catch (Exception e) {
            Log.e("aNdClipLib", e.getMessage());
        }
        return item;
    }

    /**
     * Treats each line of the file as one Base64 entry without line wrapping, decoded into a
     * String with the platform default charset. Read errors are passed on to the caller, and both
     * readers are closed either way.
     */
    private List<String> readEncodedLines(String filename) throws IOException {
        List<String> lines = new ArrayList<>();

        FileReader fr = new FileReader(filename);
        BufferedReader br = new BufferedReader(fr);
        String line;
        try {
            while ((line = br.readLine()) != null) {
                String val = new String(Base64.decode(line, Base64.NO_WRAP));
                lines.add(val);
            }
        } finally {
            br.close();
            fr.close();
        }
        return lines;
    }

    /**
     * Before reading, deletes expired rows when key_history_expire is not "0", and resets a
     * non-numeric key_history_max to "50" in preferences. That value is then passed as the query's
     * LIMIT. It returns up to that many rows in orderBy order, or the rows read before an error.
     */
    public List<HistoryData> queryItems(String orderBy) {
        List<HistoryData> values = new ArrayList<>();
        String[] tableColumns = new String[]{
                "id",
                "disp",
                "value",
                "hash",
                "create_date",
                "update_date",
        };
        String limit = SharedPrefs.getInstance().getString("key_history_max", "50");
        String expire = SharedPrefs.getInstance().getString("key_history_expire", "0");

        if (!"0".equals(expire)) {
            deleteExpired(expire);
        }
        // isNumeric guards the LIMIT, since the preference is handed to the query as text.
        if (!AppUtil.isNumeric(limit)) {
            limit = "50";
            SharedPrefs.getInstance().putString("key_history_max", limit);
        }

        SQLiteDatabase reader;
        try {
            reader = dbHelper.getReadableDatabase();
            Cursor cursor = reader.query(
                    "history",
                    tableColumns,
                    null,
                    null,
                    null,
                    null,
                    orderBy,
                    limit);
            cursor.moveToFirst();
            int count = cursor.getCount();
            // Walks exactly getCount rows from the first, so an empty result adds nothing.
            for (int i = 0; i < count; i++) {
                HistoryData item = cursorToItem(cursor);
                values.add(item);
                cursor.moveToNext();
            }
            cursor.close();
            reader.close();

        } catch (Exception e) {
            Log.e("aNdClipLib", e.getMessage());
        }
        return values;
    }

    /**
     * Keeps only the limit rows with the highest disp and deletes the rest; with limit 50 and 60
     * rows, the 10 lowest-ranked rows go. The kept ranks are not renumbered, so they stay 11 to
     * 60. A non-numeric limit is reset to "50", as in queryItems.
     */
    public boolean adjustHistoryMax() {
        String max = SharedPrefs.getInstance().getString("key_history_max", "50");
        if (!AppUtil.isNumeric(max)) {
            max = "50";
            SharedPrefs.getInstance().putString("key_history_max", max);
        }
        int limit = Integer.parseInt(max);

        synchronized (DatabaseLock.getLock()) {
            SQLiteDatabase writer = dbHelper.getWritableDatabase();
            writer.beginTransaction();
            try {
                // 上限件数を超えた古い履歴を削除
                String sql = "delete from history where id not in (select id from history order by disp desc limit ?)";
                SQLiteStatement stmt = writer.compileStatement(sql);
                stmt.bindLong(1, limit);
                stmt.execute();

                writer.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("aNdClipLib", "adjustHistoryMax: " + e.getMessage());
                return false;
            } finally {
                writer.endTransaction();
                writer.close();
            }

            return true;
        }
    }

    /**
     * Deletes the row by id, then lowers every rank above the item's disp by one so ranks stay
     * gap-free. Both steps are in one transaction.
     */
    public boolean deleteItem(HistoryData item) {
        synchronized (DatabaseLock.getLock()) {
            SQLiteDatabase writer = dbHelper.getWritableDatabase();
            writer.beginTransaction();

            try {
                String sql = "delete from history where id = ?;";
                SQLiteStatement statement = writer.compileStatement(sql);
                statement.bindLong(1, item.getId());
                statement.execute();

                sql = "UPDATE history set disp = (disp - 1) where disp > ?;";
                statement = writer.compileStatement(sql);
                statement.bindLong(1, item.getDisp());
                statement.execute();

                writer.setTransactionSuccessful();

            } catch (Exception e) {
                Log.v("aNdClipLib", e.getMessage());
                return false;
            } finally {
                writer.endTransaction();
                writer.close();
            }

            return true;
        }
    }

    /**
     * Substring match with LIKE, newest first. The keyword is bound as a parameter, but % and _
     * inside it still act as wildcards, and SQLite's LIKE ignores case only for ASCII letters.
     */
    public List<HistoryData> searchByValue(String keyword) {
        List<HistoryData> values = new ArrayList<>();

        SQLiteDatabase reader = dbHelper.getReadableDatabase();
        try {
            String sql = "select id, disp, value, hash, create_date, update_date from history where value like ? order by disp desc";
            Cursor cursor = reader.rawQuery(sql, new String[]{"%" + keyword + "%"});

            cursor.moveToFirst();
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                HistoryData item = cursorToItem(cursor);
                values.add(item);
                cursor.moveToNext();
            }
            cursor.close();
            reader.close();

        } catch (Exception e) {
            Log.e("aNdClipLib", e.getMessage());
        }

        return values;
    }

    /**
     * Removes every history row in one transaction and returns false if that fails.
     */
    public boolean clearAll() {
        synchronized (DatabaseLock.getLock()) {
            SQLiteDatabase writer = dbHelper.getWritableDatabase();
            writer.beginTransaction();

            try {
                String sql = "delete from history;";
                SQLiteStatement statement = writer.compileStatement(sql);
                statement.execute();
                writer.setTransactionSuccessful();

            } catch (Exception e) {
                Log.v("aNdClipLib", e.getMessage());
                return false;

            } finally {
                writer.endTransaction();
                writer.close();
            }

            return true;
        }
    }

    /**
     * Recomputes the hash from the edited text before writing, so a later addText of the same text
     * finds this row. It also sets update_date to local now and leaves disp unchanged.
     */
    public boolean updateItem(HistoryData item) {
        synchronized (DatabaseLock.getLock()) {
            SQLiteDatabase writer = dbHelper.getWritableDatabase();
            item.setHash(AppUtil.md5(item.getContentText()));

            writer.beginTransaction();
            try {
                String sql = "UPDATE history set value = ?, hash = ?, update_date = datetime('now', 'localtime') where id = ?;";
                SQLiteStatement statement = writer.compileStatement(sql);
                statement.bindString(1, item.getContentText());
                statement.bindString(2, item.getHash());
                statement.bindLong(3, item.getId());
                statement.execute();

                writer.setTransactionSuccessful();

            } catch (Exception e) {
                Log.v("aNdClipLib", e.getMessage());
                return false;
            } finally {
                writer.endTransaction();
                writer.close();
            }

            return true;
        }
    }

    /**
     * Newest first, capped by key_history_max, and expired rows are removed before the read.
     */
    public List<HistoryData> getRecentItems() {
        return queryItems("disp desc");
    }

    /**
     * Replaces all history with the file's decoded lines in one transaction. If reading or any
     * insert fails, the delete is rolled back as well and false is returned. Ranks follow file
     * order starting at 0, so the last line becomes the most recent, and the next addText insert
     * gets the line count as its rank.
     */
    public boolean importFromFile(String filename) {
        synchronized (DatabaseLock.getLock()) {
            SQLiteDatabase writer = dbHelper.getWritableDatabase();
            writer.beginTransaction();

            try {
                String sql = "delete from history;";
                SQLiteStatement statement = writer.compileStatement(sql);
                statement.execute();

                List<String> values = readEncodedLines(filename);
                for (int idx = 0; idx < values.size(); idx++) {
                    sql = "INSERT INTO history (disp, value, hash) VALUES (?, ?, ?);";
                    SQLiteStatement stmt = writer.compileStatement(sql);
                    stmt.bindLong(1, idx);
                    stmt.bindString(2, values.get(idx));
                    stmt.bindString(3, AppUtil.md5(values.get(idx)));
                    stmt.executeInsert();
                }
                writer.setTransactionSuccessful();

            } catch (Exception e) {
                Log.v("aNdClipLib", e.getMessage());
                return false;
            } finally {
                writer.endTransaction();
                writer.close();
            }
        }
        return true;
    }

    /**
     * Returns the row with the highest disp, which is the most recent, or null when the table is
     * empty or the query fails. All rows are fetched in order, but only the first is mapped.
     */
    public HistoryData getLatestItem() {
        SQLiteDatabase reader = dbHelper.getReadableDatabase();
        String[] tableColumns = new String[]{
                "id",
                "disp",
                "value",
                "hash",
                "create_date",
                "update_date",
        };

        HistoryData item = null;
        try {
            Cursor cursor = reader.query(
                    "history",
                    tableColumns,
                    "",
                    null,
                    null,
                    null,
                    "disp desc"
            );
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                item = cursorToItem(cursor);
            }
            cursor.close();
            reader.close();

        } catch (Exception e) {
            Log.e("aNdClipLib", e.getMessage());
        }

        return item;
    }

    /**
     * Cuts the text to MAX_TEXT_LENGTH, hashes it with AppUtil.md5 and looks for a row with that
     * hash. New text is inserted at the top, while repeated text moves its row to the top instead
     * of adding a duplicate. The return value tells whether the write succeeded.
     */
    public boolean addText(String value) {
        if (value.length() > MAX_TEXT_LENGTH) {
            value = value.substring(0, MAX_TEXT_LENGTH);
        }

        String hash = AppUtil.md5(value);
        HistoryData item = findByHash(hash);
        if (item == null) {
            HistoryData clip = new HistoryData();
            clip.setHash(hash);
            clip.setContentText(value);
            // insertItem overwrites this with the highest disp plus one before inserting.
            clip.setDisp(-1);
            // insertItem returns null on failure, hence the comparison.
            return insertItem(clip) != null;

        } else {
            return bumpToTop(item);
        }
    }
}
