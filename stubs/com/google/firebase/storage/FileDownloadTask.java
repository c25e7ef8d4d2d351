// Stand-in for Firebase's FileDownloadTask: copies a stored object to a local file on a background thread.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {

    /** The state of a finished download. */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }

    FileDownloadTask() {
    }

    void start(File source, File destination, String name) {
        Thread worker = new Thread(() -> {
            try {
                // A missing object fails with FileNotFoundException here. Firebase gives
                // StorageException.
                if (!source.isFile()) throw new FileNotFoundException("Object does not exist at location: " + name);
                Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                setResult(new TaskSnapshot());
            } catch (IOException | RuntimeException e) {
                setException(e);
            }
        }, "storage-download");
        worker.setDaemon(true);
        worker.start();
    }
}
