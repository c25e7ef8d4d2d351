// Stand-in for Firebase's FirebaseDatabase under its short name (obfuscated name: e): delegates to FirebaseDatabase.
package com.google.firebase.database;

public class e {
    private final FirebaseDatabase db;

    private e(FirebaseDatabase db) {
        this.db = db;
    }

    /** getInstance */
    public static e a() {
        return new e(FirebaseDatabase.getInstance());
    }

    /** getReference */
    public c b() {
        return new c(db.getReference());
    }
}
