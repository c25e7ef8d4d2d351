// Stand-in for Glide's SimpleTarget (obfuscated name: g): receives a loaded resource.
package com.bumptech.glide.request.target;

import com.bumptech.glide.request.animation.c;

public abstract class g<Z> {
    /** Called on the main thread with the loaded resource. */
    public abstract void a(Z resource, c<? super Z> animation);
}
