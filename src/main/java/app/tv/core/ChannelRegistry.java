/*
 * Extends the shared registry only to inherit its static fields, so favouriteNames read through
 * either class is the same Vector. findCategory matches categoryName exactly and returns the first
 * row with that name.
 */
package app.tv.core;

import java.util.Vector;

import app.tv.core.model.LiveCategory;

/**
 * The TV box screen's category rows from CategoryDatabase. The favourite names and the movie and
 * series categories are the shared registry's (app.ChannelRegistry).
 */
public class ChannelRegistry extends app.ChannelRegistry {
    /** The rows shown: Favourite, History, then the visible categories in their stored order. */
    public static Vector<LiveCategory> categories = new Vector<>();

    /** The shown row whose name is the label, or null. */
    public static LiveCategory findCategory(String label) {
        for (LiveCategory category : categories) {
            if (category.categoryName.equals(label)) {
                return category;
            }
        }
        return null;
    }
}
