package app;

import java.util.List;
import java.util.Vector;

import app.model.ChannelCategory;

/**
 * The live playlist the app has loaded: its categories and the names of the favourite channels.
 */
public class ChannelRegistry {
    /** The playlist's categories in playlist order; the fixed Favourites and Recents rows are not in it. */
    public static List<ChannelCategory> liveCategories = new Vector<>();
    /** Names of the channels marked favourite in the channel rows. */
    public static Vector<String> favouriteNames = new Vector<>();

    /** The category of that name, or null. */
    public static ChannelCategory get(String name) {
        for (ChannelCategory category : liveCategories) {
            if (category.name.equals(name)) {
                return category;
            }
        }
        return null;
    }
}
