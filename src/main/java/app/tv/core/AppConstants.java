/*
 * Plain static fields with no setters or checks, so every screen sees whatever was written last. A
 * value not written for the current playlist keeps the previous playlist's. Only serverTimeZone
 * has a default, so EPG times are read as UTC until it is set, while the other fields start null.
 */
package app.tv.core;

/**
 * The active playlist's settings, set by HomeActivity before a live screen opens. The username and
 * password are null for an M3U playlist.
 */
public class AppConstants {
    /** Xtream panel base: scheme, host and port, e.g. http://host:8080. */
    public static String serverUrl;
    /** Player API path appended to serverUrl, e.g. /player_api.php. */
    public static String apiPath;
    /** API path for the series requests. */
    public static String seriesApiPath;
    /** Live stream prefix: streamBaseUrl/username/password/streamId. */
    public static String streamBaseUrl;
    public static String username;
    public static String password;
    /** Id of the active playlist, the namespace of every stored category and exclusion key. */
    public static String playlistPrefix;
    /** Prefix of the favourite and recent channel keys: the prefix followed by the channel name. */
    public static String channelPrefix;
    /** The panel's time zone id, in which the EPG times are given. */
    public static String serverTimeZone = "UTC";
    /** PIN that unlocks the adult categories. */
    public static String parentalPin;
}
