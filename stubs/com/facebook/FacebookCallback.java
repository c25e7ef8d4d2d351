// Stand-in for the Facebook SDK's FacebookCallback (Facebook is not rebuilt): the outcome of a share.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
