/*
 * Every call appends a new SeriesItem to the shared allSeries list, so parsing a response again
 * without clearing that list first duplicates its series.
 */
package app.model;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * Reads a series of the panel's get_series into SeriesItem.allSeries.
 */
public class SeriesDetail {
    public static SeriesItem parse(JSONObject stream, Calendar calendar) {
        SeriesItem series = new SeriesItem();
        series.categoryId = stream.optString("category_id");
        series.name = stream.optString("name");
        series.seriesId = stream.optString("series_id");
        SeriesItem.allSeries.add(series);
        return series;
    }
}
