package com.velneto.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velneto.app.bean.MessageMobileDto;
import com.velneto.app.util.LogUtil;
import com.velneto.app.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageDBHelper extends BaseDBHelper {

    private static MessageDBHelper instance = null;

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
            object.put("C_DESC", StringUtil.Html2Text(item.getContent()));

            if (isExist(item.getId())) {
                LogUtil.i(getClass().getName(), "重复数据==" + item.getId());
                getWriter().update("DB_Message", object, "C_ID=" + String.valueOf(item.getId()), null);
            } else {
                getWriter().insert("DB_Message", null, object);
            }
        }

        getWriter().setTransactionSuccessful();
        getWriter().endTransaction();
    }

    public MessageMobileDto getDetail(String Id) {
        String sql = "SELECT * FROM DB_Message";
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

        List<MessageMobileDto> userList = converTo(cursor);
        cursor.close();
        return userList;
    }

    public List<MessageMobileDto> getListByLevel(int level) {
        String sql = "SELECT * FROM DB_Message";
        sql += MessageFormat.format(" WHERE {0}=\"{1}\"", "C_MESSAGE_LEVEL", level);
        sql += MessageFormat.format(" ORDER BY {0} DESC", "C_CREATED");

        Cursor cursor = getReader().rawQuery(sql, null);

        List<MessageMobileDto> userList = converTo(cursor);
        cursor.close();
        return userList;
    }

    public int getUnReadCountByLevel(int level) {
        String sql = "SELECT * FROM DB_Message";
        sql += MessageFormat.format(" WHERE {0}=\"{1}\"", "C_MESSAGE_LEVEL", level);
        sql += MessageFormat.format(" AND {0}=\"{1}\"", "C_STATUS", 1);

        Cursor cursor = getReader().rawQuery(sql, null);

        int MessCount = cursor.getCount();
        cursor.close();
        return MessCount;
    }

    public boolean ReadMsg(int uid) {

    	boolean result = true;

        getWriter().beginTransaction();
        ContentValues object = new ContentValues();

        object.put("C_STATUS", 0);

        int valueNum = -1;
        valueNum = getWriter().update("DB_Message", object, "C_ID=" + String.valueOf(uid), null);
        if (valueNum <= 0) {
            result = false;
        }

        getWriter().setTransactionSuccessful();
        getWriter().endTransaction();

        return result;
    }

    public MessageMobileDto getNextMessage(int id) {
        String sql = "SELECT * FROM DB_Message";
        sql += MessageFormat.format(" WHERE {0}<{1}", "C_ID", String.valueOf(id));
        sql += MessageFormat.format(" ORDER BY {0} DESC", "C_CREATED");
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

    public boolean isExist(int id) {
        String sql = "SELECT * FROM DB_Message";
        sql += MessageFormat.format(" WHERE {0}={1}", "C_ID", String.valueOf(id));

        Cursor cursor = getReader().rawQuery(sql, null);

        boolean bResult = cursor.getCount() > 0;
        cursor.close();
        return bResult;
    }

    private List<MessageMobileDto> converTo(Cursor cursor) {
        MessageMobileDto item = null;
        List<MessageMobileDto> userList = new ArrayList<MessageMobileDto>();

        while (true) {
            if (!cursor.moveToNext()) {
                break;
            }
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

            userList.add(item);
        }
        return userList;
    }

    public int clear() {
        getWriter().beginTransaction();
        int value = getWriter().delete("DB_Message", null, null);
        getWriter().setTransactionSuccessful();
        getWriter().endTransaction();
        return value;
    }
}
