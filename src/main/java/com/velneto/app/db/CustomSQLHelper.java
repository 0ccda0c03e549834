/*
 * Defines the on-device schema. SQLiteOpenHelper calls onCreate once, when the database file named
 * by DB_NAME does not yet exist, and onCreate creates five tables: placards, messages, cached
 * message bodies, login users and placard attachments. onUpgrade is empty. Raising DB_VERSION
 * therefore leaves existing tables as they are, and new columns or tables appear only in newly
 * created databases.
 */
package com.velneto.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CustomSQLHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "db_easyway_nw";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file to choose between
     * onCreate and onUpgrade.
     */
    public static final int DB_VERSION = 1;

    public CustomSQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Declared types such as VARCHAR, LONG and BOOLEAN only set SQLite column affinity, so
        // lengths are not enforced. This table has no primary key, so rows with the same C_ID can
        // coexist.
        String placard_sql = "CREATE TABLE IF NOT EXISTS DB_Placard " +
                "(C_ID INTEGER," +
                "C_TITLE VARCHAR," +
                "C_CONTENT VARCHAR," +
                "C_CREADTED VARCHAR," +
                "C_MODIFIED VARCHAR," +
                "C_MODIFIED_TICK LONG," +
                "C_USER INTEGER," +
                "C_USERNAME VARCHAR," +
                "C_ENTERPRISE INTEGER," +
                "C_ENTERPRISE_NAME VARCHAR," +
                "C_IS_SPERIORS BOOLEAN," +
                "C_IS_RELEASE BOOLEAN," +
                "C_IS_READ BOOLEAN," +
                "C_READERS VARCHAR," +
                "C_TOTAL_COUNT INTEGER," +
                "C_DESC VARCHAR)";
        db.execSQL(placard_sql);

        // No primary key here either, so MessageDBHelper.insert checks for an existing C_ID before
        // writing. MessageDBHelper reads C_STATUS 1 as unread and sets it to 0 when a message is
        // read. It sorts on C_CREATED and C_SEND_TIME.
        String message_sql = "CREATE TABLE IF NOT EXISTS DB_Message " +
                "(C_ID INTEGER," +
                "C_TITLE VARCHAR," +
                "C_CREATED LONG," +
                "C_MODIFIED VARCHAR," +
                "C_SENDER INTEGER," +
                "C_REVEIVER INTEGER," +
                "C_CONTENT VARCHAR," +
                "C_MESSAGE_TYPE INTEGER," +
                "C_APP_CODE VARCHAR," +
                "C_APP_LOGO VARCHAR," +
                "C_APP_ICON VARCHAR," +
                "C_TEMPLATE_CODE VARCHAR," +
                "C_MESSAGE_LEVEL INTEGER," +
                "C_STATUS INTEGER," +
                "C_DESC VARCHAR," +
                "C_MSG_TYPE VARCHAR," +
                "C_SENDER_TYPE VARCHAR," +
                "C_SEND_TIME LONG," +
                "C_USER_MESSAGE_ID INTEGER," +
                "C_NAME VARCHAR," +
                "C_ICON VARCHAR," +
                "C_TEXT_CONTENT VARCHAR," +
                "C_DELETED VARCHAR," +
                "C_ITEM_JSON VARCHAR)";
        db.execSQL(message_sql);

        // 图文消息正文缓存
        db.execSQL("CREATE TABLE IF NOT EXISTS DB_MessageContent " +
                "(C_ITEM_ID VARCHAR PRIMARY KEY," +
                "C_CONTENT VARCHAR)");

        // C_ID is AUTOINCREMENT, so LoginUserDBHelper.insert omits it and SQLite assigns it.
        // C_NAME is not unique, so the same name can be stored more than once.
        String sql = "CREATE TABLE IF NOT EXISTS DB_LoginUser " +
                "(C_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "C_NAME VARCHAR," +
                "C_PASSWORD VARCHAR," +
                "C_TYPE INTEGER," +
                "C_UPDATE_TIME LONG )";
        db.execSQL(sql);

        // Attachments link to a placard only through C_PLACARD_ID. No foreign key is declared, so
        // these rows are managed on their own by NoticeAttachmentDBHelper.
        String sql_attachment = "CREATE TABLE IF NOT EXISTS DB_NoticeAttachment " +
                "(C_ID INTEGER," +
                "C_USER_ID INTEGER," +
                "C_PLACARD_ID INTEGER," +
                "C_CREATE_TIME VARCHAR," +
                "C_URL VARCHAR," +
                "C_TITLE VARCHAR," +
                "C_FILE_SIZE LONG," +
                "C_FILE_SIZE_STR VARCHAR)";
        db.execSQL(sql_attachment);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
