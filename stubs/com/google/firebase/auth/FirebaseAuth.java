// Stand-in for Firebase Auth's FirebaseAuth: local anonymous sign-in with a generated uid, state listeners told on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.d;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    /** AuthStateListener under its short name. */
    public interface a {
        void a(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private com.google.firebase.auth.a user;
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final Map<a, AuthStateListener> shortNamed = new IdentityHashMap<>();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public static FirebaseAuth a() {
        return getInstance();
    }

    public synchronized FirebaseUser getCurrentUser() {
        return user;
    }

    /** getCurrentUser */
    public synchronized com.google.firebase.auth.a b() {
        return user;
    }

    /** signInAnonymously: keeps the signed-in user if there is one, else makes one with a new uid. */
    public d<Object> c() {
        d<Object> task = new d<>();
        post(() -> {
            com.google.firebase.auth.a signedIn;
            synchronized (this) {
                if (user == null) user = new com.google.firebase.auth.a(UUID.randomUUID().toString().replace("-", ""));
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

    /** addAuthStateListener: the listener hears the current state at once, then every change. */
    public void a(AuthStateListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        tell(listener);
    }

    public void a(a listener) {
        AuthStateListener adapter = listener::a;
        synchronized (this) {
            shortNamed.put(listener, adapter);
        }
        a(adapter);
    }

    /** removeAuthStateListener */
    public synchronized void b(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public synchronized void b(a listener) {
        AuthStateListener adapter = shortNamed.remove(listener);
        if (adapter != null) listeners.remove(adapter);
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
