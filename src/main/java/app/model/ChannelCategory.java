package app.model;

import java.util.Vector;

/**
 * A live category of the playlist and its channels.
 */
public class ChannelCategory {
    public String name = "";
    public Vector<Channel> channels = new Vector<>();
}
