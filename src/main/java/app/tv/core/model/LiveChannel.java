/*
 * A mutable record of one stored live channel. The text fields start empty rather than null,
 * except streamId, which starts null. setProgramName is a plain setter for programName.
 */
package app.tv.core.model;

/**
 * A live channel as ChannelDatabase stores it under a category, favourite or history key.
 */
public class LiveChannel {
    public String name = "";
    public String num = "";
    public String streamId;
    /** Logo URL; empty when the panel gives none. */
    public String streamIcon = "";
    /** Place in the stored order of its key; lists load sorted by it. */
    public int sortIndex;
    /** Title of the programme on now, once the short EPG has been read. */
    public String programName = "";

    public void setProgramName(String programName) {
        this.programName = programName;
    }
}
