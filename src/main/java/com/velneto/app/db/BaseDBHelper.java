/*
 * Opens the app's SQLite database through CustomSQLHelper and keeps one readable and one writable
 * handle, which subclasses reach through getReader and getWriter. Both handles are opened in the
 * constructor. close releases them and the open helper, and the getters return null afterwards.
 */
package com.velneto.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseDBHelper {

    private CustomSQLHelper sqlHelper;
    private SQLiteDatabase SQLiteRead;
    private SQLiteDatabase SQLiteWrite;

    protected BaseDBHelper(Context context) {
        sqlHelper = new CustomSQLHelper(context, CustomSQLHelper.DB_NAME, null, CustomSQLHelper.DB_VERSION);
        this.SQLiteRead = sqlHelper.getReadableDatabase();
        this.SQLiteWrite = sqlHelper.getWritableDatabase();
    }

    protected SQLiteDatabase getReader() {
        return this.SQLiteRead;
    }

    protected SQLiteDatabase getWriter() {
        return this.SQLiteWrite;
    }

    public void close() {
        SQLiteRead.close();
        SQLiteRead = null;
        SQLiteWrite.close();
        SQLiteWrite = null;
        sqlHelper.close();
        sqlHelper = null;
    }
}
