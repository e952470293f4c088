/*
 * Turns short-EPG JSON listings into EpgEntry values in one of two ways. fromJson parses start and
 * end as wall-clock text in the server's zone and converts it to the device's zone, while
 * fromJsonLegacy reads second-based timestamps. Both go through texts first for the base64 title
 * and description, then fill the two time strings.
 */
package app.model;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

/**
 * One programme of a channel's short EPG (an epg_listings item of the panel's get_short_epg), with
 * its start and end as device-local "HH:mm".
 */
public class EpgEntry {
    private static final DateTimeFormatter LISTING_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public String title;
    public String description;
    public String start;
    public String end;

    /**
     * Reads a listing whose start and end are given in the server's zone, and turns them into the
     * device's zone with timeFormatter.
     */
    public static EpgEntry fromJson(JSONObject listing, ZoneId serverZone, ZoneId localZone, Calendar now,
                                    DateTimeFormatter timeFormatter, String todayDate, DateTimeFormatter dateFormatter) {
        EpgEntry entry = texts(listing);
        // Example: a start whose clock part is 20:00:00, with serverZone UTC and a localZone one
        // hour ahead, formats as 21:00 under an HH:mm formatter. Text that does not match the
        // pattern throws DateTimeParseException.
        entry.start = LocalDateTime.parse(listing.optString("start"), LISTING_TIME).atZone(serverZone)
                .withZoneSameInstant(localZone).format(timeFormatter);
        entry.end = LocalDateTime.parse(listing.optString("end"), LISTING_TIME).atZone(serverZone)
                .withZoneSameInstant(localZone).format(timeFormatter);
        return entry;
    }

    /**
     * Reads a listing by its start and stop timestamps, formatted with listingFormat.
     */
    public static EpgEntry fromJsonLegacy(JSONObject listing, SimpleDateFormat listingFormat) {
        EpgEntry entry = texts(listing);
        // The timestamps are in seconds, hence the factor of 1000 for Date; a missing field reads
        // as 0.
        entry.start = listingFormat.format(new Date(listing.optLong("start_timestamp") * 1000L));
        entry.end = listingFormat.format(new Date(listing.optLong("stop_timestamp") * 1000L));
        return entry;
    }

    /** The title and description, which the panel sends in base64. */
    private static EpgEntry texts(JSONObject listing) {
        EpgEntry entry = new EpgEntry();
        // Text that is not valid base64 throws IllegalArgumentException out of either factory
        // method.
        entry.title = new String(Base64.decode(listing.optString("title"), Base64.DEFAULT), StandardCharsets.UTF_8);
        entry.description = new String(Base64.decode(listing.optString("description"), Base64.DEFAULT), StandardCharsets.UTF_8);
        return entry;
    }
}
