// Stand-in for Firebase's StorageReference: an object in the local storage folder.
package com.google.firebase.storage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Objects are files under the folder named by the system property {@code firebase.storage.dir}
 * (default stubs/firebase/storage, relative to the working directory): gs://bucket/a/b.xml is a/b.xml there.
 */
public class StorageReference {
    private final List<String> path;

    StorageReference(List<String> path) {
        this.path = path;
    }

    public StorageReference child(String relative) {
        List<String> p = new ArrayList<>(path);
        split(relative, p);
        return new StorageReference(p);
    }

    /** Copies this object to destination on a background thread. */
    public FileDownloadTask getFile(File destination) {
        File dir = new File(System.getProperty("firebase.storage.dir", "stubs/firebase/storage"));
        FileDownloadTask task = new FileDownloadTask();
        task.start(new File(dir, String.join(File.separator, path)), destination, toString());
        return task;
    }

    @Override
    public String toString() {
        // Firebase shows the real bucket name here. This stub always shows a fixed placeholder.
        return "gs://<bucket>/" + String.join("/", path);
    }

    static void split(String relative, List<String> into) {
        for (String s : relative.split("/")) {
            if (s.equals("..")) throw new IllegalArgumentException("Invalid path: " + relative);
            if (!s.isEmpty() && !s.equals(".")) into.add(s);
        }
    }
}
