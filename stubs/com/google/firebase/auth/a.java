// Stand-in for Firebase Auth's FirebaseUser under its short name (obfuscated name: a), with d() as getUid().
package com.google.firebase.auth;

public class a extends FirebaseUser {
    a(String uid) {
        super(uid);
    }

    /** getUid */
    public String d() {
        return getUid();
    }
}
