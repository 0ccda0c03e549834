/*
 * Downloads a new app version's APK with the system DownloadManager and opens the package
 * installer on it once the download succeeds. onStartCommand takes the version object from the
 * "app" extra, registers a receiver for download-complete broadcasts and enqueues the download,
 * keeping its id in enqueueId. The receiver ignores other downloads, checks the stored status,
 * launches the installer for a successful file and stops the service; onDestroy unregisters the
 * receiver.
 */
package com.velneto.app.update;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.velneto.app.bean.NewClientVersionDto;

public class UpdateService extends Service {

    public UpdateService() {
    }
    /**
     * A value set here or through the setter is replaced in onStartCommand by the intent extra.
     */
    public UpdateService(NewClientVersionDto mNewClientVersionDto) {
        this.mNewClientVersionDto = mNewClientVersionDto;
    }
    private DownloadManager dm;
    /**
     * Id returned by enqueue, compared against each completion broadcast.
     */
    private long enqueueId;
    NewClientVersionDto mNewClientVersionDto = null;
    public void setNewClientVersionDto(NewClientVersionDto mNewClientVersionDto) {
        this.mNewClientVersionDto = mNewClientVersionDto;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Registered on every start, before the download is enqueued, so its completion broadcast
        // can reach the receiver.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // 系统重启服务时 intent 为空
        mNewClientVersionDto= intent == null ? null : (NewClientVersionDto)intent.getSerializableExtra("app");
        Log.e("eeeee","mNewClientVersionDto="+(mNewClientVersionDto != null ? mNewClientVersionDto.getFullurl() : null));
        if (mNewClientVersionDto != null) {
            startDownload();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    private void startDownload() {
        dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mNewClientVersionDto.getFullurl()));
        request.setTitle("正在下载...");
        request.setDescription(null);
        request.setMimeType("application/vnd.android.package-archive");
        // Saved in the public Downloads folder as zwdw-<version>.apk; the notification stays
        // visible and reports completion.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "zwdw-" + mNewClientVersionDto.getVersion() + ".apk");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        enqueueId = dm.enqueue(request);
    }

    private void promptInstall(Uri data) {
        Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(data, "application/vnd.android.package-archive");
        // Starting an activity from a service context requires a new task.
        promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(promptInstall);
    }


    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // 0 when the broadcast carries no id.
            long downloadCompletedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (enqueueId == downloadCompletedId) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(enqueueId);
                Cursor c = dm.query(query);
                // An empty cursor skips the installer but still closes the cursor and stops the
                // service.
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        promptInstall(Uri.parse("file://" + uriString));
                        Toast.makeText(context, "下载成功！", Toast.LENGTH_SHORT).show();
                    }
                }
                c.close();
                if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    // Stopping leads to onDestroy, which unregisters this receiver.
                    UpdateService.this.stopSelf();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

}
