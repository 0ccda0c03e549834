/*
 * Asks whether to download a native app. On the positive button it queues the app's url with the
 * system DownloadManager, then registers a DownloadChangeObserver on AppConstant.CONTENT_URI,
 * giving it the download id and downloadHandler. The handler reacts only to UpdateLogic.flag_ok or
 * flag_fail. It unregisters the observer, then either installs the file path in msg.obj or shows a
 * failure toast. The app object arrives through the fragment arguments, so onCreateDialog must run
 * before onClick.
 */
package com.velneto.app.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.velneto.app.R;
import com.velneto.app.bean.OrderAppInfoDto;
import com.velneto.app.logic.BusLogic;
import com.velneto.app.param.AppConstant;
import com.velneto.app.param.AppContext;
import com.velneto.app.util.ToastUtil;

/**
 * 原生应用未安装时询问是否下载安装；确定后用 DownloadManager 下载应用的 url（安装包地址；viewUrl 是启动的界面），
 * 下载完成后打开安装.
 */
public class InstallDialog extends DialogFragment implements DialogInterface.OnClickListener {
	/**
	 * Read back from the arguments in onCreateDialog; onClick depends on it being set.
	 */
	private OrderAppInfoDto app;
	private DownloadChangeObserver downloadObserver;

	public static InstallDialog newInstance(OrderAppInfoDto app) {
		InstallDialog dialog = new InstallDialog();
		// 放在参数里：界面重建时字段会丢，参数还在
		Bundle args = new Bundle();
		args.putSerializable("app", app);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		app = (OrderAppInfoDto) getArguments().getSerializable("app");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(app.getAppName());
		builder.setMessage(R.string.install_dialog_message);
		builder.setPositiveButton(R.string.install_dialog_download, this);
		builder.setNegativeButton(R.string.install_dialog_cancel, null);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The download and the observer use the application context, so they do not depend on the
		// dialog's activity, which may be gone before the download ends.
		Context context = AppContext.getContext();
		String url = app.getUrl();
		// Only urls starting with http are downloaded, which includes https. An empty url or any
		// other scheme shows an error toast and stops here.
		if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
			ToastUtil.show(context, R.string.download_url_error);
			return;
		}
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// The download may run over mobile data as well as Wi-Fi.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setVisibleInDownloadsUi(true);
		// enqueue returns the id that the observer is given to identify this download.
		long downloadId = downloadManager.enqueue(request);
		downloadObserver = new DownloadChangeObserver(downloadHandler, downloadId);
		// notifyForDescendants is true, so changes to any Uri under CONTENT_URI reach the
		// observer.
		context.getContentResolver().registerContentObserver(AppConstant.CONTENT_URI, true, downloadObserver);
	}

	// 对话框关闭后仍在，直到下载结束
	private Handler downloadHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Once the observer is cleared, later finish messages do nothing. Codes other than ok
			// and fail are ignored as well.
			if (downloadObserver == null || (msg.what != UpdateLogic.flag_ok && msg.what != UpdateLogic.flag_fail)) {
				return false;
			}
			AppContext.getContext().getContentResolver().unregisterContentObserver(downloadObserver);
			downloadObserver = null;
			if (msg.what == UpdateLogic.flag_ok) {
				// On success, msg.obj is taken as the path of the downloaded file to install.
				BusLogic.instalApk((String) msg.obj);
			} else {
				ToastUtil.show(AppContext.getContext(), R.string.download_fail);
			}
			return false;
		}
	});
}
