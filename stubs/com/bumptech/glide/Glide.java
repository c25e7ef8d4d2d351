// Stand-in for Glide's Glide: the entry point that gives a RequestManager for a context.
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    private Glide() {
    }

    /** Requests for this context (an Activity context drops results once the activity is gone). */
    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
