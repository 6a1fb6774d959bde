/*
 * Every value is written as its Gson JSON string under a key in the private radio_storage file,
 * and get parses it back with the class the caller names, so the writing and reading sides must
 * agree on the type.
 */
package com.lorlara.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Key-value storage that keeps each value as Gson JSON in one preferences file.
 */
public class PrefStorage {

    private final SharedPreferences preferences;
    private final Gson gson;

    public PrefStorage(Context context, Gson gson) {
        this.preferences = context.getSharedPreferences("radio_storage", Context.MODE_PRIVATE);
        this.gson = gson;
    }

    /**
     * Returns defaultValue when nothing is stored under the key.
     */
    public <T> T get(String key, Class<T> type, T defaultValue) {
        String json = preferences.getString(key, null);
        return json == null ? defaultValue : gson.fromJson(json, type);
    }

    public void put(String key, Object value) {
        // apply writes to disk later, but a get right after already sees the new value.
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
