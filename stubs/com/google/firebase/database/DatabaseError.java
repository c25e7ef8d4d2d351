// Stand-in for Firebase's DatabaseError: why a listener was cancelled (here, an unreadable data file).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
