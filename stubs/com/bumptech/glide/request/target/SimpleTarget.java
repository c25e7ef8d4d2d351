// Stand-in for Glide's SimpleTarget: receives a loaded resource.
package com.bumptech.glide.request.target;

import com.bumptech.glide.request.animation.GlideAnimation;

public abstract class SimpleTarget<Z> {
    /** Called on the main thread with the loaded resource. */
    public abstract void onResourceReady(Z resource, GlideAnimation<? super Z> animation);
}
