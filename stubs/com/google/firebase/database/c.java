// Stand-in for Firebase's DatabaseReference under its short name (obfuscated name: c): delegates to DatabaseReference.
package com.google.firebase.database;

public class c extends j {

    c(DatabaseReference ref) {
        super(ref);
    }

    /** child */
    public c a(String relative) {
        return new c(((DatabaseReference) query).child(relative));
    }

    /** setValue (null removes the node) */
    public void a(Object value) {
        ((DatabaseReference) query).setValue(value);
    }
}
