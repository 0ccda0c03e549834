/*
 * Keeps a local table of notices (DB_Placard) in step with downloaded notice lists and reads them
 * back as PlacardDto objects along with their attachments. insert updates or adds each dto by C_ID
 * and hands its file list to the attachment helper on the same writer, all inside one transaction.
 * Every query builds SQL text, runs it on the reader and passes the cursor to converTo, which
 * fills each dto and loads its attachments by notice id. Read state lives in C_IS_READ, which both
 * the unread count and ReadNotice use.
 */
package com.velneto.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velneto.app.bean.NoticeAttachmentDto;
import com.velneto.app.bean.PlacardDto;
import com.velneto.app.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能注解：公告
 */
public class PlacardDBHelper extends BaseDBHelper {
	/**
	 * One shared instance, created lazily by getInstance from the first context passed in; later
	 * contexts are ignored.
	 */
	private static PlacardDBHelper instance;
	/**
	 * Used both when writing (insert) and when reading (converTo), so notices and their files stay
	 * linked by notice id.
	 */
	private NoticeAttachmentDBHelper attachmentDBHelper;

	public static PlacardDBHelper getInstance(Context context) {
		if (instance == null)
			instance = new PlacardDBHelper(context);
		return instance;
	}

	private PlacardDBHelper(Context context) {
		super(context);
		attachmentDBHelper = NoticeAttachmentDBHelper.getInstance(context);
	}

	/**
	 * 插入或更新数据，已存在的数据会覆盖
	 */
	public void insert(List<PlacardDto> dtoList) {
		// Null or empty input returns before any transaction is opened.
		if (dtoList == null || dtoList.isEmpty())
			return;
		// The whole list and its attachments go through one transaction, so the per-row isExist
		// checks and the writes are committed together.
		getWriter().beginTransaction();
		for (PlacardDto dto : dtoList) {
			// 1.向DB_Placard插入数据
			ContentValues values = new ContentValues();
			values.put("C_ID", dto.getId());
			values.put("C_TITLE", dto.getTitle());
			values.put("C_CONTENT", dto.getContent());
			values.put("C_MODIFIED", dto.getModified());
			values.put("C_MODIFIED_TICK", dto.getModifiedTick());
			values.put("C_USER", dto.getUser());
			values.put("C_USERNAME", dto.getUserName());
			values.put("C_ENTERPRISE", dto.getEnterprise());
			values.put("C_ENTERPRISE_NAME", dto.getEnterpriseName());
			values.put("C_IS_SPERIORS", dto.isIsSperiors());
			values.put("C_IS_RELEASE", dto.isIsRelease());
			values.put("C_IS_READ", dto.isIsRead());
			values.put("C_READERS", dto.getReaders());
			values.put("C_TOTAL_COUNT", dto.getTotalCount());
			// C_DESC holds a plain-text form of the HTML content, derived here rather than taken
			// from the dto.
			values.put("C_DESC", StringUtil.Html2Text(dto.getContent()));
			// Update or insert by C_ID: a list holding id 7 twice leaves one row with the second
			// dto's values.
			if (isExist(dto.getId())) {
				getWriter().update("DB_Placard", values,
						"C_ID=" + String.valueOf(dto.getId()), null);
			} else {
				getWriter().insert("DB_Placard", null, values);
			}
			// 2.插入附件数据
			attachmentDBHelper.insert(getWriter(), dto.getUser(),
					dto.getId(), dto.getFileUrl());
		}
		// Commits only after every dto and its attachments are written; the attachment helper gets
		// getWriter(), so its writes fall inside this transaction.
		getWriter().setTransactionSuccessful();
		getWriter().endTransaction();
	}

	/**
	 * 根据公告ID查询一条公告详情
	 * 
	 * @param Id
	 *            公告ID
	 * @return PlacardDto
	 */
	public PlacardDto getDetail(int Id) {

		// For Id 5 this builds "SELECT * FROM DB_Placard WHERE C_ID=5". String.valueOf keeps
		// MessageFormat from grouping large ids such as 1,234. The first match is returned, or
		// null when there is none.
		String sql = "SELECT * FROM DB_Placard";
		sql += MessageFormat.format(" WHERE {0}={1}",
				"C_ID", String.valueOf(Id));
		Cursor mCursor = getReader().rawQuery(sql, null);
		List<PlacardDto> dtoList = converTo(mCursor);

		// 关闭游标
		mCursor.close();

		// 返回
		return (dtoList != null && dtoList.size() > 0) ? dtoList.get(0)
				: null;
	}

	/**
	 * 获取所有的公告列表（根据修改时间倒序排序）
	 * 
	 * @return 所有公告的集合
	 */
	public List<PlacardDto> getList() {
		// Newest first by C_MODIFIED_TICK; an empty table gives an empty list, not null.
		String sql = "SELECT * FROM DB_Placard";
		sql += MessageFormat.format(" ORDER BY {0} DESC",
				"C_MODIFIED_TICK");
		Cursor mCursor = getReader().rawQuery(sql, null);
		List<PlacardDto> dtoList = converTo(mCursor);
		// 关闭游标
		mCursor.close();

		// 返回
		return dtoList;

	}

	/**
	 * 根据C_IS_SPERIORS查询公告列表（根据修改时间倒序排序）
	 * 
	 * @param isSuperiors
	 * @return List<PlacardDto>
	 */
	public List<PlacardDto> getListByIsSuperiors(int isSuperiors) {
		String sql = "SELECT * FROM DB_Placard";
		// isSuperiors 1 gives WHERE C_IS_SPERIORS="1". insert stores this flag from a boolean as 1
		// or 0, so those are the values that match.
		sql += MessageFormat.format(" WHERE {0}=\"{1}\"",
				"C_IS_SPERIORS", isSuperiors);
		sql += MessageFormat.format(" ORDER BY {0} DESC",
				"C_MODIFIED_TICK");

		Cursor mCursor = getReader().rawQuery(sql, null);
		List<PlacardDto> dtoList = converTo(mCursor);
		// 关闭游标
		mCursor.close();

		// 返回
		return dtoList;
	}

	/**
	 * 获取未读的公告数量
	 * 
	 * @param isSuperiors
	 *            {值：-1：全部公告，其他：按C_IS_SPERIORS筛选}
	 * @return int
	 */
	public int getUnReadCountByIsSuperiors(int isSuperiors) {
		// Counts rows whose C_IS_READ is 1 as unread. With -1 no C_IS_SPERIORS filter is added,
		// while 0 appends AND C_IS_SPERIORS="0".
		String sql = "SELECT * FROM DB_Placard";
		sql += MessageFormat.format(" WHERE {0}=\"{1}\"",
				"C_IS_READ", 1);
		if (isSuperiors != -1) {
			sql += MessageFormat.format("  AND {0}=\"{1}\"",
					"C_IS_SPERIORS", isSuperiors);
		}
		Cursor mCursor = getReader().rawQuery(sql, null);
		// Only the cursor's row count is used; no rows are converted.
		int totalCount = mCursor.getCount();
		// 关闭游标
		mCursor.close();
		return totalCount;
	}

	/**
	 * 设置某条公告已读
	 * 
	 * @return boolean(是否成功)
	 */
	public boolean ReadNotice(int noticedId) {
		getWriter().beginTransaction();
		ContentValues values = new ContentValues();
		// Stores false (0) in C_IS_READ, which takes the notice out of the rows
		// getUnReadCountByIsSuperiors counts, since that method counts C_IS_READ 1.
		values.put("C_IS_READ", false);
		int rows = getWriter().update("DB_Placard", values,
				"C_ID=" + String.valueOf(noticedId), null);
		getWriter().setTransactionSuccessful();
		getWriter().endTransaction();
		// True only if a row with that id existed; an unknown id gives false.
		return rows > 0;
	}

	/**
	 * 判断公告是否存在(根据公告ID)
	 * 
	 * @param Id
	 * @return boolean(是否存在)
	 */
	public boolean isExist(int Id) {
		// 请求SQL
		String sql = "SELECT * FROM DB_Placard";
		sql += MessageFormat.format(" WHERE {0}={1}",
				"C_ID", String.valueOf(Id));
		Cursor mCursor = getReader().rawQuery(sql, null);
		// insert calls this inside its transaction to choose between update and insert.
		boolean isExist = mCursor.getCount() > 0;

		// 关闭游标
		mCursor.close();

		return isExist;
	}

	/**
	 * 获取ID小于当前公告ID的最新一条公告
	 * 
	 * @param Id
	 *            当前公告ID
	 * @return 没有时返回null
	 */
	public PlacardDto getNextPlacard(int Id) {
		// Among rows with a smaller C_ID, this returns the one with the largest C_MODIFIED_TICK,
		// not the largest id. From id 10, with id 8 at tick 300 and id 9 at tick 200, it returns
		// 8.
		String sql = "SELECT * FROM DB_Placard";
		sql += MessageFormat.format(" WHERE {0}<{1}",
				"C_ID", String.valueOf(Id));
		sql += MessageFormat.format(" ORDER BY {0} DESC",
				"C_MODIFIED_TICK");
		sql += " LIMIT 0,1 ";

		Cursor mCursor = getReader().rawQuery(sql, null);
		List<PlacardDto> dtoList = converTo(mCursor);
		mCursor.close();
		return (dtoList != null && !dtoList.isEmpty()) ? dtoList.get(0) : null;
	}

	/**
	 * 获取ID大于当前公告ID的最早一条公告
	 * 
	 * @param Id
	 *            当前公告ID
	 * @return 没有时返回null
	 */
	public PlacardDto getPrePlacard(int Id) {
		// Mirrors getNextPlacard: among rows with a larger C_ID, it takes the one with the
		// smallest C_MODIFIED_TICK.
		String sql = "SELECT  * FROM DB_Placard";
		sql += MessageFormat.format(" WHERE {0}>{1}",
				"C_ID", String.valueOf(Id));
		sql += MessageFormat.format(" ORDER BY {0} ASC ",
				"C_MODIFIED_TICK");
		sql += " LIMIT 0,1 ";

		Cursor mCursor = getReader().rawQuery(sql, null);
		List<PlacardDto> dtoList = converTo(mCursor);
		mCursor.close();
		return (dtoList != null && !dtoList.isEmpty()) ? dtoList.get(0) : null;
	}

	/**
	 * 查询最近的一条（时间）公告
	 * 
	 * @return 没有时返回null
	 */
	public PlacardDto getMaxTimePlacard() {
		// Returns the notice with the highest tick, or null when the table is empty.
		String sql = "SELECT  * FROM DB_Placard";
		sql += MessageFormat.format(" ORDER BY {0} DESC ",
				"C_MODIFIED_TICK");
		sql += " LIMIT 0,1 ";

		Cursor mCursor = getReader().rawQuery(sql, null);
		List<PlacardDto> dtoList = converTo(mCursor);
		mCursor.close();
		return (dtoList != null && !dtoList.isEmpty()) ? dtoList.get(0) : null;
	}

	/**
	 * 数据转换
	 * 
	 * @param cursor
	 * @return List<PlacardDto>
	 */
	private List<PlacardDto> converTo(Cursor cursor) {
		// Reads from the cursor's current position and leaves the cursor open; each caller passes
		// a fresh cursor and closes it afterwards.
		List<PlacardDto> dtoList = new ArrayList<PlacardDto>();

		while (cursor.moveToNext()) {
			PlacardDto dto = new PlacardDto();
			dto.setId(cursor.getInt(cursor
					.getColumnIndex("C_ID")));
			dto.setTitle(cursor.getString(cursor
					.getColumnIndex("C_TITLE")));
			dto.setContent(cursor.getString(cursor
					.getColumnIndex("C_CONTENT")));
			dto.setCreated(cursor.getString(cursor
					.getColumnIndex("C_CREADTED")));
			dto.setModified(cursor.getString(cursor
					.getColumnIndex("C_MODIFIED")));
			dto.setModifiedTick(cursor.getLong(cursor
					.getColumnIndex("C_MODIFIED_TICK")));
			dto.setUser(cursor.getInt(cursor
					.getColumnIndex("C_USER")));
			dto.setUserName(cursor.getString(cursor
					.getColumnIndex("C_USERNAME")));
			dto.setEnterprise(cursor.getInt(cursor
					.getColumnIndex("C_ENTERPRISE")));
			dto.setEnterpriseName(cursor.getString(cursor
					.getColumnIndex("C_ENTERPRISE_NAME")));
			// A flag reads as true when the stored int is above 0, which matches the 1 or 0 that
			// insert writes for booleans.
			dto.setIsSperiors(cursor.getInt(cursor
					.getColumnIndex("C_IS_SPERIORS")) > 0);
			dto.setIsRelease(cursor.getInt(cursor
					.getColumnIndex("C_IS_RELEASE")) > 0);
			dto.setIsRead(cursor.getInt(cursor
					.getColumnIndex("C_IS_READ")) > 0);
			dto.setReaders(cursor.getString(cursor
					.getColumnIndex("C_READERS")));
			dto.setDesc(cursor.getString(cursor
					.getColumnIndex("C_DESC")));
			// 文件附件
			List<NoticeAttachmentDto> attaList = attachmentDBHelper.getList(dto
					.getId());
			// Each notice triggers its own attachment lookup by id, so converting n rows runs n
			// extra queries.
			dto.setFileUrl(attaList);
			dtoList.add(dto);
		}

		return dtoList;
	}

	/**
	 * 清空表中数据
	 */
	public int clear() {
		// Deletes every notice row and returns how many were removed; attachment rows are not
		// touched here.
		getWriter().beginTransaction();
		int rows = getWriter().delete("DB_Placard", null, null);
		getWriter().setTransactionSuccessful();
		getWriter().endTransaction();
		return rows;
	}

}
