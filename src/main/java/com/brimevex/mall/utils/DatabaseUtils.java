/*
 * Opens mall.db lazily through one shared helper and keeps the order search history in a table
 * keyed by keyword. save stamps a missing time, replaces any row with the same keyword, then trims
 * the table to the 20 newest rows. loadSearchOrderRecords reads them back newest first.
 * getDaoSession wraps the same writable database.
 */
package com.brimevex.mall.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.entity.dbEntity.DaoSession;
import com.brimevex.mall.entity.dbEntity.SearchOrderRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database (mall.db): the order search history. A keyword searched again moves to the top.
 */
public class DatabaseUtils {
    private static final String DB_NAME = "mall.db";
    private static final String TABLE_SEARCH_ORDER = "search_order_record";
    /** How many order search keywords the history keeps. */
    private static final int SEARCH_ORDER_MAX = 20;

    private static Helper sHelper;

    /**
     * synchronized so two threads cannot each create a Helper; the first getWritableDatabase call
     * runs onCreate, which makes the table.
     */
    private static synchronized SQLiteDatabase db() {
        if (sHelper == null) {
            sHelper = new Helper(MainApp.getContext());
        }
        return sHelper.getWritableDatabase();
    }

    /** A session on the database for the IM module (IMProvider). */
    public static DaoSession getDaoSession() {
        return new DaoSession(db());
    }

    /** Saves a record; each is written to its own table. */
    public static void save(Object record) {
        if (record instanceof SearchOrderRecord) {
            SearchOrderRecord searchRecord = (SearchOrderRecord) record;
            // A time of 0 means unset, and the current time makes the record the newest.
            if (searchRecord.getTime() == 0) {
                searchRecord.setTime(System.currentTimeMillis());
            }
            ContentValues values = new ContentValues();
            values.put("key_word", searchRecord.getKeyWord());
            values.put("time", searchRecord.getTime());
            SQLiteDatabase db = db();
            // key_word is the primary key, so CONFLICT_REPLACE swaps the old row for the new time:
            // searching "shoe" again moves it to the top without a duplicate.
            db.insertWithOnConflict(TABLE_SEARCH_ORDER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // Keeps the 20 rows with the newest time; with 21 rows, the oldest keyword falls
            // outside the LIMIT subquery and is deleted.
            db.delete(TABLE_SEARCH_ORDER, "key_word NOT IN (SELECT key_word FROM " + TABLE_SEARCH_ORDER
                    + " ORDER BY time DESC LIMIT ?)", new String[]{String.valueOf(SEARCH_ORDER_MAX)});
        }
    }

    /** The order search history, the latest first. */
    public static List<SearchOrderRecord> loadSearchOrderRecords() {
        List<SearchOrderRecord> records = new ArrayList<>();
        // try-with-resources closes the cursor even if reading throws; columns are read by
        // position, in the order of the projection.
        try (Cursor cursor = db().query(TABLE_SEARCH_ORDER, new String[]{"key_word", "time"},
                null, null, null, null, "time DESC")) {
            while (cursor.moveToNext()) {
                SearchOrderRecord record = new SearchOrderRecord();
                record.setKeyWord(cursor.getString(0));
                record.setTime(cursor.getLong(1));
                records.add(record);
            }
        }
        return records;
    }

    public static void clearSearchOrderRecords() {
        db().delete(TABLE_SEARCH_ORDER, null, null);
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Schema version 1, and onUpgrade is empty, so raising this number leaves the existing
            // table as it is.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_SEARCH_ORDER + " (key_word TEXT PRIMARY KEY, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
