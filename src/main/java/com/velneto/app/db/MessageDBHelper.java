/*
 * Caches message records in DB_Message and rich-text bodies in DB_MessageContent. insert upserts a
 * batch by C_ID inside one transaction, calling isExist for each item. The read methods build a
 * SELECT, run it on the reader handle and turn the rows into MessageMobileDto objects through
 * converTo. C_STATUS holds read state: queries count 1 as unread, and ReadMsg, ReadMessage and
 * readAll set it to 0. getNextMessage and getPreMessage step from a given id, and clear empties
 * DB_Message but keeps the cached bodies.
 */
package com.velneto.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velneto.app.bean.MessageMobileDto;
import com.velneto.app.util.LogUtil;
import com.velneto.app.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageDBHelper extends BaseDBHelper {

    private static MessageDBHelper instance = null;
    /**
     * getListBySenderType binds this as a query argument, so it is compared as text with
     * C_SENDER_TYPE.
     */
    private static final String SENDER_TYPE_APP = "3";// 应用消息

    public static MessageDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDBHelper(context);
        }
        return instance;
    }

    private MessageDBHelper(Context context) {
        super(context);
    }

    public void insert(List<MessageMobileDto> data) {

        // A null or empty batch returns before any transaction is opened.
        if (data == null || data.size() == 0) {
            return;
        }

        getWriter().beginTransaction();

        for (MessageMobileDto item : data) {
            ContentValues object = new ContentValues();

            object.put("C_ID", item.getId());
            object.put("C_TITLE", item.getTitle());
            object.put("C_CREATED", item.getCreated());
            object.put("C_MODIFIED", item.getModified());
            object.put("C_SENDER", item.getSender());
            object.put("C_REVEIVER", item.getReceiver());
            object.put("C_CONTENT", item.getContent());
            object.put("C_MESSAGE_TYPE", item.getMessageType());
            object.put("C_APP_CODE", item.getAppCode());
            object.put("C_APP_LOGO", item.getAppLogo());
            object.put("C_APP_ICON", item.getAppIcon());
            object.put("C_TEMPLATE_CODE", item.getTemplateCode());
            object.put("C_MESSAGE_LEVEL", item.getMessageLevel());
            object.put("C_STATUS", item.getStatus());
            // C_DESC is not copied from the item. It is derived from the HTML content through
            // StringUtil.Html2Text.
            object.put("C_DESC", StringUtil.Html2Text(item.getContent()));
            object.put("C_MSG_TYPE", item.getMsgType());
            object.put("C_SENDER_TYPE", item.getSenderType());
            object.put("C_SEND_TIME", item.getSendTime());
            object.put("C_USER_MESSAGE_ID", item.getUserMessageId());
            object.put("C_NAME", item.getName());
            object.put("C_ICON", item.getIcon());
            object.put("C_TEXT_CONTENT", item.getTextContent());
            object.put("C_DELETED", item.getDeleted());
            object.put("C_ITEM_JSON", item.getItemJson());

            // An id already stored is updated in place and any other id is inserted. For example,
            // a batch with ids 5 and 7 where only 5 exists updates row 5 and inserts row 7.
            if (isExist(item.getId())) {
                LogUtil.i(getClass().getName(), "重复数据==" + item.getId());
                // The update rewrites C_STATUS with the item's status too, so a synced copy can
                // mark a locally read message unread again.
                getWriter().update("DB_Message", object, "C_ID=" + String.valueOf(item.getId()), null);
            } else {
                getWriter().insert("DB_Message", null, object);
            }
        }

        // All inserts and updates of the batch commit together here.
        getWriter().setTransactionSuccessful();
        getWriter().endTransaction();
    }

    public MessageMobileDto getDetail(String Id) {
        String sql = "SELECT * FROM DB_Message";
        // Builds SELECT * FROM DB_Message WHERE C_ID=? with the id bound. The method returns null
        // when no row matches.
        sql += MessageFormat.format(" WHERE {0}=?", "C_ID");

        Cursor cursor = getReader().rawQuery(sql, new String[]{String.valueOf(Id)});

        List<MessageMobileDto> dtoList = converTo(cursor);
        cursor.close();

        if (dtoList != null && dtoList.size() > 0) {
            return dtoList.get(0);
        } else {
            return null;
        }
    }

    public List<MessageMobileDto> getList() {
        String sql = "SELECT * FROM DB_Message";
        sql += MessageFormat.format(" ORDER BY {0} DESC", "C_CREATED");

        Cursor cursor = getReader().rawQuery(sql, null);

        List<MessageMobileDto> dtoList = converTo(cursor);
        cursor.close();
        return dtoList;
    }

    public List<MessageMobileDto> getListByLevel(int level) {
        String sql = "SELECT * FROM DB_Message";
        // The level is written as a quoted literal. Because C_MESSAGE_LEVEL has integer affinity,
        // SQLite converts the literal to a number before comparing, so level 2 still matches a
        // stored 2.
        sql += MessageFormat.format(" WHERE {0}=\"{1}\"", "C_MESSAGE_LEVEL", level);
        sql += MessageFormat.format(" ORDER BY {0} DESC", "C_CREATED");

        Cursor cursor = getReader().rawQuery(sql, null);

        List<MessageMobileDto> dtoList = converTo(cursor);
        cursor.close();
        return dtoList;
    }

    public int getUnReadCountByLevel(int level) {
        String sql = "SELECT * FROM DB_Message";
        sql += MessageFormat.format(" WHERE {0}=\"{1}\"", "C_MESSAGE_LEVEL", level);
        // Only rows of that level with C_STATUS 1, the unread state, are counted. The count comes
        // from cursor.getCount, so every matching row is fetched to get it.
        sql += MessageFormat.format(" AND {0}=\"{1}\"", "C_STATUS", 1);

        Cursor cursor = getReader().rawQuery(sql, null);

        int MessCount = cursor.getCount();
        cursor.close();
        return MessCount;
    }

    /**
     * Marks one message read by setting C_STATUS to 0. It returns false when no row has that id
     * and true when at least one row changed.
     */
    public boolean ReadMsg(int messageId) {

    	boolean result = true;

        getWriter().beginTransaction();
        ContentValues object = new ContentValues();

        object.put("C_STATUS", 0);

        int valueNum = -1;
        valueNum = getWriter().update("DB_Message", object, "C_ID=" + String.valueOf(messageId), null);
        if (valueNum <= 0) {
            result = false;
        }

        getWriter().setTransactionSuccessful();
        getWriter().endTransaction();

        return result;
    }

    public MessageMobileDto getNextMessage(int id) {
        String sql = "SELECT * FROM DB_Message";
        // The filter keeps rows with a smaller id, and the sort then picks the latest C_CREATED
        // among them. For example, from id 10 with ids 9 and 4 stored, the one created later is
        // returned, which is not necessarily 9.
        sql += MessageFormat.format(" WHERE {0}<{1}", "C_ID", String.valueOf(id));
        sql += MessageFormat.format(" ORDER BY {0} DESC", "C_CREATED");
        // LIMIT 0,1 skips no rows and keeps one.
        sql += " LIMIT 0,1 ";

        Cursor cursor = getReader().rawQuery(sql, null);

        List<MessageMobileDto> dtoList = converTo(cursor);
        cursor.close();

        if ((dtoList == null) || (dtoList.size() == 0)) {
            return null;
        }
        return dtoList.get(0);
    }

    public MessageMobileDto getPreMessage(int id) {
        String sql = "SELECT  * FROM DB_Message";

        // Mirrors getNextMessage: it keeps rows with a larger id and takes the earliest C_CREATED
        // among them.
        sql += MessageFormat.format(" WHERE {0}>{1}", "C_ID", String.valueOf(id));
        sql += MessageFormat.format(" ORDER BY {0} ASC ", "C_CREATED");
        sql += " LIMIT 0,1 ";

        Cursor cursor = getReader().rawQuery(sql, null);

        List<MessageMobileDto> dtoList = converTo(cursor);
        cursor.close();

        if (dtoList == null || dtoList.isEmpty()) {
            return null;
        }
        return dtoList.get(0);
    }

    public MessageMobileDto getMaxTimeMessage() {
        String sql = "SELECT  * FROM DB_Message";
        // Returns the newest message by C_CREATED, or null when the table is empty.
        sql += MessageFormat.format(" ORDER BY {0} DESC ", "C_CREATED");
        sql += " LIMIT 0,1 ";

        Cursor cursor = getReader().rawQuery(sql, null);

        List<MessageMobileDto> dtoList = converTo(cursor);
        cursor.close();
        if ((dtoList == null) || (dtoList.size() == 0)) {
            return null;
        }
        return dtoList.get(0);
    }

    /**
     * Same update and the same true or false result as ReadMsg.
     */
    public boolean ReadMessage(int messageId) {
    	boolean result = false;

        getWriter().beginTransaction();
        ContentValues object = new ContentValues();
        object.put("C_STATUS", 0);

        int valueNum = -1;

        valueNum = getWriter().update("DB_Message", object, "C_ID=" + String.valueOf(messageId), null);
        if (valueNum > 0) {
            result = true;
        } else {
            result = false;
        }

        getWriter().setTransactionSuccessful();
        getWriter().endTransaction();

        return result;
    }

    /**
     * senderType为"3"的应用消息，或其余的系统消息，按发送时间倒序
     */
    public List<MessageMobileDto> getListBySenderType(boolean app) {
        // When app is true the filter is C_SENDER_TYPE='3'. Otherwise the IS NULL branch is needed
        // because NULL<>'3' is not true in SQL, and rows with no sender type would be dropped
        // without it.
        String sql = "SELECT * FROM DB_Message WHERE "
                + (app ? "C_SENDER_TYPE=?" : "(C_SENDER_TYPE IS NULL OR C_SENDER_TYPE<>?)")
                + " ORDER BY C_SEND_TIME DESC";
        Cursor cursor = getReader().rawQuery(sql, new String[]{SENDER_TYPE_APP});
        List<MessageMobileDto> list = converTo(cursor);
        cursor.close();
        return list;
    }

    /**
     * 每个发送者最新的一条消息，按时间倒序
     */
    public List<MessageMobileDto> getSenderList() {
        // SQLite取MAX时，其余列来自取到最大值的那一行
        Cursor cursor = getReader().rawQuery("SELECT *, MAX(C_CREATED) FROM DB_Message"
                + " GROUP BY C_SENDER ORDER BY C_CREATED DESC", null);
        // converTo reads columns by name, so the extra MAX(C_CREATED) column in the result is
        // ignored.
        List<MessageMobileDto> list = converTo(cursor);
        cursor.close();
        return list;
    }

    /**
     * 服务端已标记已读后，本地消息全部置为已读
     */
    public int readAll() {
        // Only rows that are currently unread are touched, so the return value is the number of
        // messages newly marked read. No transaction is opened here.
        ContentValues object = new ContentValues();
        object.put("C_STATUS", 0);
        return getWriter().update("DB_Message", object, "C_STATUS=?", new String[]{"1"});
    }

    public String getContent(String itemId) {
        Cursor cursor = getReader().rawQuery("SELECT C_CONTENT FROM DB_MessageContent WHERE C_ITEM_ID=?",
                new String[]{itemId});
        // C_ITEM_ID is the primary key, so there is at most one row. The method returns null when
        // nothing is cached for that id.
        String content = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return content;
    }

    public void insertContent(String itemId, String content) {
        ContentValues object = new ContentValues();
        object.put("C_ITEM_ID", itemId);
        object.put("C_CONTENT", content);
        // CONFLICT_REPLACE drops any existing row with the same C_ITEM_ID, so saving a body twice
        // keeps only the latest one.
        getWriter().insertWithOnConflict("DB_MessageContent", null, object, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isExist(int id) {
        String sql = "SELECT * FROM DB_Message";
        // The id goes into the SQL as text, so id 42 gives SELECT * FROM DB_Message WHERE C_ID=42.
        // Only whether any row comes back matters.
        sql += MessageFormat.format(" WHERE {0}={1}", "C_ID", String.valueOf(id));

        Cursor cursor = getReader().rawQuery(sql, null);

        boolean bResult = cursor.getCount() > 0;
        cursor.close();
        return bResult;
    }

    /**
     * Copies each row from the cursor's current position onward into a new MessageMobileDto, in
     * cursor order. An empty cursor gives an empty list, never null.
     */
    private List<MessageMobileDto> converTo(Cursor cursor) {
        MessageMobileDto item = null;
        List<MessageMobileDto> dtoList = new ArrayList<MessageMobileDto>();

        while (cursor.moveToNext()) {
            item = new MessageMobileDto();
            item.setId(cursor.getInt(cursor.getColumnIndex("C_ID")));
            item.setTitle(cursor.getString(cursor.getColumnIndex("C_TITLE")));
            item.setCreated(cursor.getLong(cursor.getColumnIndex("C_CREATED")));
            item.setModified(cursor.getString(cursor.getColumnIndex("C_MODIFIED")));
            item.setSender(cursor.getInt(cursor.getColumnIndex("C_SENDER")));
            item.setReceiver(cursor.getInt(cursor.getColumnIndex("C_REVEIVER")));
            item.setContent(cursor.getString(cursor.getColumnIndex("C_CONTENT")));
            item.setMessageType(cursor.getInt(cursor.getColumnIndex("C_MESSAGE_TYPE")));
            item.setAppCode(cursor.getString(cursor.getColumnIndex("C_APP_CODE")));
            item.setAppLogo(cursor.getString(cursor.getColumnIndex("C_APP_LOGO")));
            item.setAppIcon(cursor.getString(cursor.getColumnIndex("C_APP_ICON")));
            item.setTemplateCode(cursor.getString(cursor.getColumnIndex("C_TEMPLATE_CODE")));
            item.setMessageLevel(cursor.getInt(cursor.getColumnIndex("C_MESSAGE_LEVEL")));
            item.setStatus(cursor.getInt(cursor.getColumnIndex("C_STATUS")));
            item.setDesc(cursor.getString(cursor.getColumnIndex("C_DESC")));
            item.setMsgType(cursor.getString(cursor.getColumnIndex("C_MSG_TYPE")));
            item.setSenderType(cursor.getString(cursor.getColumnIndex("C_SENDER_TYPE")));
            item.setSendTime(cursor.getLong(cursor.getColumnIndex("C_SEND_TIME")));
            item.setUserMessageId(cursor.getInt(cursor.getColumnIndex("C_USER_MESSAGE_ID")));
            item.setName(cursor.getString(cursor.getColumnIndex("C_NAME")));
            item.setIcon(cursor.getString(cursor.getColumnIndex("C_ICON")));
            item.setTextContent(cursor.getString(cursor.getColumnIndex("C_TEXT_CONTENT")));
            item.setDeleted(cursor.getString(cursor.getColumnIndex("C_DELETED")));
            item.setItemJson(cursor.getString(cursor.getColumnIndex("C_ITEM_JSON")));

            dtoList.add(item);
        }
        return dtoList;
    }

    /**
     * Deletes every DB_Message row and returns how many were removed. DB_MessageContent is left as
     * it is.
     */
    public int clear() {
        getWriter().beginTransaction();
        int value = getWriter().delete("DB_Message", null, null);
        getWriter().setTransactionSuccessful();
        getWriter().endTransaction();
        return value;
    }
}
