// Stand-in for the Facebook SDK's Sharer (Facebook is not rebuilt): names the result type of a share.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private Result() {
        }
    }
}
