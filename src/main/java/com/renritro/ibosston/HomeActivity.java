/*
 * Reads the launching Intent, writes the playlist settings into the AppConstants statics, and
 * fetches the playlist through Volley. The M3U path is one GET followed by parseM3u. The Xtream
 * path chains three GETs (login, then categories, then streams), each started from the previous
 * one's callback, then fills the registry, stores rows in the databases and opens a screen. The
 * opened screens read the shared statics (AppConstants, ChannelRegistry, Channel.byName), so these
 * are filled before startActivity. Every failure ends in showError on the status text.
 */
package com.renritro.ibosston;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import app.ChannelRegistry;
import app.model.Channel;
import app.model.ChannelCategory;
import app.tv.core.AppConstants;
import app.tv.core.db.CategoryDatabase;
import app.tv.core.db.ChannelDatabase;
import app.tv.core.model.LiveCategory;
import app.tv.core.model.LiveChannel;

import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.renritro.ibosston.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;
import com.renritro.ibosston.LiveTv.TvBoxExoNormalTvPlayerActivity;
import com.renritro.ibosston.OldLiveTv.ONExoTvPlayerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start. It takes the playlist from its Intent's extras (an M3U playlist URL, or an Xtream
 * server URL with username and password), loads it into the registry and opens the live screen
 * that fits. A load that fails says why here and opens nothing.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * Intent extra keys read by onCreate and openXtreamScreen. The M3U URL is checked first, so it
     * wins when both URLs are given.
     */
    public static final String EXTRA_SERVER_URL = "server_url";
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_M3U_URL = "m3u_url";
    public static final String EXTRA_OLD_SCREEN = "old_live_screen";
    public static final String EXTRA_PARENTAL_PIN = "parental_pin";

    /**
     * Captures key="value" pairs: group 1 is a name of letters and hyphens, group 2 the quoted
     * value, which cannot contain a quote. For tvg-logo="a.png", group 1 is tvg-logo and group 2
     * is a.png.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([a-zA-Z-]+)=\"([^\"]*)\"");

    public TextView statusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Found before any load starts, because the progress text and every showError call write
        // to it.
        statusText = findViewById(R.id.home_status);

        Intent intent = getIntent();
        String pin = intent.getStringExtra(EXTRA_PARENTAL_PIN);
        // A missing PIN extra resets the shared PIN to "0000" rather than keeping a value from an
        // earlier launch.
        AppConstants.parentalPin = pin != null ? pin : "0000";
        String m3uUrl = intent.getStringExtra(EXTRA_M3U_URL);
        String serverUrl = intent.getStringExtra(EXTRA_SERVER_URL);
        if (m3uUrl != null) {
            loadM3u(m3uUrl);
        } else if (serverUrl != null) {
            loadXtream(serverUrl, intent.getStringExtra(EXTRA_USERNAME), intent.getStringExtra(EXTRA_PASSWORD));
        } else {
            statusText.setText(R.string.no_playlist_given);
        }
    }

    /**
     * An M3U playlist: its URL is the playlist's key prefix, and there is no username or password.
     */
    public void loadM3u(String url) {
        // Set to null so credentials stored by an earlier Xtream load are not kept for an M3U
        // playlist.
        AppConstants.username = null;
        AppConstants.password = null;
        AppConstants.serverUrl = url;
        AppConstants.playlistPrefix = url;
        AppConstants.channelPrefix = url;
        statusText.setText(R.string.loading_playlist);
        request(url, new Loaded() {
            @Override
            public void loaded(String body) {
                // A body with no entry that has a URL line, including an empty or non-M3U body,
                // counts as a failure and opens no screen.
                if (parseM3u(body) == 0) {
                    showError(getString(R.string.playlist_empty));
                    return;
                }
                startActivity(new Intent(HomeActivity.this, M3uTvBoxExoNormalTvPlayerActivity.class));
            }
        });
    }

    /**
     * An Xtream panel: logs in (the panel's time zone becomes the server time zone), then loads
     * the live categories and streams into the registry and opens the live screen.
     */
    public void loadXtream(String serverUrl, String username, String password) {
        AppConstants.serverUrl = serverUrl;
        // Both API paths name the same endpoint. streamBaseUrl is the base that parseXtream joins
        // with the credentials and stream id.
        AppConstants.apiPath = "/player_api.php";
        AppConstants.seriesApiPath = "/player_api.php";
        AppConstants.streamBaseUrl = serverUrl + "/live";
        AppConstants.username = username;
        AppConstants.password = password;
        AppConstants.playlistPrefix = serverUrl;
        AppConstants.channelPrefix = serverUrl;
        statusText.setText(R.string.loading_playlist);
        // Credentials are URL-encoded for the query. encode turns a null into the text "null", so
        // a missing username still builds a URL.
        final String api = serverUrl + AppConstants.apiPath + "?username=" + encode(username) + "&password=" + encode(password);
        request(api, new Loaded() {
            @Override
            public void loaded(String login) throws JSONException {
                // A body that is not a JSON object, or that lacks user_info or server_info, throws
                // JSONException. request reports that through showError.
                JSONObject account = new JSONObject(login);
                // optInt gives 0 when auth is absent or not a number, so only an explicit 1
                // passes.
                if (account.getJSONObject("user_info").optInt("auth") != 1) {
                    showError(getString(R.string.login_failed));
                    return;
                }
                // optString falls back to UTC when server_info has no timezone.
                AppConstants.serverTimeZone = account.getJSONObject("server_info").optString("timezone", "UTC");
                // Categories and streams load one after the other. The categories body is final so
                // the innermost callback can parse both bodies.
                request(api + "&action=get_live_categories", new Loaded() {
                    @Override
                    public void loaded(final String categories) {
                        request(api + "&action=get_live_streams", new Loaded() {
                            @Override
                            public void loaded(String streams) throws JSONException {
                                // Each body is parsed twice, once for the registry and once for
                                // the stored rows. The registry is filled first, so an exception
                                // in storeXtream leaves it filled, goes to showError, and opens no
                                // screen.
                                parseXtream(new JSONArray(categories), new JSONArray(streams));
                                storeXtream(new JSONArray(categories), new JSONArray(streams));
                                openXtreamScreen();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Fills the registry with the live categories in the panel's order, each with its streams.
     */
    public static void parseXtream(JSONArray categories, JSONArray streams) throws JSONException {
        // LinkedHashMap keeps the panel's category order. A repeated category_id replaces the
        // earlier category but keeps the first one's position.
        Map<String, ChannelCategory> byId = new LinkedHashMap<>();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject json = categories.getJSONObject(i);
            ChannelCategory category = new ChannelCategory();
            category.name = json.getString("category_name");
            category.id = json.getString("category_id");
            byId.put(json.getString("category_id"), category);
        }
        for (int i = 0; i < streams.length(); i++) {
            JSONObject json = streams.getJSONObject(i);
            // optString yields an empty string for a missing category_id, which matches no
            // category. Such streams are dropped, as are streams of unknown categories.
            ChannelCategory category = byId.get(json.optString("category_id"));
            if (category != null) {
                Channel channel = new Channel();
                channel.name = json.getString("name");
                // Without num, the stream's 1-based position in the whole array is used: the
                // fourth stream gets 4.
                channel.number = json.optInt("num", i + 1);
                channel.streamId = json.getString("stream_id");
                channel.logoUrl = json.optString("stream_icon");
                // The play URL is base/user/password/streamId, built from the unencoded
                // credentials in AppConstants. For example, user u, password p and stream id 7
                // give base/u/p/7.
                channel.url = AppConstants.streamBaseUrl + "/" + AppConstants.username + "/" + AppConstants.password + "/" + channel.streamId;
                category.channels.add(channel);
            }
        }
        fillRegistry(byId.values());
    }

    /**
     * Opens the Xtream live screen that fits the device.
     */
    public void openXtreamScreen() {
        Class<?> screen;
        // The extra takes precedence over the device type, and only that screen gets the two row
        // labels in ChannelRegistry.
        if (getIntent().getBooleanExtra(EXTRA_OLD_SCREEN, false)) {
            ChannelRegistry.favouritesLabel = getString(R.string.favourite);
            ChannelRegistry.recentsLabel = getString(R.string.history_row);
            screen = ONExoTvPlayerActivity.class;
        } else if (isTv((UiModeManager) getSystemService(UI_MODE_SERVICE), getResources().getDisplayMetrics().densityDpi)) {
            screen = TvBoxExoNormalTvPlayerActivity.class;
        } else {
            screen = ExoMobileChannelsActivity.class;
        }
        startActivity(new Intent(this, screen));
    }

    /**
     * Stores the live categories and channels where the TV box screen reads them. The category rows
     * go under the playlist prefix: Favourite and History first, then the panel's categories; rows
     * already stored keep their (possibly rearranged) order and new categories follow them. Each
     * category's channels replace those stored under prefix_id, unless their order was saved
     * (SortManagementPref holds the key).
     */
    public void storeXtream(JSONArray categories, JSONArray streams) throws JSONException {
        String prefix = AppConstants.playlistPrefix;
        CategoryDatabase categoryDb = new CategoryDatabase(this);
        Vector<String> storedIds = new Vector<>();
        // Collects the ids already stored under this prefix. A category found here is not inserted
        // again, so its stored position stays.
        for (LiveCategory stored : categoryDb.getCategories(prefix)) {
            storedIds.add(stored.categoryId);
        }
        Vector<LiveCategory> added = new Vector<>();
        // Favourite and History are added only when the prefix has no rows yet, which puts them
        // ahead of every panel category.
        if (storedIds.isEmpty()) {
            added.add(new LiveCategory("Favourite", "Favourite"));
            added.add(new LiveCategory("History", "History"));
        }
        for (int i = 0; i < categories.length(); i++) {
            JSONObject json = categories.getJSONObject(i);
            if (!storedIds.contains(json.getString("category_id"))) {
                added.add(new LiveCategory(json.getString("category_id"), json.getString("category_name")));
            }
        }
        // Only the rows collected in added are inserted; the list may be empty.
        categoryDb.insertCategories(added, prefix);

        Map<String, Vector<LiveChannel>> byKey = new LinkedHashMap<>();
        for (int i = 0; i < streams.length(); i++) {
            JSONObject json = streams.getJSONObject(i);
            LiveChannel channel = new LiveChannel();
            channel.name = json.getString("name");
            // Unlike parseXtream, num stays text here, falling back to the 1-based position as a
            // string.
            channel.num = json.optString("num", String.valueOf(i + 1));
            channel.streamId = json.getString("stream_id");
            channel.streamIcon = json.optString("stream_icon");
            // The key is the prefix, an underscore, then category_id with spaces removed: prefix P
            // and id "1 2" give P_12. Streams without a category_id share the key P_.
            String key = prefix + "_" + json.optString("category_id").replace(" ", "").trim();
            // Groups channels per key in stream order, creating each list on first use.
            byKey.computeIfAbsent(key, k -> new Vector<>()).add(channel);
        }
        SharedPreferences sorted = getSharedPreferences("SortManagementPref", MODE_PRIVATE);
        ChannelDatabase channelDb = new ChannelDatabase(this);
        for (Map.Entry<String, Vector<LiveChannel>> entry : byKey.entrySet()) {
            // A key present in SortManagementPref keeps its stored channels untouched, so streams
            // new to that category are not stored either.
            if (!sorted.contains(entry.getKey())) {
                // Deleting first makes the insert a whole replacement of the key's rows rather
                // than a merge.
                channelDb.deleteChannels(entry.getKey());
                channelDb.insertChannels(entry.getValue(), entry.getKey());
            }
        }
        categoryDb.close();
        channelDb.close();
    }

    /**
     * Fills the registry from the playlist text: each #EXTINF line gives the logo (tvg-logo), the
     * group (group-title) and the name (after the last comma), and the next URL line the stream.
     * Groups keep the order in which they first appear. Returns the number of channels.
     */
    public static int parseM3u(String text) {
        Map<String, ChannelCategory> groups = new LinkedHashMap<>();
        Vector<Channel> all = new Vector<>();
        Channel pending = null;
        String pendingGroup = "";
        // Splits on LF or CRLF. Each line is then trimmed, so surrounding whitespace does not
        // affect the prefix checks.
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF")) {
                pending = new Channel();
                // The name is the text after the last comma. For #EXTINF:-1 tvg-logo="l.png"
                // group-title="News",BBC One the name is BBC One. With no comma, lastIndexOf gives
                // -1 and the whole line becomes the name.
                pending.name = line.substring(line.lastIndexOf(',') + 1).trim();
                // Reset per entry so a group-title from the previous entry does not carry over. An
                // entry without group-title goes into a group named by the empty string.
                pendingGroup = "";
                // Attributes are searched only up to and including the last comma, so key="value"
                // text inside the name is not read. A line with no comma yields no attributes.
                Matcher matcher = ATTRIBUTE.matcher(line.substring(0, line.lastIndexOf(',') + 1));
                while (matcher.find()) {
                    if (matcher.group(1).equals("tvg-logo")) {
                        pending.logoUrl = matcher.group(2);
                    } else if (matcher.group(1).equals("group-title")) {
                        pendingGroup = matcher.group(2);
                    }
                }
            } else if (pending != null && !line.isEmpty() && !line.startsWith("#")) {
                pending.url = line;
                // Numbers run from 1 across the whole playlist, not per group.
                pending.number = all.size() + 1;
                ChannelCategory category = groups.get(pendingGroup);
                if (category == null) {
                    category = new ChannelCategory();
                    category.name = pendingGroup;
                    groups.put(pendingGroup, category);
                }
                category.channels.add(pending);
                all.add(pending);
                // Cleared so a second URL line after the same #EXTINF is not added again. An
                // #EXTINF without a URL is replaced by the next one.
                pending = null;
            }
        }
        fillRegistry(groups.values());
        return all.size();
    }

    /** The registry's categories, all their channels, and the channels by name. */
    public static void fillRegistry(Collection<ChannelCategory> categories) {
        // Clears and refills the registry's existing lists rather than assigning new ones.
        ChannelRegistry.liveCategories.clear();
        ChannelRegistry.liveCategories.addAll(categories);
        ChannelRegistry.allChannels.clear();
        Channel.byName.clear();
        for (ChannelCategory category : categories) {
            ChannelRegistry.allChannels.addAll(category.channels);
            for (Channel channel : category.channels) {
                // A repeated channel name keeps the last channel with that name.
                Channel.byName.put(channel.name, channel);
            }
        }
    }

    /** What to do with a loaded body; a body it can't read is reported as the load's failure. */
    public interface Loaded {
        void loaded(String body) throws JSONException;
    }

    /** GETs the URL through the request queue; a failure is shown and opens nothing. */
    public void request(String url, final Loaded loaded) {
        // A new request queue is made per call. Volley delivers responses on the main thread, so
        // the Loaded callbacks can update views and start activities.
        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    loaded.loaded(response);
                } catch (JSONException e) {
                    // Only JSONException is caught here; other exceptions thrown by loaded pass
                    // through.
                    showError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // HTTP error statuses, timeouts and unreachable hosts all arrive here as a
                // VolleyError, shown by its toString.
                showError(error.toString());
            }
        }));
    }

    private static String encode(String value) {
        try {
            // String.valueOf turns null into "null". UTF-8 is a charset every Java platform
            // supports, so the catch is not expected to run.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void showError(String reason) {
        // The reason fills the format argument of the playlist_load_failed string.
        statusText.setText(getString(R.string.playlist_load_failed, reason));
    }

    /**
     * A TV is a device in television mode, or one with the TV screen density.
     */
    public static boolean isTv(UiModeManager uiModeManager, int densityDpi) {
        // Either test is enough: the UI is in television mode, or the density equals DENSITY_TV
        // exactly.
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION
                || densityDpi == DisplayMetrics.DENSITY_TV;
    }

    /**
     * Hides the status and navigation bars until the user swipes them back.
     */
    public static void hideSystemUi(Activity activity) {
        // With IMMERSIVE_STICKY, a swipe shows the bars only briefly before they hide again. The
        // LAYOUT flags lay content out as if the bars were hidden, so the content does not jump
        // when they appear.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
