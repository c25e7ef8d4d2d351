// Stand-in for Firebase's ValueEventListener under its short name (obfuscated name: l).
package com.google.firebase.database;

public interface l {
    /** onDataChange */
    void a(a snapshot);

    /** onCancelled */
    void a(b error);
}
