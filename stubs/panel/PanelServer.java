// Stand-in for an IPTV panel server (the Xtream Codes kind the app logs in to): a small HTTP server on
// 127.0.0.1 that answers player_api.php, the M3U playlist, the live stream redirect with its HLS master
// playlist, and channel logos. Every answer is computed from the request and from one data file,
// stubs/panel/panel-data.json (another file through -Dpanel.data=PATH). Tests and the start run it.
package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class PanelServer {

    public static final String DATA_PATH = "stubs/panel/panel-data.json";

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final JSONObject data;
    private final String username, password;
    private final ZoneId zone;
    private final HttpServer server;
    private final ExecutorService executor;

    private PanelServer(JSONObject data, ZoneId zone, String username, String password) throws IOException {
        this.data = data;
        this.zone = zone;
        this.username = username;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "panel-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server with the data file's credentials. */
    public static PanelServer start() throws IOException {
        return start(null, null);
    }

    /** Starts the server on a free loopback port; null credentials mean the data file's. */
    public static PanelServer start(String username, String password) throws IOException {
        String path = System.getProperty("panel.data", DATA_PATH);
        JSONObject data;
        ZoneId zone;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            zone = ZoneId.of(data.getString("timezone"));
        } catch (JSONException e) {
            throw new IOException("bad panel data " + path, e);
        }
        return new PanelServer(data, zone,
                username != null ? username : data.optString("username"),
                password != null ? password : data.optString("password"));
    }

    /** "http://127.0.0.1:PORT", no trailing slash. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String username() {
        return username;
    }

    public String password() {
        return password;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        PanelServer panel = start();
        System.out.println(panel.address());
        System.out.println("player API: " + panel.address() + "/player_api.php  user " + panel.username
                + "  password " + panel.password);
        System.out.println("M3U: " + panel.address() + "/playlist.m3u");
        Thread.currentThread().join();
    }

    // ---- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = params(ex);
            String path = ex.getRequestURI().getPath();
            String[] parts = path.substring(1).split("/");
            if (path.equals("/player_api.php")) {
                send(ex, 200, "application/json", api(params));
            } else if (path.equals("/get.php")) {
                if (!loggedIn(params.get("username"), params.get("password"))) {
                    send(ex, 403, "text/plain", "forbidden");
                } else {
                    // The type and output parameters are ignored and only live channels are
                    // listed; a real panel's get.php shapes the list by those parameters and can
                    // include movies and series.
                    send(ex, 200, "audio/x-mpegurl", playlist());
                }
            } else if (path.equals("/playlist.m3u")) {
                send(ex, 200, "audio/x-mpegurl", playlist());
            } else if (parts.length == 2 && parts[0].equals("logo") && parts[1].endsWith(".png")) {
                sendBytes(ex, 200, "image/png", png(parts[1].substring(0, parts[1].length() - 4)));
            } else if (parts.length == 5 && parts[0].equals("hls") && parts[4].equals("master.m3u8")) {
                JSONObject channel = liveChannel(parts[1], parts[2], parts[3]);
                if (channel == null) {
                    send(ex, 404, "text/plain", "no such stream");
                } else {
                    send(ex, 200, "application/vnd.apple.mpegurl", master(channel));
                }
            } else if (parts.length == 3 || (parts.length == 4 && parts[0].equals("live"))) {
                int n = parts.length;
                String id = parts[n - 1].replaceFirst("\\..*$", "");
                if (liveChannel(parts[n - 3], parts[n - 2], id) == null) {
                    send(ex, 404, "text/plain", "no such stream");
                } else {
                    // A path-only Location, as panels on their own port send it.
                    ex.getResponseHeaders().set("Location",
                            "/hls/" + parts[n - 3] + "/" + parts[n - 2] + "/" + id + "/master.m3u8");
                    send(ex, 302, "text/plain", "");
                }
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (JSONException | RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        addForm(params, ex.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            addForm(params, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void addForm(Map<String, String> params, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private boolean loggedIn(String user, String pass) {
        return username.equals(user) && password.equals(pass);
    }

    // ---- player_api.php

    private String api(Map<String, String> params) throws JSONException {
        if (!loggedIn(params.get("username"), params.get("password"))) {
            return new JSONObject().put("user_info", new JSONObject().put("auth", 0)).toString();
        }
        String action = params.get("action");
        String categoryId = params.get("category_id");
        if (action == null) {
            return login().toString();
        }
        switch (action) {
            case "get_live_categories":
                return categories("live_categories").toString();
            case "get_vod_categories":
                return categories("vod_categories").toString();
            case "get_series_categories":
                return categories("series_categories").toString();
            case "get_live_streams":
                return liveStreams(categoryId).toString();
            case "get_vod_streams":
                return vodStreams(categoryId).toString();
            case "get_series":
                return series(categoryId).toString();
            case "get_short_epg":
                return shortEpg(params.get("stream_id"), params.get("limit")).toString();
            // get_vod_info, get_series_info and the other actions a real panel answers all get an
            // empty array here.
            default:
                return "[]";
        }
    }

    private JSONObject login() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        // status, active_cons, max_connections and is_trial are fixed, and exp_date is only echoed
        // and never checked, so every account counts as active whatever its expiry; a real panel
        // reports each account's own values.
        JSONObject user = new JSONObject()
                .put("username", username).put("password", password).put("message", "").put("auth", 1)
                .put("status", "Active").put("exp_date", data.optString("exp_date")).put("is_trial", "0")
                .put("active_cons", "0").put("created_at", data.optString("added")).put("max_connections", "1")
                .put("allowed_output_formats", new JSONArray().put("m3u8").put("ts"));
        JSONObject info = new JSONObject()
                .put("url", "127.0.0.1").put("port", String.valueOf(server.getAddress().getPort()))
                .put("server_protocol", "http").put("timezone", zone.getId())
                .put("timestamp_now", now).put("time_now", serverTime(now));
        return new JSONObject().put("user_info", user).put("server_info", info);
    }

    private JSONArray categories(String key) throws JSONException {
        JSONArray source = data.getJSONArray(key);
        JSONArray out = new JSONArray();
        for (int i = 0; i < source.length(); i++) {
            JSONObject c = source.getJSONObject(i);
            out.put(new JSONObject().put("category_id", c.getString("id"))
                    .put("category_name", c.getString("name")).put("parent_id", 0));
        }
        return out;
    }

    /** Builds one list entry from a category, an item of it, and the item's 1-based number. */
    private interface Entry {
        JSONObject make(JSONObject category, JSONObject item, int num) throws JSONException;
    }

    /** The items of every category under key (or of the one category_id names), in data order. */
    private JSONArray items(String key, String categoryId, Entry entry) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray cats = data.getJSONArray(key);
        int num = 0;
        for (int i = 0; i < cats.length(); i++) {
            JSONObject cat = cats.getJSONObject(i);
            JSONArray items = cat.getJSONArray(cat.has("channels") ? "channels" : "items");
            for (int j = 0; j < items.length(); j++) {
                num++;
                if (categoryId == null || categoryId.equals(cat.getString("id"))) {
                    out.put(entry.make(cat, items.getJSONObject(j), num));
                }
            }
        }
        return out;
    }

    private JSONArray liveStreams(String categoryId) throws JSONException {
        // tv_archive is 0 for every channel here, while a real panel reports per channel whether
        // it records it.
        return items("live_categories", categoryId, (cat, ch, num) -> new JSONObject()
                .put("num", num).put("name", ch.getString("name")).put("stream_type", "live")
                .put("stream_id", ch.getInt("id")).put("stream_icon", logo(ch.getInt("id")))
                .put("epg_channel_id", ch.optString("epg")).put("added", data.optString("added"))
                .put("category_id", cat.getString("id")).put("tv_archive", 0).put("tv_archive_duration", 0));
    }

    private JSONArray vodStreams(String categoryId) throws JSONException {
        return items("vod_categories", categoryId, (cat, m, num) -> new JSONObject()
                .put("num", num).put("name", m.getString("name")).put("stream_type", "movie")
                .put("stream_id", m.getInt("id")).put("stream_icon", logo(m.getInt("id")))
                .put("rating", m.getString("rating")).put("rating_5based", m.getDouble("rating") / 2)
                .put("added", data.optString("added")).put("category_id", cat.getString("id"))
                .put("container_extension", m.getString("ext")));
    }

    private JSONArray series(String categoryId) throws JSONException {
        return items("series_categories", categoryId, (cat, s, num) -> new JSONObject()
                .put("num", num).put("name", s.getString("name")).put("series_id", s.getInt("id"))
                .put("cover", logo(s.getInt("id"))).put("plot", s.getString("plot"))
                .put("genre", cat.getString("name")).put("releaseDate", s.getString("released"))
                .put("last_modified", data.optString("added")).put("rating", s.getString("rating"))
                .put("rating_5based", s.getDouble("rating") / 2).put("category_id", cat.getString("id")));
    }

    /**
     * Each channel's programmes ([title, description, minutes]) repeat back to back from the epoch, so
     * the programme on now and the ones after it follow from the clock. Times are in the server's zone.
     */
    private JSONObject shortEpg(String streamId, String limitParam) throws JSONException {
        JSONArray listings = new JSONArray();
        JSONObject channel = channel(streamId);
        if (channel != null) {
            JSONArray programmes = channel.getJSONArray("programmes");
            int limit = limitParam == null ? 4 : Integer.parseInt(limitParam);
            long cycle = 0;
            for (int i = 0; i < programmes.length(); i++) {
                cycle += programmes.getJSONArray(i).getLong(2) * 60;
            }
            long now = System.currentTimeMillis() / 1000;
            long start = now - Math.floorMod(now, cycle);
            int i = 0;
            while (start + programmes.getJSONArray(i).getLong(2) * 60 <= now) {
                start += programmes.getJSONArray(i).getLong(2) * 60;
                i = (i + 1) % programmes.length();
            }
            for (int n = 0; n < limit; n++) {
                JSONArray p = programmes.getJSONArray(i);
                long end = start + p.getLong(2) * 60;
                listings.put(new JSONObject()
                        .put("id", String.valueOf(start / 60)).put("epg_id", "1")
                        .put("title", base64(p.getString(0))).put("lang", "en")
                        .put("start", serverTime(start)).put("end", serverTime(end))
                        .put("description", base64(p.getString(1))).put("channel_id", channel.optString("epg"))
                        .put("start_timestamp", String.valueOf(start)).put("stop_timestamp", String.valueOf(end)));
                start = end;
                i = (i + 1) % programmes.length();
            }
        }
        return new JSONObject().put("epg_listings", listings);
    }

    private JSONObject channel(String streamId) throws JSONException {
        JSONArray cats = data.getJSONArray("live_categories");
        for (int i = 0; i < cats.length(); i++) {
            JSONArray channels = cats.getJSONObject(i).getJSONArray("channels");
            for (int j = 0; j < channels.length(); j++) {
                if (String.valueOf(channels.getJSONObject(j).getInt("id")).equals(streamId)) {
                    return channels.getJSONObject(j);
                }
            }
        }
        return null;
    }

    /** The channel a stream path names, or null when the credentials are wrong, it is unknown or dead. */
    private JSONObject liveChannel(String user, String pass, String streamId) throws JSONException {
        JSONObject channel = loggedIn(user, pass) ? channel(streamId) : null;
        return channel == null || channel.optBoolean("dead") ? null : channel;
    }

    // ---- streams, playlist, logos

    private String master(JSONObject channel) throws JSONException {
        // Only this master playlist is served. The variant, audio and subtitle playlists it names
        // get 404 from handle: a variant at 1280x720 is named 720p.m3u8, and /hls/u/p/7/720p.m3u8
        // matches no branch. A real panel serves the media behind them.
        JSONObject profile = data.getJSONObject("hls_profiles").getJSONObject(channel.getString("hls"));
        JSONArray audio = profile.optJSONArray("audio");
        JSONArray subtitles = profile.optJSONArray("subtitles");
        JSONArray captions = profile.optJSONArray("captions");
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:4\n");
        for (int i = 0; audio != null && i < audio.length(); i++) {
            JSONArray a = audio.getJSONArray(i);
            sb.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",LANGUAGE=\"").append(a.getString(0))
                    .append("\",NAME=\"").append(a.getString(1)).append("\",DEFAULT=").append(i == 0 ? "YES" : "NO")
                    .append(",AUTOSELECT=YES,URI=\"audio_").append(a.getString(0)).append(".m3u8\"\n");
        }
        for (int i = 0; subtitles != null && i < subtitles.length(); i++) {
            JSONArray s = subtitles.getJSONArray(i);
            sb.append("#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",LANGUAGE=\"").append(s.getString(0))
                    .append("\",NAME=\"").append(s.getString(1)).append("\",DEFAULT=NO,AUTOSELECT=YES,URI=\"subs_")
                    .append(s.getString(0)).append(".m3u8\"\n");
        }
        for (int i = 0; captions != null && i < captions.length(); i++) {
            JSONArray c = captions.getJSONArray(i);
            sb.append("#EXT-X-MEDIA:TYPE=CLOSED-CAPTIONS,GROUP-ID=\"cc\",LANGUAGE=\"").append(c.getString(0))
                    .append("\",NAME=\"").append(c.getString(1)).append("\",INSTREAM-ID=\"").append(c.getString(2))
                    .append("\"\n");
        }
        JSONArray variants = profile.getJSONArray("variants");
        for (int i = 0; i < variants.length(); i++) {
            JSONArray v = variants.getJSONArray(i);
            sb.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(v.getLong(0)).append(",RESOLUTION=").append(v.getString(1));
            if (audio != null) {
                sb.append(",AUDIO=\"aud\"");
            }
            if (subtitles != null) {
                sb.append(",SUBTITLES=\"subs\"");
            }
            if (captions != null) {
                sb.append(",CLOSED-CAPTIONS=\"cc\"");
            }
            sb.append('\n').append(v.getString(1).replaceFirst(".*x", "")).append("p.m3u8\n");
        }
        return sb.toString();
    }

    private String playlist() throws JSONException {
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        JSONArray cats = data.getJSONArray("live_categories");
        for (int i = 0; i < cats.length(); i++) {
            JSONObject cat = cats.getJSONObject(i);
            JSONArray channels = cat.getJSONArray("channels");
            for (int j = 0; j < channels.length(); j++) {
                JSONObject ch = channels.getJSONObject(j);
                String name = ch.getString("name");
                sb.append("#EXTINF:-1 tvg-id=\"").append(ch.optString("epg")).append("\" tvg-name=\"").append(name)
                        .append("\" tvg-logo=\"").append(logo(ch.getInt("id"))).append("\" group-title=\"")
                        .append(cat.getString("name")).append("\",").append(name).append('\n')
                        .append(address()).append('/').append(username).append('/').append(password).append('/')
                        .append(ch.getInt("id")).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Every icon URL points back to this server, which draws a plain-colour square for it; a real
     * panel's icon URLs lead to each channel's own artwork.
     */
    private String logo(int id) {
        return address() + "/logo/" + id + ".png";
    }

    /** A 16x16 PNG in one colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        int rgb = (name.hashCode() * 0x9E3779B1) | 0x404040;
        int size = 16;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, k = 0; y < size; y++) {
            raw[k++] = 0;
            for (int x = 0; x < size; x++) {
                raw[k++] = (byte) (rgb >> 16);
                raw[k++] = (byte) (rgb >> 8);
                raw[k++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        d.writeInt(body.length);
        d.write(type.getBytes(StandardCharsets.US_ASCII));
        d.write(body);
        d.writeInt((int) crc.getValue());
    }

    // ---- helpers

    private String serverTime(long epochSeconds) {
        return TIME_FORMAT.format(Instant.ofEpochSecond(epochSeconds).atZone(zone));
    }

    private static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        sendBytes(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
