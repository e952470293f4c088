/*
 * A KeyStore bound to the "recents" preferences file; because add skips existing keys, a replayed
 * channel keeps its first place.
 */
package app.db;

import android.content.Context;

/**
 * The recently played channels, as keys in the order they were first played.
 */
public class RecentsDb extends KeyStore {
    public RecentsDb(Context context) {
        super(context, "recents");
    }
}
