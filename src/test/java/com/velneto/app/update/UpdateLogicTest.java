/*
 * Covers the update flow: the upgrade dialog that LoginActivity or the settings screen shows for a
 * newer version, the download queued with DownloadManager, the progress dialog, background
 * running, cancel, failure and the install request. It also covers UpdateService and the native
 * app InstallDialog. setUp saves the server's version reply, which these tests expect to offer
 * 9.9.0. Downloads are driven by hand: lastRequest finds the newest queued request, and report
 * sets its shadow status and sizes, registers the finished file and notifies the download content
 * URI for the code under test to react. ShadowDownloads rebuilds query results so sizes can be
 * read with getInt.
 */
package com.velneto.app.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.LoginActivity;
import com.velneto.app.activity.SystemSetActivity;
import com.velneto.app.bean.OrderAppInfoDto;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.http.ExRMannger;
import com.velneto.app.param.AppConstant;
import com.velneto.app.param.AppParam;
import com.velneto.app.spf.SPFHelper;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** 版本更新：登录时的升级框（立即 / 稍后 / 忽略），下载进度、后台、取消，下载完成后安装；原生应用的安装框 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateLogicTest.ShadowDownloads.class)
public class UpdateLogicTest {
	private static final String APK = "/sdcard/Download/app.apk";
	private final Application app = RuntimeEnvironment.getApplication();
	private final DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
	/**
	 * Fragment manager of the screen under test; dialog reads from it, so it must be taken again
	 * after each recreate.
	 */
	private FragmentManager fm;
	/**
	 * Kept so tests can recreate or tear down the login screen that opened the dialog.
	 */
	private ActivityController<LoginActivity> login;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
		// 和欢迎页一样：服务器有更新的版本时保存下来
		SPFHelper.saveUpdateVersion(ExRMannger.getInstance().get(UrlBean.getInstance().checkVersionUpdate_GET("1.0")));
	}

	/** Robolectric 的下载游标用 getInt 读不到大小：换成一样内容的普通游标 */
	@Implements(DownloadManager.class)
	public static class ShadowDownloads extends ShadowDownloadManager {
		@Implementation
		protected Cursor query(DownloadManager.Query query) {
			Cursor c = super.query(query);
			MatrixCursor m = new MatrixCursor(new String[] {DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
					DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_LOCAL_FILENAME});
			while (c.moveToNext()) {
				// The shadow of the matching request holds the values report set.
				ShadowRequest r = Shadow.extract(getRequest(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID))));
				Uri file = r.getDestination();
				// A request with no destination gives null for both the URI and the filename.
				m.addRow(new Object[] {r.getStatus(), r.getTotalSize(), r.getBytesSoFar(), file, file == null ? null : file.getPath()});
			}
			// The source cursor is closed once it is copied; callers only ever see the
			// MatrixCursor.
			c.close();
			return m;
		}
	}

	private AlertDialog loginUpgradeDialog(Intent intent) {
		// Builds and sets up a new login screen on every call; null gives a plain start, while an
		// intent can carry ACTION_USER_EXIT.
		login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
		fm = login.get().getSupportFragmentManager();
		// Returns null when no upgrade dialog fragment was added.
		return (AlertDialog) dialog(UpgradeDialog.class.getName());
	}

	private Dialog dialog(String tag) {
		// Pending transactions run first, so dialogs added by a click or a start that just
		// happened are found.
		fm.executePendingTransactions();
		DialogFragment f = (DialogFragment) fm.findFragmentByTag(tag);
		return f == null ? null : f.getDialog();
	}

	private static void click(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		TestSupport.advance(0);
	}

	/** 最近排进 DownloadManager 的下载 */
	private DownloadManager.Request lastRequest() {
		DownloadManager.Request last = null;
		// Scans ids 0 to 99 and keeps the last one present, so it returns the highest-id request;
		// ids of 100 or more would be missed.
		for (long id = 0; id < 100; id++) {
			last = shadowOf(dm).getRequest(id) != null ? shadowOf(dm).getRequest(id) : last;
		}
		return last;
	}

	private static String uri(DownloadManager.Request request) {
		return ((ShadowDownloadManager.ShadowRequest) Shadow.extract(request)).getUri().toString();
	}

	/** DownloadManager 报告下载状态（sizes: 总大小、已下载） */
	private void report(DownloadManager.Request request, int status, long... sizes) {
		ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
		shadow.setStatus(status);
		// sizes must hold the total first and then the bytes downloaded, e.g. 2048*1024 and
		// 512*1024; a call with only a status keeps the earlier sizes.
		if (sizes.length > 0) {
			shadow.setTotalSize(sizes[0]);
			shadow.setBytesSoFar(sizes[1]);
		}
		// A successful download also gets a destination and a content resolver cursor whose _data
		// column gives APK, so a path lookup on its URI returns APK.
		if (status == DownloadManager.STATUS_SUCCESSFUL) {
			request.setDestinationUri(Uri.parse("file://" + APK));
			RoboCursor file = new RoboCursor();
			file.setColumnNames(Arrays.asList("_data"));
			file.setResults(new Object[][] {{APK}});
			shadowOf(app.getContentResolver()).setCursor(Uri.parse("file://" + APK), file);
		}
		// The change notice on CONTENT_URI prompts the code under test to read the download again;
		// advance then runs its handler.
		app.getContentResolver().notifyChange(AppConstant.CONTENT_URI, null);
		TestSupport.advance(0);
	}

	private void assertInstallAsked() {
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install request is ACTION_VIEW on the APK file with the package archive MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + APK, install.getDataString());
	}

	private ProgressDialog progressDialog() {
		return (ProgressDialog) dialog("DialogProgress");
	}

	@Test
	public void nowDownloadsWithProgressThenInstalls() {
		AlertDialog upgrade = loginUpgradeDialog(null);
		// In the login dialog, neutral means later, positive means ignore, and negative starts the
		// update now.
		assertEquals("稍后更新", upgrade.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertEquals("忽略此版本", upgrade.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(upgrade, DialogInterface.BUTTON_NEGATIVE);

		DownloadManager.Request request = lastRequest();
		// Update now queues the APK from the saved version's full address and marks the app as
		// updating.
		assertEquals("http://127.0.0.1:18080/download/app-9.9.0.apk", uri(request));
		assertTrue(AppParam.getInstance().isUpdating());
		report(request, DownloadManager.STATUS_RUNNING, 2048 * 1024, 512 * 1024);
		fm = login.recreate().get().getSupportFragmentManager(); // 下载中界面重建：进度框还在
		ProgressDialog progress = progressDialog();
		// Progress is shown in KB: 2048*1024 bytes in total gives a max of 2048, and 512*1024 done
		// gives 512.
		assertEquals(2048, progress.getMax());
		assertEquals(512, progress.getProgress());

		report(request, DownloadManager.STATUS_SUCCESSFUL);
		assertEquals(app.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
		assertFalse(AppParam.getInstance().isUpdating());
		assertInstallAsked();
	}

	@Test
	public void backgroundThenCancelAndFailureFromSettings() {
		click(loginUpgradeDialog(null), DialogInterface.BUTTON_NEGATIVE);
		// 后台下载：进度框关闭，下载继续，完成后照样安装
		ProgressDialog progress = progressDialog();
		// The positive button of the progress dialog sends the download to the background and
		// closes the dialog.
		click(progress, DialogInterface.BUTTON_POSITIVE);
		assertFalse(progress.isShowing());
		report(lastRequest(), DownloadManager.STATUS_RUNNING, 100, 50);
		report(lastRequest(), DownloadManager.STATUS_SUCCESSFUL);
		assertInstallAsked();
		// The login screen is destroyed so the settings screen hosts the next dialogs.
		login.pause().stop().destroy();

		// 之后在系统设置里再更新：进度框显示在设置页，进度照常；取消：下载删除，提示已取消
		SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		fm = set.getSupportFragmentManager();
		set.findViewById(R.id.tv_frag_set_version).performClick();
		click(dialog("UpgradeDialog"), DialogInterface.BUTTON_NEGATIVE);
		report(lastRequest(), DownloadManager.STATUS_RUNNING, 4096, 1024);
		progress = progressDialog();
		// 1024 of 4096 bytes gives a progress of 1 in KB units.
		assertEquals(1, progress.getProgress());
		int queued = shadowOf(dm).getRequestCount();
		// Cancelling must remove exactly one queued request.
		click(progress, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(queued - 1, shadowOf(dm).getRequestCount());
		assertEquals(app.getString(R.string.download_stop), ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
		assertFalse(AppParam.getInstance().isUpdating());

		// 下载失败：提示
		set.findViewById(R.id.tv_frag_set_version).performClick();
		click(dialog("UpgradeDialog"), DialogInterface.BUTTON_NEGATIVE);
		// A failed status shows the failure toast, whatever the sizes.
		report(lastRequest(), DownloadManager.STATUS_FAILED, 100, 10);
		assertEquals(app.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsUpdateAfterRecreateBadUrlThenOtherVersion() {
		// 地址不对的版本；升级框显示时界面重建：框还在，没有忽略按钮
		SPFHelper.saveUpdateVersion("{\"version\":\"9.9.1\"}");
		ActivityController<SystemSetActivity> set = Robolectric.buildActivity(SystemSetActivity.class).setup();
		set.get().findViewById(R.id.tv_frag_set_version).performClick();
		// The screen is recreated while the upgrade dialog is up, so fm is taken from the new
		// instance.
		fm = set.recreate().get().getSupportFragmentManager();
		AlertDialog upgrade = (AlertDialog) dialog("UpgradeDialog");
		// Without an ignore button, the positive button here means later.
		assertEquals("稍后更新", upgrade.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// 立即更新：只提示地址错误；取消进度框
		click(upgrade, DialogInterface.BUTTON_NEGATIVE);
		// Version 9.9.1 was saved without a fullurl, so update now gives only the address error
		// toast.
		assertEquals(app.getString(R.string.download_url_error), ShadowToast.getTextOfLatestToast());
		// A progress dialog still appears in that case, and cancelling it shows the stop toast.
		click(progressDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(app.getString(R.string.download_stop), ShadowToast.getTextOfLatestToast());
		// 之后换了版本再更新：下载这个版本
		SPFHelper.saveUpdateVersion("{\"version\":\"9.9.2\",\"fullurl\":\"http://127.0.0.1:18080/download/app-9.9.2.apk\"}");
		set.get().findViewById(R.id.tv_frag_set_version).performClick();
		click(dialog("UpgradeDialog"), DialogInterface.BUTTON_NEGATIVE);
		// The newly saved version's own address is the one queued.
		assertEquals("http://127.0.0.1:18080/download/app-9.9.2.apk", uri(lastRequest()));
	}

	@Test
	public void laterIgnoreAndExitSkipTheDialog() {
		// 退出登录回到登录页：不问
		assertNull(loginUpgradeDialog(new Intent(app, LoginActivity.class).putExtra("ACTION_USER_EXIT", true)));
		// 稍后：这次运行不再问
		click(loginUpgradeDialog(null), DialogInterface.BUTTON_NEUTRAL);
		// Later sets a flag for this run, so a fresh login screen shows no dialog until the flag
		// is cleared below.
		assertTrue(AppParam.getInstance().isUpdateLater());
		assertNull(loginUpgradeDialog(null));
		// 忽略此版本：以后不再问这个版本
		AppParam.getInstance().setUpdateLater(false);
		click(loginUpgradeDialog(null), DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.update_ignore_msg), ShadowToast.getTextOfLatestToast());
		// Ignore stores the offered version, 9.9.0, as the ignored one, and the next login skips
		// it.
		assertEquals("9.9.0", SPFHelper.getIgnoreVersion().getVersion());
		assertNull(loginUpgradeDialog(null));
	}

	@Test
	public void updateServiceDownloadsAndAsksToInstall() {
		// The service gets the saved version bean as its "app" extra.
		Intent start = new Intent(app, UpdateService.class).putExtra("app", SPFHelper.getUpdateVersion());
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(lastRequest());
		assertEquals("http://127.0.0.1:18080/download/app-9.9.0.apk", request.getUri().toString());
		assertEquals("application/vnd.android.package-archive", request.getMimeType());
		// The destination file name ends with the offered version, 9.9.0.
		assertTrue(request.getDestination().getPath().endsWith("/zwdw-9.9.0.apk"));
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// Completion is signalled by the system broadcast carrying the download id; the service
		// then asks to install, shows the success toast and stops itself.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
		TestSupport.advance(0);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + request.getDestination().getPath(), install.getDataString());
		assertEquals("下载成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(service).isStoppedBySelf());
		// 进程被杀后系统重启服务，intent 为空：不崩
		Robolectric.buildService(UpdateService.class).create().get().onStartCommand(null, 0, 1);
	}

	@Test
	public void installDialogDownloadsNativeApp() {
		// Saves the app list from the server; index 2 is the meeting app, whose target mode 5 is
		// checked next.
		SPFHelper.saveApps(ExRMannger.getInstance().get(UrlBean.getInstance().getApps_GET(101, 1)));
		OrderAppInfoDto meeting = SPFHelper.getApplications().get(2);
		assertEquals(5, meeting.getTargetMode());
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		InstallDialog.newInstance(meeting).show(screen.get().getSupportFragmentManager(), "install");
		fm = screen.recreate().get().getSupportFragmentManager();// 界面重建：框还在
		// After the recreate, the dialog comes back with the app's name as its title.
		assertEquals("会议", shadowOf((AlertDialog) dialog("install")).getTitle().toString());
		click(dialog("install"), DialogInterface.BUTTON_POSITIVE);
		// Positive queues the app's own APK address, and a finished download asks to install it,
		// just as for updates.
		assertEquals("http://127.0.0.1:18080/download/meeting-1.0.apk", uri(lastRequest()));
		report(lastRequest(), DownloadManager.STATUS_SUCCESSFUL);
		assertInstallAsked();
	}
}
