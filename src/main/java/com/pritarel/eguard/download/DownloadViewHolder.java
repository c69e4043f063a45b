/*
 * Abstract receiver for one download's events. A subclass implements the six callbacks, which
 * DownloadManager forwards in the order xUtils reports them: waiting and started, repeated
 * loading, then one of success, error or cancelled.
 */
package com.pritarel.eguard.download;

import android.view.View;

import org.xutils.common.Callback;

import java.io.File;

/**
 * Receives the progress of one download started by DownloadManager. The view and the download
 * info are kept for the subclass; either may be null.
 */
public abstract class DownloadViewHolder {

    protected View view;
    protected Object downloadInfo;

    public DownloadViewHolder(View view, Object downloadInfo) {
        this.view = view;
        this.downloadInfo = downloadInfo;
    }

    public abstract void onWaiting();

    public abstract void onStarted();

    public abstract void onLoading(long total, long current);

    public abstract void onSuccess(File result);

    public abstract void onError(Throwable ex, boolean isOnCallback);

    public abstract void onCancelled(Callback.CancelledException cex);
}
