/*
 * Keeps three strings in the "last_played" preferences file. Each getter returns an empty string
 * until save has run once, and save writes all three in one commit, so they always change
 * together.
 */
package app.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The channel played last and its category, so that the next start plays it again.
 */
public class LastPlayedStore {
    private final SharedPreferences preferences;

    public LastPlayedStore(Context context) {
        preferences = context.getSharedPreferences("last_played", Context.MODE_PRIVATE);
    }

    public String getCategoryId() {
        return preferences.getString("category_id", "");
    }

    public String getCategoryName() {
        return preferences.getString("category_name", "");
    }

    public String getChannelName() {
        return preferences.getString("channel_name", "");
    }

    /**
     * A null argument removes that key, so its getter afterwards returns an empty string.
     */
    public void save(String categoryId, String categoryName, String channelName) {
        preferences.edit().putString("category_id", categoryId).putString("category_name", categoryName)
                .putString("channel_name", channelName).commit();
    }
}
