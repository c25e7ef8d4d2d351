// Stand-in for Multi-Thread Download's CallBack (obfuscated name: a): the stages of one download, all reported on the main thread.
package com.aspsine.multithreaddownload;

public interface CallBack {
    /** The request was accepted and queued. */
    void a();

    /** Connecting to the server. */
    void b();

    /** Connected; length is -1 when the server does not say it. */
    void a(long length, boolean rangesSupported);

    /** Progress; percent is 0 while the length is unknown. */
    void a(long finished, long length, int percent);

    /** Completed: the file is complete in folder/name. */
    void c();

    /** Paused (the partial file is kept). */
    void d();

    /** Cancelled (the partial file is deleted). */
    void e();

    /** Failed. */
    void a(DownloadException e);
}
