/*
 * Keeps the attachments of each placard in DB_NoticeAttachment. insert takes the writer from its
 * caller, so it runs inside whatever transaction that caller holds, and it replaces all rows of
 * one placard with the given list. getList reads a placard's attachments back through converTo,
 * ordered by C_CREATE_TIME descending. clear empties the table. getInstance supplies one shared
 * instance, created lazily.
 */
package com.velneto.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velneto.app.bean.NoticeAttachmentDto;
import com.velneto.app.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class NoticeAttachmentDBHelper extends BaseDBHelper {

    private static NoticeAttachmentDBHelper instance = null;

    public static NoticeAttachmentDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeAttachmentDBHelper(context);
        }
        return instance;
    }

    private NoticeAttachmentDBHelper(Context context) {
        super(context);
    }

    /**
     * Writes through the writer passed in rather than getWriter and opens no transaction itself.
     * Whether the delete and the inserts land together depends on the caller.
     */
    public void insert(SQLiteDatabase writer, int userId, int placardId, List<NoticeAttachmentDto> data) {
        // 公告覆盖写入时附件也覆盖，不重复
        writer.delete("DB_NoticeAttachment", "C_PLACARD_ID=?", new String[]{String.valueOf(placardId)});
        // The delete has already run, so a null or empty list leaves the placard with no
        // attachments.
        if (data == null || data.isEmpty()) {
            return;
        }

        for (NoticeAttachmentDto item : data) {
            ContentValues attachment = new ContentValues();
            attachment.put("C_ID", item.getId());
            attachment.put("C_USER_ID", userId);
            attachment.put("C_PLACARD_ID", placardId);
            // The creation time is converted by StringUtil.DatetimeToTimestamp and stored as text,
            // and getList sorts on that text.
            String strTime = StringUtil.DatetimeToTimestamp(item.getCreateTime());
            attachment.put("C_CREATE_TIME", strTime);
            attachment.put("C_URL", item.getAttachmentUrl());
            attachment.put("C_TITLE", item.getAttachmentTitle());
            attachment.put("C_FILE_SIZE", item.getAttachmentFileSize());
            attachment.put("C_FILE_SIZE_STR", item.getAttachmentFileSizeStr());

            writer.insert("DB_NoticeAttachment", null, attachment);
        }
    }

    public List<NoticeAttachmentDto> getList(int placardId) {
        String sql = "SELECT  * FROM DB_NoticeAttachment";

        // The placard id is quoted as text. C_PLACARD_ID has integer affinity, so SQLite converts
        // the literal before comparing.
        sql += MessageFormat.format(" WHERE {0}=\"{1}\"", "C_PLACARD_ID", String.valueOf(placardId));
        sql += MessageFormat.format(" ORDER BY {0} DESC ", "C_CREATE_TIME");

        Cursor cursor = getReader().rawQuery(sql, null);

        List<NoticeAttachmentDto> dtoList = converTo(cursor);
        cursor.close();

        return dtoList;
    }

    /**
     * Maps each row into a NoticeAttachmentDto. C_USER_ID is written by insert but not read back
     * here, and an empty cursor yields an empty list.
     */
    private List<NoticeAttachmentDto> converTo(Cursor cursor) {
        NoticeAttachmentDto item = null;
        List<NoticeAttachmentDto> dtoList = new ArrayList<NoticeAttachmentDto>();

        while (cursor.moveToNext()) {
            item = new NoticeAttachmentDto();
            item.setId(cursor.getInt(cursor.getColumnIndex("C_ID")));
            item.setPlacardId(cursor.getInt(cursor.getColumnIndex("C_PLACARD_ID")));
            item.setAttachmentTitle(cursor.getString(cursor.getColumnIndex("C_TITLE")));
            item.setAttachmentFileSize(cursor.getLong(cursor.getColumnIndex("C_FILE_SIZE")));
            item.setAttachmentFileSizeStr(cursor.getString(cursor.getColumnIndex("C_FILE_SIZE_STR")));
            item.setAttachmentUrl(cursor.getString(cursor.getColumnIndex("C_URL")));
            item.setCreateTime(cursor.getString(cursor.getColumnIndex("C_CREATE_TIME")));

            dtoList.add(item);
        }
        return dtoList;
    }

    /**
     * Removes the attachments of every placard in its own transaction and returns the number of
     * rows deleted.
     */
    public int clear() {
        getWriter().beginTransaction();
        int value = getWriter().delete("DB_NoticeAttachment", null, null);
        getWriter().setTransactionSuccessful();
        getWriter().endTransaction();
        return value;
    }
}
