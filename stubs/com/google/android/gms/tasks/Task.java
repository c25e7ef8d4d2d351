// Stand-in for Play services' Task: a result that completes once and calls its listeners on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    /** Completes the task with a result (from any thread); used by the stand-ins that run the work. */
    public void setResult(T value) {
        finish(value, null);
    }

    /** Completes the task with a failure (from any thread). */
    public void setException(Exception e) {
        finish(null, e);
    }

    /** The listener is not called once the activity is destroyed. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        whenDone(activity, () -> listener.onComplete(this));
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        whenDone(null, () -> {
            if (isSuccessful()) listener.onSuccess(result);
        });
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        whenDone(null, () -> {
            Exception e = getException();
            if (e != null) listener.onFailure(e);
        });
        return this;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /** Runs r on the main thread once the task is complete (at once if it already is). */
    void whenDone(Activity activity, Runnable r) {
        Runnable run = activity == null ? r : () -> {
            // Only a destroyed activity skips the listener, unlike Play services, which drops it
            // once the activity stops.
            if (!activity.isDestroyed()) r.run();
        };
        synchronized (this) {
            if (!complete) {
                waiting.add(run);
                return;
            }
        }
        post(run);
    }

    private void finish(T value, Exception e) {
        List<Runnable> run;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            result = value;
            exception = e;
            run = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable r : run) post(r);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
