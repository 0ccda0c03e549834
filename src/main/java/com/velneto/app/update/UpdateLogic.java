/*
 * Runs an app-update download as a single shared instance. start resets progress, shows a
 * DialogProgress on the caller's FragmentManager, enqueues the URL with DownloadManager and
 * registers a DownloadChangeObserver whose messages arrive at UIHandler. UIHandler forwards
 * progress to the dialog's own handler unless the user sent the download to the background; in
 * that case sizes are only stored, and a one-second timer runnable keeps reading them. Success
 * unregisters the observer and installs the file through BusLogic, while failure and cancel
 * unregister it and clear AppParam's updating flag.
 */
package com.velneto.app.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.velneto.app.R;
import com.velneto.app.bean.NewClientVersionDto;
import com.velneto.app.logic.BusLogic;
import com.velneto.app.param.AppConstant;
import com.velneto.app.param.AppContext;
import com.velneto.app.param.AppParam;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.ToastUtil;
import com.velneto.app.widget.DialogProgress;

public class UpdateLogic implements DialogInterface.OnClickListener {

	/**
	 * Message codes placed in msg.what both by DownloadChangeObserver and by this class when it
	 * forwards to DialogProgress's handler.
	 */
	public static final int flag_start = 100;
	public static final int flag_update = 101;
	public static final int flag_ok = 102;
	public static final int flag_fail = 103;
	
	private FragmentManager fm;

	private NewClientVersionDto version;

	private DialogProgress dialog;

	private DownloadChangeObserver downloadObserver;
	private long downloadId;

	private Context context;
	
	private DownloadManager downloadManager;

	/**
	 * Private so that instances are made only through getInstance.
	 */
	private UpdateLogic(FragmentManager fm, NewClientVersionDto version) {
		this.fm = fm;
		this.version = version;

		version.setFullurl(version.getFullurl());
		
	}
	
	private static UpdateLogic instance;
	
	/**
	 * The first call creates the instance and captures the application context; later calls reuse
	 * it but replace fm and version.
	 */
	public static UpdateLogic getInstance(FragmentManager fm, NewClientVersionDto version) {
		if (instance == null) {
			instance = new UpdateLogic(fm, version);
			instance.context = AppContext.getContext();
		}
		// 进度框显示在这次调用者的界面上（先前的界面可能已关闭），下载这次的版本
		instance.fm = fm;
		instance.version = version;
		return instance;
	}

	/**
	 * Static cancel flag, set by cannel and cleared by start, and exposed to other code through
	 * isCannelUpdate.
	 */
	private static boolean isCannelUpdate = false;

	public static boolean isCannelUpdate() {
		return isCannelUpdate;
	}

	public static void setCannelUpdate(boolean isCannelUpdate) {
		UpdateLogic.isCannelUpdate = isCannelUpdate;
	}

	/**
	 * Call after getInstance. Counters are reset so a new run never starts from an earlier run's
	 * progress.
	 */
	public void start() {
		// 清空状态
		isCannelUpdate = false;
		isRunBackground = false;
		downloadSize = 0;
		fileSize = 0;
		downloadManager = null;
		// 获取dialog
		dialog = DialogProgress.newInstance(version.isIsforce());
		dialog.show(fm, "DialogProgress");
		// 设置点击事件
		dialog.setOnClickListener(this);

		// download
		if (!TextUtils.isEmpty(version.getFullurl()) && version.getFullurl().startsWith("http")) {
			startDwonload(version.getFullurl());

		} else {
			// error
			ToastUtil.show(context, R.string.download_url_error);
		}
	}

	private void startDwonload(String url) {
		AppParam.getInstance().setUpdating(true);
		// 获取DownloadManager
		downloadManager = (DownloadManager) AppContext.getContext()
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// 创建一个Uri
		Uri uri = Uri.parse(url);
		// 创建一个request
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// 设置允许使用的网络类型，这里是移动网络和wifi都可以
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		// 在下载界面中显示
		request.setVisibleInDownloadsUi(true);
		// The returned id is what the observer filters on and what cannel removes.
		downloadId = downloadManager.enqueue(request);
		// 设置监听
		downloadObserver = new DownloadChangeObserver(UIHandler,downloadId);
		// Passing true also reports changes on URIs below CONTENT_URI.
		AppContext
				.getContext()
				.getContentResolver()
				.registerContentObserver(AppConstant.CONTENT_URI, true,
						downloadObserver);
	}
	

	private void cannel() {
		AppParam.getInstance().setUpdating(false);
		// 取消下载
		isCannelUpdate = true;
		if (downloadManager != null) {// 地址错误时没有开始下载
			downloadManager.remove(downloadId);
			AppContext.getContext().getContentResolver()
			.unregisterContentObserver(downloadObserver);
		}
		ToastUtil.show(context, R.string.download_stop);
		// 隐藏dialog
		dialog.dismissAllowingStateLoss();
	}

	private Handler timeHandler = new Handler();
	private boolean isRunBackground;
	/**
	 * Hides the dialog but keeps downloading. With progress already known the timer runs at once;
	 * otherwise the first tick waits one second for a status.
	 */
	private void runBackground() {
		isRunBackground = true;
		// 隐藏dialog
		dialog.dismissAllowingStateLoss();
		// 后台运行通知
		if(downloadSize > 0)
			timeHandler.post(runnable);
		else
			timeHandler.postDelayed(runnable, 1000);
	}
	
	/**
	 * Each tick passes the stored sizes through State_Update, which only re-stores them in
	 * background mode. Ticks repeat every second until a positive fileSize equals downloadSize,
	 * for example 5000 of 5000.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			State_Update(fileSize, downloadSize);
			if(fileSize > 0 && downloadSize == fileSize){
				timeHandler.removeCallbacks(runnable);
			}else{
				timeHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// 后台更新
			runBackground();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			// 取消更新
			cannel();
			break;
		}
	}

	/**
	 * Handler(Callback) binds to the looper of the thread that builds the singleton. Returning
	 * false still lets Handler's own handleMessage run after this callback.
	 */
	private Handler UIHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case flag_start:
				if(isRunBackground)
					fileSize = (Integer)msg.obj;
				else
					State_Start((Integer)msg.obj);
				break;
			// In background mode sizes are only recorded for the timer; otherwise they go straight
			// to the dialog.
			case flag_update:
				if(isRunBackground){
					fileSize = msg.arg1;
					downloadSize = (Integer)msg.obj;
				}else{
					fileSize = msg.arg1;
					State_Update(fileSize, (Integer)msg.obj);
				}
				 
				break;
			case flag_ok:
				// obj is the path from getApkUrl, which can be an empty string.
				State_OK((String)msg.obj);
				break;
			case flag_fail:
				State_Fail();
				break;
			}
			return false;
		}
	});
	private int fileSize = 0;
	private int downloadSize = 0;


	/**
	 * The observer has already removed the failed download, so only the UI and the updating flag
	 * need clearing here.
	 */
	private void State_Fail() {
		if (dialog != null) {
			dialog.dismissAllowingStateLoss();
		}
		ToastUtil.show(context, R.string.download_fail);
		AppParam.getInstance().setUpdating(false);
		AppContext.getContext().getContentResolver()
				.unregisterContentObserver(downloadObserver);
	}

	private void State_OK(String path) {
		if (dialog != null) {
			dialog.dismissAllowingStateLoss();
		}
		ToastUtil.show(AppContext.getContext(), R.string.download_success);
		
		AppParam.getInstance().setUpdating(false);
		AppContext.getContext().getContentResolver()
				.unregisterContentObserver(downloadObserver);
		// Counters are cleared so the next start begins from zero.
		fileSize = 0;
		downloadSize = 0;
		// 安装
		BusLogic.instalApk(path);
	}

	private void State_Start(int fileSize) {
		this.fileSize = fileSize;
		if (isRunBackground)
			return;
		Message msg = new Message();
		msg.what = flag_start;
		msg.obj = fileSize;
		dialog.getUIHandler().sendMessage(msg);

	}

	/**
	 * Always stores the sizes, so the background timer reads the latest values, but forwards them
	 * to the dialog only while it is visible.
	 */
	private void State_Update(int fileSize, int downloadSize) {
		this.fileSize = fileSize;
		this.downloadSize = downloadSize;
		
		if (isRunBackground)
			return;

		Message msg = new Message();
		msg.what = flag_update;
		msg.obj = downloadSize;
		msg.arg1 = fileSize;
		dialog.getUIHandler().sendMessage(msg);
	}
	
	/**
	 * Shows UpgradeDialog with the ignore button only when the user has not chosen later, no
	 * download is running, a saved update exists and its version differs from the ignored one; for
	 * example, update "2.1" with ignored "2.1" shows nothing.
	 */
	public static void showUpdateDialog(FragmentManager fm){
		if (!AppParam.getInstance().isUpdateLater()
				&& !AppParam.getInstance().isUpdating()
				&& SPFHelper.isUpdateVersion()) {
			NewClientVersionDto updateVerion = SPFHelper
					.getUpdateVersion();
			NewClientVersionDto ignoreVerion = SPFHelper
					.getIgnoreVersion();
			if (updateVerion != null
					&& (ignoreVerion == null || !updateVerion.getVersion()
							.equals(ignoreVerion.getVersion()))) {
				UpgradeDialog updateDialog = UpgradeDialog.newInstance(true);
				updateDialog.show(fm,
						updateDialog.getClass().getName());
			}	
		}
	}
	
}
