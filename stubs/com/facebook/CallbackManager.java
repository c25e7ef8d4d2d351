// Stand-in for the Facebook SDK's CallbackManager (Facebook is not rebuilt): a token that ShareDialog registers with.
package com.facebook;

public interface CallbackManager {
    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
