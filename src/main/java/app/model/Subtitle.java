/*
 * A plain holder of a track id, zero by default, and its display name.
 */
package app.model;

/**
 * A subtitle track offered for a movie or an episode.
 */
public class Subtitle {
    public int id;
    public String name = "";
}
