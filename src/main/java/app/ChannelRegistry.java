/*
 * Holds the loaded live playlist as static state that any screen reads and replaces in place.
 * getCategoryList always puts the two fixed labels first, so position 0 is Favourites, 1 is
 * Recents, and position n + 2 is element n of liveCategories. get looks a category up by exact
 * name.
 */
package app;

import java.util.List;
import java.util.Vector;

import app.model.Channel;
import app.model.ChannelCategory;
import app.model.SeriesItem;
import app.model.VodMovie;

/**
 * The live playlist the app has loaded: its categories and the names of the favourite channels.
 */
public class ChannelRegistry {
    /** The playlist's categories in playlist order; the fixed Favourites and Recents rows are not in it. */
    public static List<ChannelCategory> liveCategories = new Vector<>();
    /** Every channel of every category. */
    public static Vector<Channel> allChannels = new Vector<>();
    /** The panel's movie and series categories, as the movie and series screens list them. */
    public static Vector<VodMovie> movieCategories = new Vector<>();
    public static Vector<SeriesItem> seriesCategories = new Vector<>();
    /** Names of the channels marked favourite in the channel rows. */
    public static Vector<String> favouriteNames = new Vector<>();

    /** Labels of the two fixed rows above the categories. */
    public static String favouritesLabel = "Favourites";
    public static String recentsLabel = "Recents";

    /** The rows of the category list: the two fixed rows, then the category names. */
    public static Vector<String> getCategoryList() {
        Vector<String> rows = new Vector<>();
        rows.add(favouritesLabel);
        rows.add(recentsLabel);
        for (ChannelCategory category : liveCategories) {
            rows.add(category.name);
        }
        return rows;
    }

    /** The category of that name, or null. */
    public static ChannelCategory get(String name) {
        // The scan follows playlist order, so with duplicate names the first match wins. A fixed
        // label such as Favourites finds nothing unless the playlist has a category of that name.
        for (ChannelCategory category : liveCategories) {
            if (category.name.equals(name)) {
                return category;
            }
        }
        return null;
    }
}
