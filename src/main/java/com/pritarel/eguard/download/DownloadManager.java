/*
 * Wraps xUtils' http GET for file downloads behind one shared instance. startDownload builds the
 * request parameters and forwards each progress callback from xUtils to the caller's
 * DownloadViewHolder. The manager keeps no record of running downloads, so each call is
 * independent of the others.
 */
package com.pritarel.eguard.download;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * Downloads a file with x.http() to a given path and reports each step to a DownloadViewHolder on
 * the main thread.
 */
public class DownloadManager {

    private static DownloadManager instance;

    private DownloadManager() {
    }

    /**
     * synchronized, so two threads calling at the same moment cannot create two instances.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Starts a GET of url saved to savePath. The label is not used. Nothing is kept in a
     * database, so DbException is never thrown here; callers are prepared for it.
     */
    public void startDownload(String url, String label, String savePath, boolean autoResume, boolean autoRename,
                              final DownloadViewHolder viewHolder) throws DbException {
        RequestParams params = new RequestParams(url);
        // Both flags go straight to xUtils, which decides how to resume a partial file or rename
        // the saved one.
        params.setAutoResume(autoResume);
        params.setAutoRename(autoRename);
        params.setSaveFilePath(savePath);
        // The Cancelable returned by get is not kept, so a download started here is not cancelled
        // from this class.
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                viewHolder.onWaiting();
            }

            @Override
            public void onStarted() {
                viewHolder.onStarted();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // isDownloading is dropped. The holder gets the total and done byte counts, for
                // example 1048576 and 262144 for a quarter of a 1 MiB file.
                viewHolder.onLoading(total, current);
            }

            @Override
            public void onSuccess(File result) {
                viewHolder.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                viewHolder.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                viewHolder.onCancelled(cex);
            }

            // onFinished follows success, error and cancel alike. The holder hears nothing more at
            // this point, so any cleanup belongs in its other callbacks.
            @Override
            public void onFinished() {
            }
        });
    }
}
