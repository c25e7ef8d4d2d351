/*
 * Copies Constants.selectedPaths when started, so changes to that list during a run don't affect
 * it. It then sums file sizes on a plain thread and stops itself with its own start id.
 */
package com.drarito.kodi;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Measures each folder of Constants.selectedPaths under external storage and stores its size in
 * megabytes, as a string, in Constants.settingsMap under that path.
 */
public class PackageSizeService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final ArrayList<String> paths = new ArrayList<>(Constants.selectedPaths);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    long bytes = sizeOf(new File(Environment.getExternalStorageDirectory(), path));
                    // The size is stored in whole megabytes, rounded down, so 3,500,000 bytes
                    // gives 3. A missing path counts as 0, because File.length() is 0 for a file
                    // that doesn't exist.
                    Constants.settingsMap.put(path, String.valueOf(bytes / (1024 * 1024)));
                }
                // stopSelf(startId) stops the service only if no newer start has arrived since, so
                // a later start keeps it alive.
                stopSelf(startId);
            }
        }).start();
        // The service is not restarted if the process is killed in the middle of a run.
        return START_NOT_STICKY;
    }

    static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            // A plain file or an unlistable path contributes its own length.
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
