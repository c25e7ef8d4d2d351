// Stand-in for Glide's DrawableTypeRequest: a load shown in an ImageView, or turned into a bitmap load with asBitmap().
package com.bumptech.glide;

import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

public class DrawableTypeRequest {
    /** The latest load per view (main thread only), so a recycled view is not overwritten by an older load. */
    private static final Map<ImageView, Object> LATEST = new WeakHashMap<>();

    private final RequestManager manager;
    private final String source;

    DrawableTypeRequest(RequestManager manager, String source) {
        this.manager = manager;
        this.source = source;
    }

    /** Shows the image in the view once loaded; a later load into the same view replaces this one. */
    public void into(ImageView view) {
        Object token = new Object();
        LATEST.put(view, token);
        manager.fetch(source, bitmap -> {
            if (LATEST.get(view) == token) {
                LATEST.remove(view);
                view.setImageBitmap(bitmap);
            }
        });
    }

    /** The same load as a Bitmap. */
    public BitmapTypeRequest asBitmap() {
        return new BitmapTypeRequest(manager, source);
    }
}
