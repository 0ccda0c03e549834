/*
 * Stores saved login accounts in DB_LoginUser. insert adds a row, update rewrites a row by C_ID,
 * and delete removes one. getLoginUser looks one up by name, and getList returns all of them with
 * the latest update time first. Both reads pass the cursor to converTo, which copies each row into
 * a LoginUser. getInstance creates one shared instance on first use, and it keeps using the
 * handles opened in BaseDBHelper.
 */
package com.velneto.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velneto.app.bean.custom.LoginUser;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class LoginUserDBHelper extends BaseDBHelper {

    private static LoginUserDBHelper instance = null;

    /**
     * The first call creates the instance. Later calls ignore the context argument and return the
     * same object.
     */
    public static LoginUserDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LoginUserDBHelper(context);
        }
        return instance;
    }

    private LoginUserDBHelper(Context context) {
        super(context);
    }

    public void insert(LoginUser data) {
        getWriter().beginTransaction();

        ContentValues object = new ContentValues();
        object.put("C_NAME", data.getName());
        object.put("C_PASSWORD", data.getPassword());
        object.put("C_TYPE", data.getType());
        object.put("C_UPDATE_TIME", data.getUpdateTime());

        // C_ID is not put, so AUTOINCREMENT supplies it. Inserting the same name twice gives two
        // rows.
        getWriter().insert("DB_LoginUser", null, object);

        getWriter().setTransactionSuccessful();
        getWriter().endTransaction();
    }

    public void update(LoginUser data) {
        getWriter().beginTransaction();

        ContentValues object = new ContentValues();
        object.put("C_ID", data.getId());
        object.put("C_NAME", data.getName());
        object.put("C_PASSWORD", data.getPassword());
        object.put("C_TYPE", data.getType());
        object.put("C_UPDATE_TIME", data.getUpdateTime());

        String[] args = new String[1];
        args[0] = String.valueOf(data.getId());
        // The id is bound as an argument. If no row has that id, nothing changes and no error is
        // raised.
        getWriter().update("DB_LoginUser", object, "C_ID=?", args);

        getWriter().setTransactionSuccessful();
        getWriter().endTransaction();
    }

    public LoginUser getLoginUser(String name) {
        String sql = "SELECT * FROM {0} WHERE {1}=?";
        // MessageFormat fills in the table and column names, giving SELECT * FROM DB_LoginUser
        // WHERE C_NAME=?. The name itself is bound separately.
        sql = MessageFormat.format(sql, "DB_LoginUser", "C_NAME");

        // String.valueOf turns a null name into the text "null", so the query then looks for a
        // user stored under that literal name.
        Cursor cursor = getReader().rawQuery(sql, new String[]{String.valueOf(name)});

        List<LoginUser> userList = converTo(cursor);
        cursor.close();

        // converTo never returns null, so the empty check is what matters. When a name is stored
        // twice, the first row the cursor yields is returned.
        if ((userList == null) || (userList.size() == 0)) {
            return null;
        }
        return userList.get(0);
    }

    public int delete(LoginUser data) {
        String[] args = new String[1];
        args[0] = String.valueOf(data.getId());
        // Returns the number of rows removed, which is 0 when the id is not stored.
        return getWriter().delete("DB_LoginUser", "C_ID=?", args);
    }

    public List<LoginUser> getList() {
        String sql = "SELECT * FROM {0} ORDER BY {1} DESC";
        // Sorting descending puts the largest C_UPDATE_TIME, the most recently updated account,
        // first.
        sql = MessageFormat.format(sql, "DB_LoginUser", "C_UPDATE_TIME");

        Cursor cursor = getReader().rawQuery(sql, null);

        List<LoginUser> userList = converTo(cursor);
        cursor.close();
        return userList;
    }

    /**
     * Walks the cursor from its current position to the end, so a fresh cursor yields every row.
     * An empty result gives an empty list, not null.
     */
    private List<LoginUser> converTo(Cursor cursor) {
        LoginUser item = null;
        List<LoginUser> userList = new ArrayList<LoginUser>();

        while (cursor.moveToNext()) {
            item = new LoginUser();
            // Columns are looked up by name on each row, so the query must select all five columns
            // read below.
            item.setId(cursor.getInt(cursor.getColumnIndex("C_ID")));
            item.setName(cursor.getString(cursor.getColumnIndex("C_NAME")));
            item.setPassword(cursor.getString(cursor.getColumnIndex("C_PASSWORD")));
            item.setType(cursor.getInt(cursor.getColumnIndex("C_TYPE")));
            item.setUpdateTime(cursor.getLong(cursor.getColumnIndex("C_UPDATE_TIME")));

            userList.add(item);
        }

        return userList;
    }
}
