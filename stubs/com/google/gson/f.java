// Stand-in for Gson under its obfuscated name f: hands on to the real Gson (final, so wrapped).
package com.google.gson;

public class f {
    private final Gson gson = new Gson();

    /** Serializes the object to JSON. */
    public String b(Object object) {
        return gson.toJson(object);
    }
}
