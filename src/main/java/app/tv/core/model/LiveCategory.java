/*
 * A plain holder for one stored category row: its id, display name and sort position. The
 * two-argument constructor leaves sortIndex at zero.
 */
package app.tv.core.model;

/**
 * A row of the TV box category list, as CategoryDatabase stores it: a panel category, or the fixed
 * "Favourite" and "History" rows, whose id is their name.
 */
public class LiveCategory {
    public String categoryId;
    public String categoryName;
    /** Place in the stored order; rows load sorted by it. */
    public int sortIndex;

    public LiveCategory() {
    }

    public LiveCategory(String categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }
}
