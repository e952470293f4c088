/*
 * Each table name maps to a KeyStore over the preferences file of that name, so readKeys returns
 * exactly the keys that a KeyStore opened with that name holds.
 */
package app.db;

import android.content.Context;

import java.util.Vector;

/**
 * Named tables of stored keys, such as the hidden categories ("catptable", "movieptable",
 * "seriesptable"), each key a playlist prefix followed by a category name or id.
 */
public class LocalDb {
    private final Context context;

    public LocalDb(Context context) {
        this.context = context;
    }

    public Vector<String> readKeys(String table) {
        return new KeyStore(context, table).getAll();
    }
}
