// Stand-in for Glide's GlideAnimation (obfuscated name: c): the stand-in never animates, so it has no members.
package com.bumptech.glide.request.animation;

public interface c<R> {
}
