// Stand-in for ExoPlayer 2's SimpleExoPlayer. A player is a renderer here: no decoding. Prepare plus
// play-when-ready reads the source's URI over HTTP on a worker thread, then on the main thread reports
// state 2 then 3 and the first frame, or onPlayerError. An HLS master playlist gives the video format
// and the track selector's mapped track info (its variants, audio renditions, subtitles and closed
// captions). Position, duration and seek are plain fields.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does not implement Player or ExoPlayer here, unlike ExoPlayer's SimpleExoPlayer.
 */
public class SimpleExoPlayer {

    // SimpleExoPlayer.VideoListener: the methods are those of video.VideoListener.
    public interface VideoListener extends com.google.android.exoplayer2.video.VideoListener {
    }

    // Renderer types by renderer index: video, audio, text.
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};
    private static final int READ_LIMIT = 64 * 1024;
    private static final int TIMEOUT_MS = 8000;

    // The event listeners, each once (the tests read them); the video listeners; the current video format.
    public final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArraySet<com.google.android.exoplayer2.video.VideoListener> videoListeners =
            new CopyOnWriteArraySet<>();
    private Format videoFormat;

    private final DefaultTrackSelector trackSelector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaSource source;
    private boolean playWhenReady;
    private boolean released;
    // Bumped by every prepare, stop and release, so a load that finishes later is dropped.
    private int generation;
    private long position;
    private long duration;

    SimpleExoPlayer(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void addListener(Player.EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void addVideoListener(com.google.android.exoplayer2.video.VideoListener listener) {
        videoListeners.add(listener);
    }

    public Format getVideoFormat() {
        return videoFormat;
    }

    public void prepare(MediaSource mediaSource) {
        generation++;
        source = mediaSource;
        videoFormat = null;
        trackSelector.onSelectionActivated(null);
        position = 0;
        duration = 0;
        // Loading waits for play-when-ready here, while ExoPlayer starts buffering on prepare even
        // while paused.
        if (playWhenReady) {
            load();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        boolean start = playWhenReady && !this.playWhenReady;
        this.playWhenReady = playWhenReady;
        // Turning play back on re-reads the source and repeats states 2 and 3, while ExoPlayer
        // simply resumes.
        if (start && source != null) {
            load();
        }
    }

    public void stop(boolean reset) {
        // The reset flag is ignored and listeners get no STATE_IDLE, which ExoPlayer reports on
        // stop.
        generation++;
        source = null;
    }

    public void release() {
        released = true;
        generation++;
        source = null;
    }

    /**
     * Ignored here, while ExoPlayer applies the scaling mode to its video renderer.
     */
    public void setVideoScalingMode(int videoScalingMode) {
    }

    /**
     * Ignored here, while ExoPlayer renders video into this view's surface.
     */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public int getRendererType(int rendererIndex) {
        // There are only three renderers here, so an index of 3 or more throws
        // ArrayIndexOutOfBoundsException; ExoPlayer's default factory also builds metadata and
        // other renderers.
        return RENDERER_TYPES[rendererIndex];
    }

    public long getCurrentPosition() {
        // Only prepare and seekTo change this; ExoPlayer's position advances during playback.
        return position;
    }

    public long getDuration() {
        // Always 0 here, while ExoPlayer gives the media's duration, or C.TIME_UNSET while it is
        // unknown.
        return duration;
    }

    public void seekTo(long positionMs) {
        // No onPositionDiscontinuity or onSeekProcessed follows here, unlike ExoPlayer.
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
            ExoPlaybackException playbackError = new ExoPlaybackException(error);
            for (Player.EventListener listener : listeners) {
                if (current(loadGeneration)) {
                    // No STATE_IDLE follows the error here, while ExoPlayer moves to idle after a
                    // playback error.
                    listener.onPlayerError(playbackError);
                }
            }
            return;
        }
        readMasterPlaylist(body);
        // The state never reaches STATE_ENDED here, unlike ExoPlayer at the end of the media.
        for (int state = Player.STATE_BUFFERING; state <= Player.STATE_READY; state++) {
            for (Player.EventListener listener : listeners) {
                if (current(loadGeneration)) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        }
        // onVideoSizeChanged is never called here, while ExoPlayer reports the video size along
        // with rendering.
        for (com.google.android.exoplayer2.video.VideoListener listener : videoListeners) {
            if (current(loadGeneration)) {
                listener.onRenderedFirstFrame();
            }
        }
    }

    // Fills the video format and the track selector's mapped track info from an HLS master playlist.
    private void readMasterPlaylist(String body) {
        // A body that is not a master playlist still reports ready, with no video format and no
        // track info.
        if (!body.startsWith("#EXTM3U") || !body.contains("#EXT-X-STREAM-INF")) {
            return;
        }
        List<Format> video = new ArrayList<>();
        List<Format> audio = new ArrayList<>();
        List<Format> text = new ArrayList<>();
        for (String line : body.split("\r?\n")) {
            Format format = new Format();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                format.bitrate = number(attribute(line, "BANDWIDTH"));
                String resolution = attribute(line, "RESOLUTION");
                if (resolution != null && resolution.indexOf('x') > 0) {
                    format.width = number(resolution.substring(0, resolution.indexOf('x')));
                    format.height = number(resolution.substring(resolution.indexOf('x') + 1));
                }
                video.add(format);
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                String type = attribute(line, "TYPE");
                format.language = attribute(line, "LANGUAGE");
                if ("AUDIO".equals(type)) {
                    audio.add(format);
                } else if ("SUBTITLES".equals(type)) {
                    format.sampleMimeType = "text/vtt";
                    text.add(format);
                } else if ("CLOSED-CAPTIONS".equals(type)) {
                    format.sampleMimeType = "application/cea-608";
                    text.add(format);
                }
            }
        }
        if (video.isEmpty()) {
            return;
        }
        videoFormat = video.get(0);
        trackSelector.onSelectionActivated(new MappedTrackInfo(new TrackGroupArray[] {
                new TrackGroupArray(new TrackGroup(video.toArray(new Format[0]))),
                groupEach(audio),
                groupEach(text)}));
    }

    // One track group per rendition, as HLS renditions are not adaptive with each other.
    private static TrackGroupArray groupEach(List<Format> formats) {
        TrackGroup[] groups = new TrackGroup[formats.size()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new TrackGroup(formats.get(i));
        }
        return new TrackGroupArray(groups);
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
