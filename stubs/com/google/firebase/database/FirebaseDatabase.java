// Stand-in for Firebase's FirebaseDatabase: a small local database holding a JSON tree read from a file, changed in memory.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data file is named by the system property {@code firebase.database.file} (default
 * stubs/firebase/database.json, relative to the working directory). It is read again when it changes
 * on disk; changes made through the app (setValue) stay in memory and are never written back.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final File file;
    private long loadedModified = -1, loadedLength = -1;
    private Object root;
    private String error;
    private final List<Object[]> registrations = new ArrayList<>(); // {Query, ValueEventListener}

    private FirebaseDatabase(File file) {
        this.file = file;
        reloadIfChanged();
    }

    public static synchronized FirebaseDatabase getInstance() {
        File f = new File(System.getProperty("firebase.database.file", "stubs/firebase/database.json")).getAbsoluteFile();
        if (instance == null || !instance.file.equals(f)) {
            instance = new FirebaseDatabase(f);
        } else {
            instance.reloadIfChanged();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    /** Reads the data file if it is new or has changed since it was read. */
    synchronized void reloadIfChanged() {
        if (file.lastModified() == loadedModified && file.length() == loadedLength) return;
        loadedModified = file.lastModified();
        loadedLength = file.length();
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            root = fromJson(JsonParser.parseReader(in));
            error = null;
        } catch (Exception e) {
            root = null;
            error = "Cannot read database file " + file + ": " + e;
        }
    }

    /** Adds a value listener and gives it the current data (on the main thread). */
    void listen(Query query, ValueEventListener listener) {
        Object[] registration = {query, listener};
        synchronized (this) {
            registrations.add(registration);
        }
        deliver(registration);
    }

    /** Removes the listener's registrations at the query's path. */
    synchronized void unlisten(Query query, ValueEventListener listener) {
        registrations.removeIf(r -> r[1] == listener && ((Query) r[0]).path.equals(query.path));
    }

    /** Sets (or, for null, removes) the node at path and tells the listeners whose data it touches. */
    void write(List<String> path, Object value) {
        Object normalized = normalize(value);
        List<Object[]> touched = new ArrayList<>();
        synchronized (this) {
            root = put(root, path, 0, normalized);
            for (Object[] r : registrations) {
                List<String> p = ((Query) r[0]).path;
                if (startsWith(p, path) || startsWith(path, p)) touched.add(r);
            }
        }
        for (Object[] r : touched) deliver(r);
    }

    private void deliver(Object[] registration) {
        Query query = (Query) registration[0];
        ValueEventListener listener = (ValueEventListener) registration[1];
        new Handler(Looper.getMainLooper()).post(() -> {
            DataSnapshot snapshot;
            String failure;
            synchronized (this) {
                if (!registrations.contains(registration)) return;
                failure = error;
                if (failure != null) registrations.remove(registration);
                snapshot = failure == null ? query.snapshot(get(root, query.path)) : null;
            }
            if (failure != null) listener.onCancelled(new DatabaseError(failure));
            else listener.onDataChange(snapshot);
        });
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        if (value == null && !(node instanceof Map)) return node; // nothing there to remove
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new LinkedHashMap<>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map; // Firebase keeps no empty nodes
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    /** JSON to the values Firebase gives: String, Long, Double, Boolean, or a Map of children; no nulls or empty nodes. */
    private static Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        Map<String, Object> map = new LinkedHashMap<>();
        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                Object v = fromJson(e.getValue());
                if (v != null) map.put(e.getKey(), v);
            }
        } else if (json.isJsonArray()) { // stored as children keyed "0", "1", ...
            for (int i = 0; i < json.getAsJsonArray().size(); i++) {
                Object v = fromJson(json.getAsJsonArray().get(i));
                if (v != null) map.put(String.valueOf(i), v);
            }
        } else {
            JsonPrimitive p = json.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isNumber()) return number(p.getAsBigDecimal());
            return p.getAsString();
        }
        return map.isEmpty() ? null : map;
    }

    /** A value given to setValue, in the same forms as read from the file. */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) return number(new BigDecimal(value.toString()));
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = normalize(e.getValue());
                // Non-String keys are turned into strings here. Firebase rejects maps with
                // non-string keys.
                if (v != null) map.put(String.valueOf(e.getKey()), v);
            }
            return map.isEmpty() ? null : map;
        }
        // Firebase also stores Lists and bean-style objects. This stub throws for them.
        throw new IllegalArgumentException("Cannot store " + value.getClass().getName());
    }

    /** Whole numbers as Long, others as Double. */
    private static Object number(BigDecimal n) {
        try {
            return n.longValueExact();
        } catch (ArithmeticException notWhole) {
            return n.doubleValue();
        }
    }
}
