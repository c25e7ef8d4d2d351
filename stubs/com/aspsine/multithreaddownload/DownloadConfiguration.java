// Stand-in for Multi-Thread Download's DownloadConfiguration: how many downloads run at once.
package com.aspsine.multithreaddownload;

public class DownloadConfiguration {
    int maxThreadNum = 3;
    int threadNum = 1;

    /** Threads shared by all downloads. */
    public void setMaxThreadNum(int maxThreadNum) {
        this.maxThreadNum = Math.max(1, maxThreadNum);
    }

    /** Threads each download takes; the stand-in fetches over one connection but keeps the share. */
    public void setThreadNum(int threadNum) {
        this.threadNum = Math.max(1, threadNum);
    }

    /** How many downloads fit in the shared threads at once, at least one; more wait in a queue. */
    int downloadsAtOnce() {
        return Math.max(1, maxThreadNum / threadNum);
    }
}
