/*
 * A plain holder of display strings. Only title starts non-null; the other fields stay null until
 * set.
 */
package app.model;

/**
 * One episode of a series season, as the episode rows show it.
 */
public class Episode {
    public String title = "";
    public String airDate;
    public String length;
    public String plot;
    public String posterUrl;
    /** Rating out of 10 as the panel sends it, e.g. "7.4", "N/A" or "". */
    public String rating;
}
