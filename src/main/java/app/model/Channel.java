package app.model;

/**
 * One live channel of the playlist, as the channel rows show it.
 */
public class Channel {
    public String name = "";
    public String logoUrl = "";
    public int number;
    /** "0" when the channel has no catch-up archive. */
    public String timeshift = "0";
    /** Title of the programme on now; empty when the EPG has none. */
    public String epgTitle = "";
    /** How far the current programme has run, in percent. */
    public int progress;
}
