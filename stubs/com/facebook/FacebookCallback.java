// Stand-in for the Facebook SDK's FacebookCallback (Facebook is not rebuilt): the outcome of a share.
package com.facebook;

public interface FacebookCallback<T> {
    /** Success. */
    void a(T result);

    /** Cancelled. */
    void a();

    /** Error. */
    void a(FacebookException error);
}
