/*
 * One class serves both roles. fromJson builds a category, taking name from category_name and
 * leaving seriesId null, while SeriesDetail.parse builds a series. A missing JSON field becomes an
 * empty string through optString.
 */
package app.model;

import org.json.JSONObject;

import java.util.Vector;

/**
 * A series, or a series category of the panel (get_series_categories).
 */
public class SeriesItem {
    /** The series the panel lists (get_series); empty until they are fetched. */
    public static Vector<SeriesItem> allSeries = new Vector<>();

    public String categoryId;
    public String name;
    public String seriesId;

    /** A series category. */
    public static SeriesItem fromJson(JSONObject category) {
        SeriesItem series = new SeriesItem();
        series.categoryId = category.optString("category_id");
        series.name = category.optString("category_name");
        return series;
    }
}
