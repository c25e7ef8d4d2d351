// Stand-in for Multi-Thread Download's DownloadConfiguration: how many downloads run at once.
package com.aspsine.multithreaddownload;

public class DownloadConfiguration {
    int threadNum = 1;
    int maxTasks = 3;

    /** Threads per download. The stand-in fetches each download over one connection, so this is only kept. */
    public void a(int threadNum) {
        this.threadNum = Math.max(1, threadNum);
    }

    /** How many downloads run at the same time; more wait in a queue. */
    public void b(int maxTasks) {
        this.maxTasks = Math.max(1, maxTasks);
    }
}
