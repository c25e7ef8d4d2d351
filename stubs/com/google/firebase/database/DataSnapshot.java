// Stand-in for Firebase's DataSnapshot: an unchanging copy of the data at one location.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value; // String, Long, Double, Boolean, ordered unmodifiable Map, or null

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** exists, under the short name that the short-named snapshot a calls. */
    public boolean a() {
        return exists();
    }

    /**
     * Path segments are not checked here. Firebase throws DatabaseException for paths containing .
     * # $ [ or ].
     */
    public DataSnapshot child(String relative) {
        List<String> p = new ArrayList<>();
        DatabaseReference.split(relative, p);
        return new DataSnapshot(p.isEmpty() ? key : p.get(p.size() - 1), FirebaseDatabase.get(value, p));
    }

    public boolean hasChild(String relative) {
        return child(relative).exists();
    }

    public Object getValue() {
        return value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }

    /** A copy of a stored value with every level's children in key order, unmodifiable. */
    static Object sorted(Object v) {
        if (!(v instanceof Map)) return v;
        List<Map.Entry<?, ?>> entries = new ArrayList<>(((Map<?, ?>) v).entrySet());
        entries.sort((x, y) -> compareKeys((String) x.getKey(), (String) y.getKey()));
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : entries) copy.put((String) e.getKey(), sorted(e.getValue()));
        return Collections.unmodifiableMap(copy);
    }

    /** Firebase's key order: keys that are 32-bit integers first, numerically, then the rest as strings. */
    static int compareKeys(String x, String y) {
        Integer ix = asInt(x), iy = asInt(y);
        if (ix != null && iy != null) return ix.compareTo(iy);
        if (ix != null) return -1;
        if (iy != null) return 1;
        return x.compareTo(y);
    }

    private static Integer asInt(String k) {
        if (!k.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        try {
            return Integer.parseInt(k);
        } catch (NumberFormatException tooBig) {
            return null;
        }
    }
}
