// Stand-in for Firebase Auth's FirebaseAuth: local anonymous sign-in with a generated uid, state listeners told on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser user;
    private final List<AuthStateListener> listeners = new ArrayList<>();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return user;
    }

    /** Keeps the signed-in user if there is one, else makes one with a new uid. */
    public Task<Object> signInAnonymously() {
        Task<Object> task = new Task<>();
        post(() -> {
            FirebaseUser signedIn;
            synchronized (this) {
                // The user lives only in memory, so a new process gets a new uid, unlike Firebase,
                // which persists it.
                if (user == null) user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
                signedIn = user;
            }
            task.setResult(signedIn);
            List<AuthStateListener> all;
            synchronized (this) {
                all = new ArrayList<>(listeners);
            }
            for (AuthStateListener l : all) tell(l);
        });
        return task;
    }

    /** The listener hears the current state at once, then every change. */
    public void addAuthStateListener(AuthStateListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        tell(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void tell(AuthStateListener listener) {
        post(() -> {
            synchronized (this) {
                if (!listeners.contains(listener)) return;
            }
            listener.onAuthStateChanged(this);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
