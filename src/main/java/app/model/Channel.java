/*
 * A plain holder for one live channel. The static byName map is shared across the app and holds
 * one channel per name, so putting a second channel with the same name replaces the first.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One live channel of the playlist, as the channel rows show it.
 */
public class Channel {
    /** The loaded playlist's channels by name. */
    public static Map<String, Channel> byName = new HashMap<>();

    public String name = "";
    public String logoUrl = "";
    /** The stream URL. */
    public String url;
    /** The panel's stream id of an Xtream channel. */
    public String streamId;
    public int number;
    /** "0" when the channel has no catch-up archive. */
    public String timeshift = "0";
    /** Title of the programme on now; empty when the EPG has none. */
    public String epgTitle = "";
    /** How far the current programme has run, in percent. */
    public int progress;
}
