// Stand-in for Play services' Task under its short name (obfuscated name: d): Task plus the short-named listener form.
package com.google.android.gms.tasks;

import android.app.Activity;

public class d<T> extends Task<T> {
    /** addOnCompleteListener(Activity, listener) with the short-named listener. */
    public d<T> a(Activity activity, a<T> listener) {
        whenDone(activity, () -> listener.a(this));
        return this;
    }
}
