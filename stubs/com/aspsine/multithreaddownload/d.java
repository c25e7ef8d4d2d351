// Stand-in for Multi-Thread Download's DownloadManager under its obfuscated name d: gives the single instance.
package com.aspsine.multithreaddownload;

public final class d {
    private d() {
    }

    public static DownloadManager a() {
        return DownloadManager.getInstance();
    }
}
