/*
 * A plain holder; the times stay as strings and are not parsed here.
 */
package app.model;

/**
 * One programme of a channel's guide. Times are "yyyy-MM-dd HH:mm" strings.
 */
public class EpgListing {
    public String title = "";
    public String startTime = "";
    public String endTime = "";
}
