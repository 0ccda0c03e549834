/*
 * Watches a content URI and, on every change notification, queries DownloadManager for the single
 * download id it was given, then turns that row's status into a Message for the supplied handler.
 * Running downloads send flag_update with the total size in arg1 and bytes so far in obj. Success
 * sends flag_ok with a file path resolved from the local URI. Failure removes the download and
 * sends flag_fail. Paused and pending states are only logged, and the one-argument constructor
 * leaves the handler null, so it queries without ever sending.
 */
package com.velneto.app.update;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.velneto.app.param.AppContext;
import com.velneto.app.util.LogUtil;

public class DownloadChangeObserver extends ContentObserver {
	
	public DownloadManager downloadManager;
	/**
	 * Id returned by DownloadManager.enqueue; each query is filtered to this one row.
	 */
	private long downloadId;
	private Handler handler;

	public DownloadChangeObserver(Handler handler, long downloadId) {
		super(handler);
		downloadManager = (DownloadManager) AppContext.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
		this.downloadId = downloadId;
		this.handler = handler;
	}

	public DownloadChangeObserver(long downloadId) {
		super(new Handler());
		downloadManager = (DownloadManager) AppContext.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
		this.downloadId = downloadId;
	}

	/**
	 * 
	 * 当所监听的Uri发生改变时，就会回调此方法
	 * 
	 */
	@Override
	public void onChange(boolean selfChange) {

		// selfChange is ignored; every notification triggers a fresh query, so the same progress
		// value can be reported more than once.
		queryDownloadStatus();
	}

	/**
	 * 
	 * 通过query查询下载状态
	 */
	private void queryDownloadStatus() {
		
		Message msg = null;
		
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor c = downloadManager.query(query);
		// When the row no longer exists (for example after remove), nothing is sent, but the
		// cursor is still closed below.
		if (c != null && c.moveToFirst()) {
			int status = c.getInt(c
					.getColumnIndex(DownloadManager.COLUMN_STATUS));
			int fileSizeIdx = c
					.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
			int bytesDLIdx = c
					.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
			String path = c.getString(c
					.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

			int fileSize = c.getInt(fileSizeIdx);
			int bytesDL = c.getInt(bytesDLIdx);
			LogUtil.i(getClass().getName(), "path==" + path);
	
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
				LogUtil.i("tag", "STATUS_PAUSED");
				break;
			case DownloadManager.STATUS_PENDING:
				LogUtil.i("tag", "STATUS_PENDING");
				break;
			case DownloadManager.STATUS_RUNNING:
				LogUtil.i("tag", "STATUS_RUNNING==" + bytesDL + "/" + fileSize);
				msg = new Message();
				msg.what = UpdateLogic.flag_update;
				msg.arg1 = fileSize;
				msg.obj = bytesDL;
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				final String url = getApkUrl(path);
				msg = new Message();
				msg.what = UpdateLogic.flag_ok;
				msg.arg1 = fileSize;
				msg.obj = url;
				LogUtil.i("tag", "下载完成");
				break;
			case DownloadManager.STATUS_FAILED:
				LogUtil.i("tag", "STATUS_FAILED");
				msg = new Message();
				msg.what = UpdateLogic.flag_fail;
				msg.arg1 = fileSize;
				msg.obj = bytesDL;
				// Removing the failed entry means later notifications find no row and send nothing
				// more.
				downloadManager.remove(downloadId);
				break;
			}
			// msg stays null for paused and pending, so only running, successful and failed states
			// reach the handler.
			if(handler != null && msg != null)
				handler.sendMessage(msg);
		}
		if (c != null)
			c.close();

	}
	
	/**
	 * Resolves the content URI from COLUMN_LOCAL_URI through the content resolver and reads its
	 * DATA column to get a file path; returns an empty string when the query yields no row.
	 */
	private String getApkUrl(String path) {
		Cursor curosr = AppContext.getContext().getContentResolver()
				.query(Uri.parse(path), null, null, null, null);
		String url = "";
		if (curosr != null && curosr.moveToFirst()) {
			url = curosr.getString(curosr.getColumnIndex(MediaStore.Files.FileColumns.DATA));
		}
		if (curosr != null)
			curosr.close();
		return url;
	}
}
