package app.model;

/**
 * One programme of a channel's short EPG, with its start and end as device-local "HH:mm".
 */
public class EpgEntry {
    public String title;
    public String description;
    public String start;
    public String end;
}
