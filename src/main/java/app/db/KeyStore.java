/*
 * Stores the whole list as one JSON array string under the "keys" entry; every change reads that
 * array, edits it in memory and writes it back. A missing entry reads as an empty list. Text that
 * will not parse is printed and yields only the keys read before the failure.
 */
package app.db;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Vector;

/**
 * A list of keys in the order they were added, kept in a SharedPreferences file of its own, so
 * every instance over the same name sees the same keys.
 */
public class KeyStore {
    private final SharedPreferences preferences;

    public KeyStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public Vector<String> getAll() {
        Vector<String> keys = new Vector<>();
        try {
            JSONArray stored = new JSONArray(preferences.getString("keys", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                keys.add(stored.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return keys;
    }

    /** Adds the key at the end; a key already stored keeps its place. */
    public void add(String key) {
        // Membership uses String.equals, so keys that differ only in case are both kept.
        Vector<String> keys = getAll();
        if (!keys.contains(key)) {
            keys.add(key);
            save(keys);
        }
    }

    public void remove(String key) {
        Vector<String> keys = getAll();
        if (keys.remove(key)) {
            save(keys);
        }
    }

    public void clear() {
        save(new Vector<String>());
    }

    private void save(Vector<String> keys) {
        // commit writes synchronously, so the calling thread waits until the file is written.
        preferences.edit().putString("keys", new JSONArray(keys).toString()).commit();
    }
}
