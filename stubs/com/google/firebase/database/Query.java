// Stand-in for Firebase's Query: a path in the local database with optional orderByChild, equalTo and limitToLast.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;   // child path to order by; null orders by key
    private final boolean filtered; // equalTo was given
    private final String equal;
    private final int last;         // limitToLast; 0 for no limit

    Query(FirebaseDatabase db, List<String> path, String orderBy, boolean filtered, String equal, int last) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equal = equal;
        this.last = last;
    }

    /**
     * A second orderBy call replaces the first here. Firebase throws IllegalArgumentException.
     */
    public Query orderByChild(String child) {
        return new Query(db, path, child, filtered, equal, last);
    }

    /** Children whose ordering value (the orderByChild child, else the key) is this string. */
    public Query equalTo(String value) {
        // A second equalTo replaces the first here. Firebase throws IllegalArgumentException.
        return new Query(db, path, orderBy, true, value, last);
    }

    /** The last n children in the query's order. */
    public Query limitToLast(int n) {
        if (n <= 0) throw new IllegalArgumentException("limit must be positive");
        return new Query(db, path, orderBy, filtered, equal, n);
    }

    /** The local data is the file itself; keeping it synced means reading the file again if it changed. */
    public void keepSynced(boolean keep) {
        if (keep) db.reloadIfChanged();
    }

    /** Called now and whenever the data here changes, on the main thread. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener);
        return listener;
    }

    /** addValueEventListener, under the short name that the short-named query j calls. */
    public ValueEventListener a(ValueEventListener listener) {
        return addValueEventListener(listener);
    }

    /** Stops telling this listener about the data here. */
    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    /** The snapshot this query gives for node (the data at path): the node, or the node holding the matching children. */
    @SuppressWarnings("unchecked")
    DataSnapshot snapshot(Object node) {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        if (orderBy == null && !filtered && last == 0) return new DataSnapshot(key, DataSnapshot.sorted(node));
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        if (node instanceof Map) children.addAll(((Map<String, Object>) node).entrySet());
        Comparator<Map.Entry<String, Object>> byKey = (x, y) -> DataSnapshot.compareKeys(x.getKey(), y.getKey());
        children.sort(orderBy == null ? byKey
                : Comparator.<Map.Entry<String, Object>>comparingInt(e -> rank(orderValue(e)))
                        .thenComparing((x, y) -> compareSameRank(orderValue(x), orderValue(y)))
                        .thenComparing(byKey));
        if (filtered) {
            children.removeIf(e -> {
                // Without orderByChild this matches keys. Firebase filters on priority instead.
                Object v = orderBy == null ? e.getKey() : orderValue(e);
                return equal == null ? v != null : !equal.equals(v);
            });
        }
        if (last > 0 && children.size() > last) children = children.subList(children.size() - last, children.size());
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) result.put(e.getKey(), DataSnapshot.sorted(e.getValue()));
        return new DataSnapshot(key, result.isEmpty() ? null : java.util.Collections.unmodifiableMap(result));
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        List<String> p = new ArrayList<>();
        DatabaseReference.split(orderBy, p);
        return FirebaseDatabase.get(child.getValue(), p);
    }

    /** Firebase's order of child values: missing, false, true, numbers, strings, objects. */
    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    private static int compareSameRank(Object x, Object y) {
        if (x instanceof Number) return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        if (x instanceof String) return ((String) x).compareTo((String) y);
        return 0;
    }
}
