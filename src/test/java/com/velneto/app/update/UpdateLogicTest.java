package com.velneto.app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.LoginActivity;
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
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** 版本更新：登录时的升级框（立即 / 稍后 / 忽略），下载进度、后台、取消，下载完成后安装；原生应用的安装框 */
@RunWith(RobolectricTestRunner.class)
public class UpdateLogicTest {
	private static final String APK = "/sdcard/Download/app.apk";
	private final Application app = RuntimeEnvironment.getApplication();
	private final DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
	private FragmentManager fm;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
		// 和欢迎页一样：服务器有更新的版本时保存下来
		SPFHelper.saveUpdateVersion(ExRMannger.getInstance().get(UrlBean.getInstance().checkVersionUpdate_GET("1.0")));
	}

	private AlertDialog loginUpgradeDialog(Intent intent) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		fm = login.getSupportFragmentManager();
		fm.executePendingTransactions();
		DialogFragment f = (DialogFragment) fm.findFragmentByTag(UpgradeDialog.class.getName());
		return f == null ? null : (AlertDialog) f.getDialog();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		TestSupport.advance(0);
	}

	/** 最近排进 DownloadManager 的下载 */
	private DownloadManager.Request lastRequest() {
		ShadowDownloadManager shadow = shadowOf(dm);
		DownloadManager.Request last = null;
		for (long id = 0; id < 100; id++) {
			if (shadow.getRequest(id) != null) {
				last = shadow.getRequest(id);
			}
		}
		return last;
	}

	/** DownloadManager 报告下载状态（sizes: 总大小、已下载） */
	private void report(DownloadManager.Request request, int status, long... sizes) {
		ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
		shadow.setStatus(status);
		if (sizes.length > 0) {
			shadow.setTotalSize(sizes[0]);
			shadow.setBytesSoFar(sizes[1]);
		}
		// 下载到的本地文件（Robolectric 的游标读本地地址时要有它）
		request.setDestinationUri(Uri.parse("file://" + APK));
		if (status == DownloadManager.STATUS_SUCCESSFUL) {
			RoboCursor file = new RoboCursor();
			file.setColumnNames(Arrays.asList("_data"));
			file.setResults(new Object[][] {{APK}});
			shadowOf(app.getContentResolver()).setCursor(Uri.parse("file://" + APK), file);
		}
		app.getContentResolver().notifyChange(AppConstant.CONTENT_URI, null);
		TestSupport.advance(0);
	}

	private void assertInstallAsked() {
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + APK, install.getDataString());
	}

	private ProgressDialog progressDialog() {
		fm.executePendingTransactions();
		return (ProgressDialog) ((DialogFragment) fm.findFragmentByTag("DialogProgress")).getDialog();
	}

	@Test
	public void nowDownloadsWithProgressThenInstalls() {
		AlertDialog upgrade = loginUpgradeDialog(null);
		assertEquals("稍后更新", upgrade.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertEquals("忽略此版本", upgrade.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(upgrade, DialogInterface.BUTTON_NEGATIVE);

		DownloadManager.Request request = lastRequest();
		assertEquals("http://127.0.0.1:18080/download/app-9.9.0.apk", ((ShadowDownloadManager.ShadowRequest) Shadow.extract(request)).getUri().toString());
		assertTrue(AppParam.getInstance().isUpdating());
		report(request, DownloadManager.STATUS_RUNNING, 2048 * 1024, 512 * 1024);
		ProgressDialog progress = progressDialog();
		assertEquals(2048, progress.getMax());
		assertEquals(512, progress.getProgress());

		report(request, DownloadManager.STATUS_SUCCESSFUL);
		assertEquals(app.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
		assertFalse(AppParam.getInstance().isUpdating());
		assertInstallAsked();
	}

	@Test
	public void backgroundCancelAndFailure() {
		click(loginUpgradeDialog(null), DialogInterface.BUTTON_NEGATIVE);
		// 后台下载：进度框关闭，下载继续，完成后照样安装
		ProgressDialog progress = progressDialog();
		click(progress, DialogInterface.BUTTON_POSITIVE);
		assertFalse(progress.isShowing());
		report(lastRequest(), DownloadManager.STATUS_RUNNING, 100, 50);
		report(lastRequest(), DownloadManager.STATUS_SUCCESSFUL);
		assertInstallAsked();

		// 取消：下载删除，提示已取消
		TestSupport.reset();
		click(loginUpgradeDialog(null), DialogInterface.BUTTON_NEGATIVE);
		progress = progressDialog();
		int queued = shadowOf(dm).getRequestCount();
		click(progress, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(queued - 1, shadowOf(dm).getRequestCount());
		assertEquals(app.getString(R.string.download_stop), ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
		assertFalse(AppParam.getInstance().isUpdating());

		// 下载失败：提示
		TestSupport.reset();
		click(loginUpgradeDialog(null), DialogInterface.BUTTON_NEGATIVE);
		report(lastRequest(), DownloadManager.STATUS_FAILED, 100, 10);
		assertEquals(app.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void laterIgnoreAndExitSkipTheDialog() {
		// 退出登录回到登录页：不问
		assertNull(loginUpgradeDialog(new Intent(app, LoginActivity.class).putExtra("ACTION_USER_EXIT", true)));
		// 稍后：这次运行不再问
		click(loginUpgradeDialog(null), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(AppParam.getInstance().isUpdateLater());
		assertNull(loginUpgradeDialog(null));
		// 忽略此版本：以后不再问这个版本
		AppParam.getInstance().setUpdateLater(false);
		click(loginUpgradeDialog(null), DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.update_ignore_msg), ShadowToast.getTextOfLatestToast());
		assertEquals("9.9.0", SPFHelper.getIgnoreVersion().getVersion());
		assertNull(loginUpgradeDialog(null));
	}

	@Test
	public void installDialogDownloadsNativeApp() {
		SPFHelper.saveApps(ExRMannger.getInstance().get(UrlBean.getInstance().getApps_GET(101, 1)));
		OrderAppInfoDto meeting = SPFHelper.getApplications().get(2);
		assertEquals(5, meeting.getTargetMode());
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		InstallDialog.newInstance(meeting).show(host.getSupportFragmentManager(), "install");
		host.getSupportFragmentManager().executePendingTransactions();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("install")).getDialog();
		assertEquals("会议", shadowOf(dialog).getTitle().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.install_dialog_start), ShadowToast.getTextOfLatestToast());
		DownloadManager.Request request = lastRequest();
		assertEquals("http://127.0.0.1:18080/download/meeting-1.0.apk", ((ShadowDownloadManager.ShadowRequest) Shadow.extract(request)).getUri().toString());
		report(request, DownloadManager.STATUS_SUCCESSFUL);
		assertInstallAsked();
	}
}
