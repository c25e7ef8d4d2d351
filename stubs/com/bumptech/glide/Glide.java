// Stand-in for Glide's Glide (obfuscated name: g): the entry point that gives a RequestManager for a context.
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    Glide() {
    }

    /** Requests for this context (an Activity context drops results once the activity is gone). */
    public static RequestManager b(Context context) {
        return new RequestManager(context);
    }
}
