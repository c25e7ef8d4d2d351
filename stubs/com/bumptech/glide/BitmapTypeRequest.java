// Stand-in for Glide's BitmapTypeRequest: a load handed to a target as a Bitmap.
package com.bumptech.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;

public class BitmapTypeRequest {
    private final RequestManager manager;
    private final String source;

    BitmapTypeRequest(RequestManager manager, String source) {
        this.manager = manager;
        this.source = source;
    }

    /** Hands the bitmap to the target on the main thread (with no animation: null). */
    public void into(SimpleTarget<Bitmap> target) {
        manager.fetch(source, bitmap -> target.onResourceReady(bitmap, null));
    }
}
