// Stand-in for ExoPlayer 2's SimpleExoPlayer (obfuscated b.d.a.a.t0). A player is a renderer here:
// no decoding. Prepare plus play-when-ready reads the source's URI over HTTP on a worker thread, then
// on the main thread reports state 2 then 3 and the first frame, or the error a(v). An HLS master
// playlist gives the video format (o) and the track selector's mapped track info (its variants,
// audio renditions, subtitles and closed captions). Position, duration and seek are plain fields.
package b.d.a.a;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import b.d.a.a.e1.l;
import b.d.a.a.g1.d_2;
import b.d.a.a.g1.f_2;
import b.d.a.a.k1.p;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class t0 {

    // SimpleExoPlayer.VideoListener: the methods are those of k1.p.
    public interface c_2 extends p {
    }

    // Renderer types by renderer index: video, audio, text.
    private static final int[] RENDERER_TYPES = {2, 1, 3};
    private static final int READ_LIMIT = 64 * 1024;
    private static final int TIMEOUT_MS = 8000;

    // Event listeners (n.a holders) in c.h; video listeners in f; current video format in o.
    public final n c = new n();
    public final CopyOnWriteArraySet<p> f = new CopyOnWriteArraySet<>();
    public c0 o;

    private final d_2 trackSelector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private l source;
    private boolean playWhenReady;
    private boolean released;
    // Bumped by every prepare, stop and release, so a load that finishes later is dropped.
    private int generation;
    private long position;
    private long duration;

    public t0(d_2 trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void a(l mediaSource) {
        generation++;
        source = mediaSource;
        o = null;
        trackSelector.c = null;
        position = 0;
        duration = 0;
        if (playWhenReady) {
            load();
        }
    }

    public void a(boolean playWhenReady) {
        boolean start = playWhenReady && !this.playWhenReady;
        this.playWhenReady = playWhenReady;
        if (start && source != null) {
            load();
        }
    }

    public void c(boolean reset) {
        generation++;
        source = null;
    }

    public void v() {
        released = true;
        generation++;
        source = null;
    }

    public void c(int videoScalingMode) {
    }

    public void a(SurfaceView surfaceView) {
    }

    public void x() {
    }

    public int b(int rendererIndex) {
        return RENDERER_TYPES[rendererIndex];
    }

    public long getCurrentPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public void a(long positionMs) {
        position = positionMs;
    }

    private void load() {
        final int loadGeneration = generation;
        final Uri uri = source.uri;
        final String userAgent = source.dataSourceFactory.upstream.userAgent;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Exception failure = null;
                try {
                    body = read(uri, userAgent);
                } catch (Exception e) {
                    failure = e;
                }
                final String loaded = body;
                final Exception error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(loadGeneration, loaded, error);
                    }
                });
            }
        }).start();
    }

    private static String read(Uri uri, String userAgent) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("User-Agent", userAgent);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("Response code: " + code);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while (out.size() < READ_LIMIT && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    private boolean current(int loadGeneration) {
        return !released && loadGeneration == generation;
    }

    private void deliver(int loadGeneration, String body, Exception error) {
        if (!current(loadGeneration)) {
            return;
        }
        if (error != null) {
            v playbackError = new v(error);
            for (n.a holder : c.h) {
                if (current(loadGeneration)) {
                    holder.listener.a(playbackError);
                }
            }
            return;
        }
        readMasterPlaylist(body);
        for (int state = 2; state <= 3; state++) {
            for (n.a holder : c.h) {
                if (current(loadGeneration)) {
                    holder.listener.a(playWhenReady, state);
                }
            }
        }
        for (p listener : f) {
            if (current(loadGeneration)) {
                listener.b();
            }
        }
    }

    // Fills o and the track selector's mapped track info from an HLS master playlist.
    private void readMasterPlaylist(String body) {
        if (!body.startsWith("#EXTM3U") || !body.contains("#EXT-X-STREAM-INF")) {
            return;
        }
        List<c0> video = new ArrayList<>();
        List<c0> audio = new ArrayList<>();
        List<c0> text = new ArrayList<>();
        for (String line : body.split("\r?\n")) {
            c0 format = new c0();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                format.g = number(attribute(line, "BANDWIDTH"));
                String resolution = attribute(line, "RESOLUTION");
                if (resolution != null && resolution.indexOf('x') > 0) {
                    format.p = number(resolution.substring(0, resolution.indexOf('x')));
                    format.q = number(resolution.substring(resolution.indexOf('x') + 1));
                }
                video.add(format);
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                String type = attribute(line, "TYPE");
                format.C = attribute(line, "LANGUAGE");
                if ("AUDIO".equals(type)) {
                    audio.add(format);
                } else if ("SUBTITLES".equals(type)) {
                    format.k = "text/vtt";
                    text.add(format);
                } else if ("CLOSED-CAPTIONS".equals(type)) {
                    format.k = "application/cea-608";
                    text.add(format);
                }
            }
        }
        if (video.isEmpty()) {
            return;
        }
        o = video.get(0);
        f_2.a info = new f_2.a();
        info.a = RENDERER_TYPES.length;
        info.c = new b.d.a.a.e1.d0[] {
                new b.d.a.a.e1.d0(new b.d.a.a.e1.c0(video.toArray(new c0[0]))),
                groupEach(audio),
                groupEach(text)};
        trackSelector.c = info;
    }

    // One track group per rendition, as HLS renditions are not adaptive with each other.
    private static b.d.a.a.e1.d0 groupEach(List<c0> formats) {
        b.d.a.a.e1.c0[] groups = new b.d.a.a.e1.c0[formats.size()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new b.d.a.a.e1.c0(formats.get(i));
        }
        return new b.d.a.a.e1.d0(groups);
    }

    private static String attribute(String line, String name) {
        Matcher m = Pattern.compile("[:,]" + name + "=(\"[^\"]*\"|[^,]*)").matcher(line);
        if (!m.find()) {
            return null;
        }
        String value = m.group(1);
        return value.startsWith("\"") ? value.substring(1, value.length() - 1) : value;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
