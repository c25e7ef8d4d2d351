// Stand-in for Glide's GlideAnimation: the stand-in never animates, so it has no members.
package com.bumptech.glide.request.animation;

public interface GlideAnimation<R> {
}
