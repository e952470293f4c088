/*
 * A plain holder of a season's number and episode count, both zero by default.
 */
package app.model;

/**
 * One season of a series.
 */
public class Season {
    public int number;
    public int episodeCount;
}
