/*
 * A category and its channel Vector. byId searches the shared ChannelRegistry.liveCategories, so
 * it only finds categories that registry currently holds.
 */
package app.model;

import java.util.Vector;

import app.ChannelRegistry;

/**
 * A live category of the playlist and its channels.
 */
public class ChannelCategory {
    public String name = "";
    public Vector<Channel> channels = new Vector<>();
    /** The panel's category id of an Xtream category. */
    public String id;

    /** The loaded category with that id, or null. */
    public static ChannelCategory byId(String id) {
        for (ChannelCategory category : ChannelRegistry.liveCategories) {
            // A category without an id never matches; the id argument itself must not be null.
            if (id.equals(category.id)) {
                return category;
            }
        }
        return null;
    }
}
