/*
 * Wraps one static SQLite database shared by every caller, with all methods synchronized on the
 * class. open creates the userEvent table; insert, readAll and deleteUpTo then add, list and drop
 * rows. insert, getCount, readAll and deleteUpTo use the database directly, so they need a
 * successful open first. Because AUTOINCREMENT ids only grow, a row inserted while an upload is in
 * flight gets a higher id: rows 1 to 3 read, row 4 added, deleteUpTo(3) leaves row 4.
 */
package com.cocos.analytics.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.util.DebugLog;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The SQLite store of events waiting for upload, on CAAgent's context. Rows get increasing ids, so
 * an upload deletes exactly what it sent by deleting up to the last id it read.
 */
public final class RecordStore {
    private static final String TABLE = "userEvent";
    /**
     * Null until open succeeds, and set back to null when opening fails.
     */
    private static SQLiteDatabase database = null;

    public static synchronized boolean isOpen() {
        return null != database && database.isOpen();
    }

    /**
     * Leaves the store closed when CAAgent has no context yet or the file cannot be opened.
     */
    public static synchronized void open() {
        Context context = CAAgent.sharedInstance().getContext();
        // CAAgent.init calls open after setting the context, so this branch is hit only when open
        // runs before init.
        if (null == context) {
            return;
        }
        try {
            database = context.openOrCreateDatabase("cocos_analytics.db", Context.MODE_PRIVATE, null);
            // IF NOT EXISTS keeps rows left from an earlier run, so the next upload sends them.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB)");
        }
        catch (SQLException ex) {
            DebugLog.logException(ex);
            database = null;
        }
    }

    /**
     * Writes to whichever table the caller names, while the reads and deletes use userEvent only.
     */
    public static synchronized void insert(String table, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        // SQLiteDatabase.insert reports a failure as -1 rather than throwing, and the result is
        // not read.
        database.insert(table, null, values);
    }

    public static synchronized int getCount() {
        return (int) DatabaseUtils.queryNumEntries(database, TABLE);
    }

    /**
     * Every stored row, id to data, oldest first.
     */
    static synchronized SortedMap<Long, byte[]> readAll() {
        SortedMap<Long, byte[]> rows = new TreeMap<>();
        // try-with-resources closes the cursor; the TreeMap sorts by id itself, so lastKey is the
        // newest row read.
        try (Cursor cursor = database.query(TABLE, new String[]{"id", "data"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                // A row stored with null data comes back as a null value in the map.
                rows.put(cursor.getLong(0), cursor.getBlob(1));
            }
        }
        return rows;
    }

    static synchronized void deleteUpTo(long lastId) {
        // Removes every row with an id up to the bound, e.g. deleteUpTo(5) after reading rows 1 to
        // 5 removes those and never row 6.
        database.delete(TABLE, "id <= ?", new String[]{String.valueOf(lastId)});
    }
}
