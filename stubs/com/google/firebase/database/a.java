// Stand-in for Firebase's DataSnapshot under its short name (obfuscated name: a): delegates to DataSnapshot.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class a {
    private final DataSnapshot snapshot;

    a(DataSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    /** exists */
    public boolean a() {
        return snapshot.a();
    }

    /** child */
    public a a(String relative) {
        return new a(snapshot.child(relative));
    }

    /** getValue */
    public Object b() {
        return snapshot.getValue();
    }

    /** hasChild */
    public boolean b(String relative) {
        return snapshot.hasChild(relative);
    }

    /** getKey */
    public String d() {
        return snapshot.getKey();
    }

    /** getChildren */
    public Iterable<a> e() {
        List<a> children = new ArrayList<>();
        for (DataSnapshot s : snapshot.getChildren()) children.add(new a(s));
        return children;
    }

    @Override
    public String toString() {
        return snapshot.toString();
    }
}
