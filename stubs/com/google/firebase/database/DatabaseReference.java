// Stand-in for Firebase's DatabaseReference: a location in the local database.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, false, null, 0);
    }

    /** The location at a relative path ("a" or "a/b"). */
    public DatabaseReference child(String relative) {
        List<String> p = new ArrayList<>(path);
        split(relative, p);
        return new DatabaseReference(db, p);
    }

    /** Writes value here in memory (null removes the node) and tells the listeners concerned. */
    public void setValue(Object value) {
        db.write(path, value);
    }

    static void split(String relative, List<String> into) {
        for (String s : relative.split("/")) {
            if (!s.isEmpty()) into.add(s);
        }
    }
}
