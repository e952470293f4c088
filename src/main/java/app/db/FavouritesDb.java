/*
 * A KeyStore bound to the "favourites" preferences file, so add skips a duplicate key.
 */
package app.db;

import android.content.Context;

/**
 * The stored favourite channels, as keys in the order they were added.
 */
public class FavouritesDb extends KeyStore {
    public FavouritesDb(Context context) {
        super(context, "favourites");
    }
}
