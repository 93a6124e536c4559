/*
 * Downloads the new installer package through the system DownloadManager and opens the installer
 * when it finishes. onCreate fetches the DownloadManager and registers a receiver for
 * download-complete broadcasts. onStartCommand reads the "downloadUrl" extra, enqueues the file
 * into the app's external Downloads folder and records its id. The receiver acts only on that id,
 * launches the install screen if a file exists, and stops the service; onDestroy unregisters the
 * receiver.
 */
package com.baozi.bangbangtang.util;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.baozi.bangbangtang.R;

/**
 * 下载新版本安装包（系统DownloadManager），下载完成后打开安装界面。
 * 由BBTUpdateSyncManager以extra "downloadUrl"启动。
 */
public class BBTUpdateService extends Service {

    private static final String APK_NAME = "bangbangtang.apk";

    private DownloadManager downloadManager;
    /**
     * -1 until a download is enqueued; only one id is kept, so a second start replaces it and the
     * first download's completion is then ignored.
     */
    private long downloadId = -1;

    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id != downloadId) {
                return;
            }
            // Null when the download did not succeed; the service still stops below.
            Uri apkUri = downloadManager.getUriForDownloadedFile(id);
            if (apkUri != null) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // NEW_TASK is needed to start an activity from a Service context; the read grant
                // lets the installer open the content Uri.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(install);
            }
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or missing extra enqueues nothing and leaves the service running.
        String downloadUrl = intent != null ? intent.getStringExtra("downloadUrl") : null;
        if (downloadUrl == null) {
            return START_NOT_STICKY;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setTitle(getString(R.string.app_name));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, APK_NAME);
        request.setMimeType("application/vnd.android.package-archive");
        downloadId = downloadManager.enqueue(request);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(completeReceiver);
        super.onDestroy();
    }
}
