// Stand-in for Multi-Thread Download's CallBack: the stages of one download, all reported on the main thread.
package com.aspsine.multithreaddownload;

public interface CallBack {
    /** The request was accepted and queued. */
    void onStarted();

    void onConnecting();

    /** length is -1 when the server does not say it. */
    void onConnected(long length, boolean rangesSupported);

    /** percent is 0 while the length is unknown. */
    void onProgress(long finished, long length, int percent);

    /** The file is complete in folder/name. */
    void onCompleted();

    /** The partial file is kept. */
    void onDownloadPaused();

    /** The partial file is deleted. */
    void onDownloadCanceled();

    void onFailed(DownloadException e);
}
