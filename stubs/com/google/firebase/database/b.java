// Stand-in for Firebase's DatabaseError under its short name (obfuscated name: b): delegates to DatabaseError.
package com.google.firebase.database;

public class b {
    private final DatabaseError error;

    b(DatabaseError error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return error.toString();
    }
}
