/*
 * Downloads an app update APK through the system DownloadManager and reports progress and
 * completion back to an Activity. startDownload registers a completion receiver, enqueues the
 * request and registers a content observer on the downloads provider. Observer change
 * notifications schedule one-second polling of queryProgress on a single-thread scheduled
 * executor, which posts percentages to the DownloadCallback on the UI thread. When the completion
 * broadcast arrives, the receiver stops polling, unregisters itself and the observer, tells the
 * callback the download finished and opens the APK with a view intent. startDownload must run
 * before any tracking callback, because the download id, the observer and the executor are all
 * created there.
 */
package app.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlAppVersion;

import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AppUpdateDownloader {
    /**
     * Registered with notifyForDescendants true, so a change to any row of the app's downloads
     * notifies the observer, not only this download's row.
     */
    public static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");

    private Activity activity;
    private DownloadCallback callback;
    private ProgressObserver observer;
    /**
     * Id returned by enqueue; queryProgress reads only the row with this id.
     */
    private long downloadId;
    private DownloadManager downloadManager;

    /**
     * Created in ProgressObserver's constructor and shut down by stopTracking.
     */
    private ScheduledExecutorService updateExecutor;

    public AppUpdateDownloader(Activity activity, DownloadCallback callback) {
        this.activity = activity;
        this.callback = callback;

        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private void queryProgress() {
        DownloadManager.Query query = new DownloadManager.Query();

        query.setFilterById(downloadId);

        Cursor cursor = downloadManager.query(query);
        if (cursor == null) {
            return;
        }
        try {
        // An empty cursor, for example after the row was removed, ends this poll without a
        // callback; the finally block still closes the cursor.
        if (!cursor.moveToFirst()) {
            return;
        }

        //获取下载状态信息

        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        //原因所在的列索引
        int reasonIdx = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
        int reason = cursor.getInt(reasonIdx);
        //下载文件名称
        int titleIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
        String title = cursor.getString(titleIdx);
        int totalSizeBytesIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
        int totalSize = cursor.getInt(totalSizeBytesIdx);
        int bytesSoFarIdx = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
        int bytesSoFar = cursor.getInt(bytesSoFarIdx);

        // PAUSED and PENDING have no break, so they log and fall through to RUNNING, and all three
        // post a progress update.
        switch (status) {
            case DownloadManager.STATUS_PAUSED:
                ToastUtil.log("STATUS_PAUSED");
            case DownloadManager.STATUS_PENDING:
                ToastUtil.log("STATUS_PENDING");
            case DownloadManager.STATUS_RUNNING:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Computed in double and then truncated: 2,500,000 of 10,000,000 bytes
                        // gives 25.0, sent as 25. With totalSize 0 the division gives NaN for 0
                        // bytes (cast to 0) or infinity otherwise (cast to Integer.MAX_VALUE).
                        callback.onProgress((int) (bytesSoFar * 1d / totalSize * 100));
                    }
                });
                ToastUtil.log("STATUS_RUNNING");
                break;

            case DownloadManager.STATUS_SUCCESSFUL:
                //完成
                ToastUtil.log("下载完成");
                // Success is only logged here; installation is driven by DownloadCompleteReceiver.
                break;

            case DownloadManager.STATUS_FAILED:
                // On failure the entry is removed from DownloadManager, which also deletes any
                // partially downloaded file.
                ToastUtil.log("STATUS_FAILED");
                //清除已下载的内容
                downloadManager.remove(downloadId);
                break;
        }
        } finally {
            cursor.close();
        }
    }

    /**
     * 停止线程和内容观察者
     */
    private void stopTracking() {
        // shutdown cancels future runs of the periodic polls; it does not interrupt a poll that is
        // already executing.
        updateExecutor.shutdown();
        activity.getContentResolver().unregisterContentObserver(observer);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onDownloadFinished();
            }
        });
    }

    public void startDownload(MdlAppVersion data) {
        DownloadCompleteReceiver receiver = new DownloadCompleteReceiver();
        // Registered before enqueue so the completion broadcast cannot arrive before a receiver is
        // listening.
        activity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // 创建下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(data.getUrl()));
        //在通知栏中显示
        request.setTitle(ResUtil.getString(R.string.updating_app));
        request.setDescription(ResUtil.getString(R.string.downloading_app));

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setVisibleInDownloadsUi(true);
        // Saved in the app's external Downloads folder as dion_<versionName>.apk, for example
        // dion_2.1.0.apk for version name 2.1.0.
        request.setDestinationUri(Uri.fromFile(new File(
                activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                StringUtil.format("dion_%s.apk", data.getVersionName())
        )));

        // 将下载请求加入下载队列，加入下载队列后会给该任务返回一个long型的id
        downloadId = downloadManager.enqueue(request);

        // 注册内容观察者，实时显示进度
        observer = new ProgressObserver(null);
        // With a null handler, onChange is called directly on the notifying binder thread rather
        // than posted to a Looper.
        activity.getContentResolver().registerContentObserver(DOWNLOADS_URI, true, observer);
    }

    public interface DownloadCallback {
        void onProgress(int percent);

        void onDownloadFinished();
    }

    /**
     * 接受下载完成广播
     */
    public class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The extra id is not compared with downloadId, so the first completion broadcast this
            // receiver sees ends tracking; -1 is used when the extra is missing.
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long completeDownloadId =
                        intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                // Tracking stops and the receiver unregisters itself before the install starts, so
                // it handles one broadcast only.
                stopTracking();
                activity.unregisterReceiver(this);
                ToastUtil.log("InstallReceiver=============================completeDownloadId:%d", completeDownloadId);

                installApk(context, completeDownloadId);
            }
        }

        private void installApk(Context context, long id) {
            Uri apkUri;
            try {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                apkUri = downloadManager.getUriForDownloadedFile(id);
                // The settings action given here is replaced by ACTION_VIEW through setAction
                // below, so the launched intent views the APK Uri with the package-archive MIME
                // type.
                Intent install = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                install.setAction(Intent.ACTION_VIEW);
                // NEW_TASK is needed because the receiver's context need not be an Activity; the
                // read grant lets the opened app read the content Uri returned by DownloadManager.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(install);
            } catch (Exception e) {
                // Any failure, such as no activity handling the intent, is only printed; the
                // callback has already been told the download finished.
                e.printStackTrace();
            }
        }
    }

    private class ProgressObserver extends ContentObserver {

        public ProgressObserver(Handler handler) {
            super(handler);

            // Each observer construction creates a new executor and overwrites updateExecutor.
            updateExecutor = Executors.newSingleThreadScheduledExecutor();
        }

        @Override
        public void onChange(boolean selfChange) {
            // Every change notification schedules another task that polls immediately and then
            // every second, all on the one executor thread; they stop only when stopTracking shuts
            // the executor down.
            updateExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    queryProgress();
                }
            }, 0, 1, TimeUnit.SECONDS);
        }
    }
}
