/*
 * One class serves both roles. fromJson builds a category, taking name from category_name and
 * leaving streamId null, while MovieInfoParser.parse builds a movie. A missing JSON field becomes
 * an empty string through optString.
 */
package app.model;

import org.json.JSONObject;

import java.util.Vector;

/**
 * A movie, or a movie category of the panel (get_vod_categories).
 */
public class VodMovie {
    /** The movies the panel lists (get_vod_streams); empty until they are fetched. */
    public static Vector<VodMovie> allMovies = new Vector<>();

    public String categoryId;
    public String name;
    public String streamId;

    /** A movie category. */
    public static VodMovie fromJson(JSONObject category) {
        VodMovie movie = new VodMovie();
        movie.categoryId = category.optString("category_id");
        movie.name = category.optString("category_name");
        return movie;
    }
}
