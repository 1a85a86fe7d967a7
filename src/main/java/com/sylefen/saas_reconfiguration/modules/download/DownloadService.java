/*
 * Bound service that takes download requests by Messenger, handles them on the main thread and
 * starts each one through HttpUtils.download. The queue, the finished downloads and the running
 * tasks are held in static lists and a map, so other screens can read them. onCreate refills the
 * finished list from the database.
 */
package com.sylefen.saas_reconfiguration.modules.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.sylefen.saas_reconfiguration.commonUtils.DBUtil;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Downloads course files. A bound screen sends what = 1 with a DownloadInfo; the file is fetched
 * to its storePath, and DownloadCallback encrypts it and records the result.
 */
public class DownloadService extends Service {

    /**
     * Shared between the service and other screens; download changes it only while holding its
     * lock.
     */
    public static final List<DownloadInfo> downloadQueue = new ArrayList<DownloadInfo>();
    public static final List<DownloadInfo> downloadedList = new ArrayList<DownloadInfo>();
    /** Running downloads by tag; cancelling one stops it. */
    public static final Map<String, Future<?>> downloadControlers = new HashMap<String, Future<?>>();

    /**
     * The handler runs on the main looper, so download runs on the main thread and messages are
     * handled one at a time. Messages with any other what value are ignored.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                download((DownloadInfo) msg.obj);
            }
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        // Read each time the service is created, replacing whatever the static list held from an
        // earlier instance.
        List<DownloadInfo> done = DBUtil.getDownloadedList();
        synchronized (downloadQueue) {
            downloadedList.clear();
            if (done != null) {
                downloadedList.addAll(done);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private void download(DownloadInfo info) {
        // The row is marked downloading and stored before the request starts, so it exists even if
        // the request fails at once.
        info.setStatus(0);
        DBUtil.addDownloadingList(info);
        synchronized (downloadQueue) {
            downloadQueue.add(info);
        }
        // The Future is kept under the tag, so a second download of the same course replaces the
        // earlier entry in the map.
        Future<?> controler = HttpUtils.download(info.getUrl(), info.getStorePath(), new DownloadCallback(info));
        synchronized (downloadControlers) {
            downloadControlers.put(info.getTag(), controler);
        }
    }
}
