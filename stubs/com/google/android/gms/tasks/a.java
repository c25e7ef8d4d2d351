// Stand-in for Play services' OnCompleteListener under its short name (obfuscated name: a).
package com.google.android.gms.tasks;

public interface a<T> {
    void a(d<T> task);
}
