/*
 * Unzips a local archive into a directory for a Cordova call and reports success or the error
 * through the callback. execute normalizes both paths and calls unZip. unZip creates the target
 * directory, rejects any entry that resolves outside it, and streams each file out in BUFFER-sized
 * chunks. On any zip or I/O error, the whole target directory is deleted before the error is sent.
 */
package com.velneto.app.plugin;

import android.util.Log;

import com.velneto.app.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class ExtractZipFile extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		String zipFileName = args.getString(0); // this is file
		String workingDirectory = args.getString(1); // this is directory
		if (zipFileName.startsWith("file://")) {
			zipFileName = zipFileName.replace("file://", "");
		}
		if (workingDirectory.startsWith("file://")) {
			workingDirectory = workingDirectory.replace("file://", "");
		}

		// Other actions return true without invoking the callback.
		if (action.equals("unzip")) {

			// unZip joins pathDir and entry names by plain concatenation, so without the slash
			// /sdcard/out plus a/b.txt would give /sdcard/outa/b.txt.
			if (!workingDirectory.endsWith("/")) {
				workingDirectory = workingDirectory + "/";
			}
			Log.d(LOG_TAG, "unzip:[" + zipFileName + "] TO [" + workingDirectory
					+ "]");

			try {
				unZip(zipFileName, workingDirectory);
				callbackContext.success();

			} catch (ZipException e) {
				// The whole target directory is removed, including files that existed there before
				// the call.
				deleteTargetPath(workingDirectory);
				Log.e(LOG_TAG, "ZipException:" + e.getMessage());
				callbackContext
						.sendPluginResult(new PluginResult(
								PluginResult.Status.ERROR, e.getMessage()));
			} catch (IOException e) {
				deleteTargetPath(workingDirectory);
				Log.e(LOG_TAG, "IOException:" + e.getMessage());
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.IO_EXCEPTION, e.getMessage()));
			}

		}

		return true;
	}

	/**
	 * 删除解压目标目录
	 * 
	 * @param workingDirectory
	 */
	private void deleteTargetPath(String workingDirectory) {
		// Deletion failures are only logged, so the original zip error is still reported to the
		// caller.
		FileUtil fileHelper = new FileUtil();
		try {
			fileHelper.deletefile(workingDirectory);
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, "ZipException:" + e.getMessage());
		} catch (IOException e) {
			Log.e(LOG_TAG, "ZipException:" + e.getMessage());
		}
	}

	/**
	 * 解压到当前目录
	 * 
	 * @throws ZipException
	 * @throws IOException
	 */
	@SuppressWarnings("rawtypes")
	public static void unZip(String zipFileName, String pathDir)
			throws ZipException, IOException {
		File fdir = new File(pathDir);
		if (!fdir.exists()) {
			fdir.mkdirs();
		}

		// 读取Zip
		ZipFile zipfile = new ZipFile(zipFileName);

		// 返回ZIP文件条目的Enumeration ；此对象的 getEntry 方法，用于从ZIP文件中读取实际条目。
		Enumeration list = zipfile.entries();

		ZipEntry zipEntry = null;
		String szName = "";
		while (list.hasMoreElements()) {
			zipEntry = (ZipEntry) list.nextElement();

			// 文件写入器
			BufferedInputStream is = new BufferedInputStream(
					zipfile.getInputStream(zipEntry));
			byte data[] = new byte[BUFFER];
			szName = zipEntry.getName();

			szName = pathDir + szName;

			File fileNew = new File(szName);
			// 拒绝解压到目标目录之外的条目
			if (!fileNew.getCanonicalPath().startsWith(
					fdir.getCanonicalPath() + File.separator)) {
				is.close();
				zipfile.close();
				throw new ZipException("Illegal entry: " + zipEntry.getName());
			}
			if (zipEntry.isDirectory()) {
				fileNew.mkdirs();
			} else {
				// 压缩包里可能没有上级目录的条目
				fileNew.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(fileNew);
				BufferedOutputStream dest = new BufferedOutputStream(fos,
						BUFFER);
				int count;

				// Copies at most BUFFER bytes per read until read returns -1 at the end of the
				// entry.
				while ((count = is.read(data, 0, BUFFER)) != -1) {
					dest.write(data, 0, count);
				}

				dest.flush();
				dest.close();
				is.close();
			}

		}
		zipfile.close();

	}

	static final int BUFFER = 2048;
	private static final String LOG_TAG = "ExtractZipFile";

}
