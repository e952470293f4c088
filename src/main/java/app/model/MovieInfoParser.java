/*
 * Every call appends a new VodMovie to the shared allMovies list, so parsing the same response
 * twice lists each movie twice unless the list is cleared first.
 */
package app.model;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * Reads a movie of the panel's get_vod_streams into VodMovie.allMovies.
 */
public class MovieInfoParser {
    public static VodMovie parse(JSONObject stream, Calendar calendar) {
        VodMovie movie = new VodMovie();
        movie.categoryId = stream.optString("category_id");
        movie.name = stream.optString("name");
        movie.streamId = stream.optString("stream_id");
        VodMovie.allMovies.add(movie);
        return movie;
    }
}
