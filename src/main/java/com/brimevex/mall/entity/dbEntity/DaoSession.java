/*
 * Wraps one open SQLite database for the whole life of the session. The reference is final and is
 * handed out as it is.
 */
package com.brimevex.mall.entity.dbEntity;

import android.database.sqlite.SQLiteDatabase;

/**
 * A session on the app's local database (DatabaseUtils), as handed to the IM module (IIMProvider.getDaoSession).
 */
public class DaoSession {
    private final SQLiteDatabase database;

    public DaoSession(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
