// Stand-in for Firebase's FirebaseStorage: gs:// references into a local folder.
package com.google.firebase.storage;

import java.util.ArrayList;
import java.util.List;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** For gs://bucket/path (the bucket name is not used). */
    public StorageReference getReferenceFromUrl(String url) {
        // Firebase also accepts https URLs. This stub rejects them.
        if (url == null || !url.startsWith("gs://")) throw new IllegalArgumentException("Not a gs:// URL: " + url);
        String rest = url.substring("gs://".length());
        int slash = rest.indexOf('/');
        if (slash <= 0) return new StorageReference(new ArrayList<>());
        List<String> path = new ArrayList<>();
        StorageReference.split(rest.substring(slash + 1), path);
        return new StorageReference(path);
    }
}
