/*
 * Runs the live-TV screen: a category list and a channel list beside an ExoPlayer surface that
 * plays the chosen channel's stream, with a short programme guide, a progress bar and overlay
 * controls. Choosing a channel goes through playChannel, which builds the stream URL and feeds it
 * to playUrl, records the channel in recents and starts a delayed poll that fetches the current
 * and next programme from the server API; a repeating eight-second runnable then keeps the
 * progress bar current. Shared fields such as currentChannelsList, selectedIndex and
 * controlsVisible tie the list listeners, next/previous controls and key handling together, and
 * controlsVisible switches the screen between list mode and full-player mode. The player is
 * released in onPause and onDestroy and rebuilt by the next playChannel call, which
 * onActivityResult and onResume make. Movies and series open through chained Volley POST requests
 * that fill shared registries before their own activities start.
 */
package com.renritro.ibosston;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import okhttp3.OkHttpClient;
import app.adapter.EpgListAdapter;
import app.adapter.ChannelCountAdapter;
import app.adapter.ChannelAdapter2;
import app.ChannelRegistry;
import app.tv.core.AppConstants;
import app.db.LocalDb;
import app.db.FavouritesDb;
import app.db.RecentsDb;
import app.tv.core.ProgressCalculator;
import app.PlayerEventListener;
import app.PlaybackStartListener;
import app.DelayedRevealRunnable;
import app.MoviesClickListener;
import app.SeriesClickListener;
import app.PlaylistClickListener;
import app.SettingsClickListener;
import app.TrackOption;
import app.model.Channel;
import app.model.ChannelCategory;
import app.model.EpgEntry;
import app.model.VodMovie;
import app.model.MovieInfoParser;
import app.model.SeriesItem;
import app.model.SeriesDetail;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExoMobileChannelsActivity extends Activity {
    /**
     * Created lazily by loadShortEpg and reused for every guide request; the movie and series
     * loaders build their own queues instead.
     */
    public RequestQueue requestQueue;
    public String currentProgramStart;
    public String currentTimeText, currentProgramEnd;
    public String currentProgramTime, nextProgramTime;
    public ProgressCalculator progressCalculator;
    /**
     * Gate for playUrl: a source is prepared and started only while this is true. onPause clears
     * it; onCreate, onResume and onActivityResult set it.
     */
    public boolean resumed;
    public TextView currentProgramView, currentTimeView, nextProgramView,
            nextTimeView, viewingChannelText;
    public String userName, password, currentProgramTitle;
    public String nextProgramTitle;
    public String currentEpgTitle;
    public ListView channelList, categoryList, shortEpgList;
    public Calendar epgCalendar, nowCalendar;
    public DateTimeFormatter dateFormatter, timeFormatter;
    /**
     * Set only in onCreate on Android O or later, like the zone and DateTimeFormatter fields.
     */
    public SimpleDateFormat dateFormat, timeFormat;
    /**
     * Pattern HH:mm, built in the constructor so it exists before onCreate. Times parsed with it
     * all land on the same epoch day, so differences between parsed values are plain durations in
     * milliseconds.
     */
    public SimpleDateFormat timeParser;
    public String currentDateText;
    public ChannelAdapter2 channelAdapter;
    public ChannelCountAdapter categoryAdapter;
    public Channel currentChannel;
    public EpgListAdapter epgAdapter;
    /**
     * Backs epgAdapter; loadShortEpg refills it with at most the current and next programme, and
     * epgRefreshRunnable treats entry 0 as the programme on air.
     */
    public Vector<EpgEntry> shortEpgEntries = new Vector<>();
    public ImageView playingSampleImage;
    public ImageView channelLogo;
    public TextView channelNameText;
    public SeekBar progressBar;
    /**
     * Ends the epgLoadRunnable poll chain once set; playChannel clears it when it starts a new
     * chain.
     */
    public boolean epgLoaded;
    /**
     * Uptime of the latest channel switch; epgLoadRunnable waits until more than 700 ms have
     * passed since it before loading the guide.
     */
    public long loadStartedAt;
    public SurfaceView playerSurface;
    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;
    public TextView channelResolutionText;
    public boolean fromCategory;
    public View channelInfoLayout;
    /**
     * Static, so shared across instances; onCreate snaps sizes near the usual values to 720/1080
     * and 1280/1920.
     */
    public static int screenHeight, screenWidth;
    public ZoneId serverZone;
    public ZoneId deviceZone;
    public LinearLayout categoryChannelLayout;
    /**
     * One-shot flag read by showChannelList: while true the list keeps its scroll position instead
     * of jumping to selectedIndex, and that call resets it.
     */
    public boolean skipSelection;
    /**
     * The channels shown in channelList; every category change, search and dialog edits this
     * vector in place and then calls channelAdapter.notifyDataSetChanged. selectedIndex indexes
     * into it.
     */
    public Vector<Channel> currentChannelsList = new Vector<>();
    public boolean isTablet;

    /**
     * Filled by updateTrackLists; each call replaces all three lists rather than adding to them.
     */
    public ArrayList<TrackOption> audioTracks;
    public ArrayList<TrackOption> videoTracks;
    public ArrayList<TrackOption> subtitleTracks;
    /**
     * Static and created only when null, so later instances of this activity reuse it; recentsDb
     * is opened fresh by each instance.
     */
    public static FavouritesDb favouritesDb;
    public RecentsDb recentsDb;
    /**
     * The last highlighted channel, or the first row of a newly chosen category; this is kept
     * apart from currentChannel, which is the one playing.
     */
    public Channel selectedChannel;
    /**
     * controlsVisible is true in full-player mode (lists hidden, overlay controls active) and
     * false in list mode; only showPlayerControls and showChannelList set it. autoPlay makes the
     * next playChannel call also show the player controls.
     */
    public boolean controlsVisible, autoPlay;
    public Animation fadeOutAnimation = null, fadeInAnimation = null;
    public Handler controlsHandler = null;
    public ImageView nextButton, prevButton, backArrowIcon;
    public LinearLayout backArrowLayout;
    public Button liveSearchButton;
    /**
     * reloadRunnable replays currentChannel; playChannel removes any pending run, so a scheduled
     * reload cannot fire after a newer switch.
     */
    public Handler reloadHandler = new Handler();
    public Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * Set by the item-selected listener (focus or D-pad highlight), not by clicks.
     */
    public Channel hoveredChannel;
    public static String dateFormatPattern = "yyyy-MM-dd";
    public static String timeFormatPattern = "HH:mm";
    public LinearLayout moviesLayout, seriesLayout, playlistLayout, settingLayout;
    /**
     * Form fields for the movie and series POST requests; each request's getParams copies whatever
     * this field holds when Volley builds the body.
     */
    public HashMap<String, String> requestParams;

    public boolean inFavourites = false;
    public boolean inRecents = false;
    /**
     * Kept in a field because the long-press dialog buttons read it after the listener has
     * returned.
     */
    public String pressedChannelName = "";
    public static LinkedList<Channel> linkedList = new LinkedList<>();
    public Runnable epgRefreshRunnable;
    /**
     * Programme length in milliseconds, last written by epgRefreshRunnable.
     */
    public long progressDuration;
    /**
     * Uptime of the last show or reset of the info panel; hideInfoRunnable hides the panel once
     * more than 5000 ms have passed since it.
     */
    public long infoShownAt;
    /**
     * -1 means nothing chosen yet; nextChannel and previousChannel step it only within the bounds
     * of currentChannelsList.
     */
    public int selectedIndex = -1;
    /**
     * True while a long-press dialog is open; item clicks are ignored until one of its buttons
     * clears it.
     */
    public boolean longPressActive = false;
    /**
     * Ends the hideInfoRunnable chain once the panel is hidden.
     */
    public boolean infoHidden = false;
    /**
     * Set in onDestroy; stops epgRefreshRunnable from posting itself again.
     */
    public boolean destroyed;
    /**
     * True for three seconds after a first back press in list mode; a second press inside that
     * window finishes the activity.
     */
    public Boolean exitPending;
    public Runnable killProcessRunnable;
    /**
     * Request code for starting the movies and series screens; onActivityResult replays the
     * channel only for results carrying it.
     */
    public static final int REQUEST_CODE = 1221;

    /**
     * If the view is absent, the null dereference is caught and printed, so the network callbacks
     * that call this carry on.
     */
    public void hideConnectingIndicator() {
        try {
            View connectingIndi = findViewById(R.id.connecting_indicator);
            connectingIndi.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showConnectingIndicator() {
        try {
            View connectingIndi = findViewById(R.id.connecting_indicator);
            connectingIndi.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sorts the renderer tracks of the current stream into audio, video and text lists.
    public final void updateTrackLists(MappingTrackSelector.MappedTrackInfo trackInfo) {
        // The lists are rebuilt before the null check, so a null trackInfo leaves all three empty
        // rather than holding the previous stream's tracks.
        subtitleTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();
        if (trackInfo == null) {
            return;
        }
        // Walks renderer, then track group, then track; each Format becomes one TrackOption
        // holding the group index, the group array and the renderer index.
        for (int renderer = 0; renderer < trackInfo.getRendererCount(); renderer++) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(renderer);
            for (int group = 0; group < trackGroups.length; group++) {
                TrackGroup trackGroup = trackGroups.get(group);
                for (int track = 0; track < trackGroup.length; track++) {
                    Format format = trackGroup.getFormat(track);
                    // The renderer type is read from the player, so the player must already exist
                    // when this runs.
                    int rendererType = player.getRendererType(renderer);
                    // Audio renderers go to the audio list and video renderers to the video list,
                    // labelled with format.bitrate as text. Text renderers go to the subtitle list
                    // except for "application/cea-608" tracks.
                    if (rendererType == C.TRACK_TYPE_AUDIO) {
                        audioTracks.add(new TrackOption(group, trackGroups, renderer, format.language));
                    } else if (rendererType == C.TRACK_TYPE_VIDEO) {
                        videoTracks.add(new TrackOption(group, trackGroups, renderer, String.valueOf(format.bitrate)));
                    } else if (rendererType == C.TRACK_TYPE_TEXT && !format.sampleMimeType.equals("application/cea-608")) {
                        subtitleTracks.add(new TrackOption(group, trackGroups, renderer, format.language));
                    }
                }
            }
        }
        // With any subtitle present, a placeholder option with group and renderer -1 goes to index
        // 0 ahead of the real tracks; two text tracks give a list of three. With no subtitles the
        // list stays empty.
        if (subtitleTracks.size() > 0) {
            subtitleTracks.add(0, new TrackOption(-1, null, -1, "dddddd"));
        }
    }

    public final void playUrl(String url) {
        // The player and its track selector are built once and kept until releasePlayer nulls
        // them; later calls reuse them and only swap the media source.
        if (player == null) {
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            DefaultLoadControl loadControl = new DefaultLoadControl();
            // Create the player
            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER), trackSelector, loadControl);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);

            // playerSurface must be looked up in onCreate before the first call; onCreate does
            // this before it plays the first channel.
            player.setVideoSurfaceView(playerSurface);

            // register to receive events as the player loads and starts
            player.addListener(new PlayerEventListener(this));
            player.addVideoListener(new PlaybackStartListener(this));
        }
        // Halts the previous stream before the new source is built and prepared.
        player.stop(false);
        // Prepare the player with the source.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        // Network reads go through OkHttp with the given user-agent string, and the bandwidth
        // meter is attached as the transfer listener.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter,
                new OkHttpDataSourceFactory(new OkHttpClient.Builder().build(), "cardimumtea"));
        // FLAG_ALLOW_NON_IDR_KEYFRAMES lets non-IDR keyframes act as sync points and
        // FLAG_DETECT_ACCESS_UNITS makes the TS reader find access-unit boundaries itself; these
        // flags reach only the progressive extractor branch below.
        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(
                DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);

        // The source type comes from the last path segment: a segment containing m3u8 or m3u (all
        // lower or all upper case) picks HLS, mpd picks DASH, anything else the progressive
        // extractor. A URL built by playChannel ends in the stream id, such as ".../42", so it
        // takes the extractor branch unless the id itself holds one of those markers.
        String lastPath = Uri.parse(url).getLastPathSegment();
        MediaSource mediaSource;
        if (lastPath.contains("m3u8") || lastPath.contains("m3u") || lastPath.contains("M3U8") || lastPath.contains("M3U")) {
            DefaultHlsExtractorFactory extractorFactory = new DefaultHlsExtractorFactory();
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(extractorFactory).createMediaSource(Uri.parse(url));
        } else if (lastPath.contains("mpd") || lastPath.contains("MPD")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
        } else {
            mediaSource = new ExtractorMediaSource(Uri.parse(url),
                    dataSourceFactory, defaultExtractorsFactory, new DefaultLoadErrorHandlingPolicy(), null, 1024 * 1024, null);
        }
        // When resumed is false the source is built but never prepared, so nothing starts playing.
        if (resumed) {
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_mobile_channels);
        // Read from a boolean resource, so it can differ by resource qualifier; it decides the
        // window setup here and whether hideSystemUi does anything.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            // to keep the screen on during video...
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // to hide the top status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            // to hide the action bar forcefully
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideSystemUi();
        } else {
            // to hide the top status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // to keep the screen on during video...
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        progressCalculator = new ProgressCalculator();

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoMobileChannelsAct", "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("ExoMobileChannelsAct", "Height: " + screenHeight);

        // Heights near 1080 or 720 are snapped: 1200 px becomes 1080 and 700 px becomes 720, while
        // 900 px stays 900. Widths get the same treatment below, so 1900 becomes 1920 and 1300
        // becomes 1280.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("ExoMobileChannelsAct", "Width: " + screenWidth);

        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        shortEpgList = (ListView) findViewById(R.id.short_epg);

        // epgAdapter is bound to shortEpgEntries, so loadShortEpg only has to refill that vector
        // and notify.
        epgAdapter = new EpgListAdapter(shortEpgEntries, this);

        shortEpgList.setAdapter(epgAdapter);

        playingSampleImage = (ImageView) findViewById(R.id.playing_sample_img);

        progressBar = (SeekBar) findViewById(R.id.progressBar2);
        // The bar runs from 0 to 100; updateProgress and epgRefreshRunnable write the result of
        // progressCalculator.percent into it.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        currentProgramView = (TextView) findViewById(R.id.channel_full_program);
        currentTimeView = (TextView) findViewById(R.id.current_program_date_time);
        nextProgramView = (TextView) findViewById(R.id.channel_next_full_program);
        nextTimeView = (TextView) findViewById(R.id.next_program_date_time);
        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelInfoLayout = findViewById(R.id.channel_info_layout);

        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelNameText = (TextView) findViewById(R.id.channel_full_name);
        // The formatters and zones exist only on Android O and later; the guide response handler
        // and epgRefreshRunnable check the same version before using them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dateFormat = new SimpleDateFormat(dateFormatPattern);
            timeFormat = new SimpleDateFormat(timeFormatPattern);

            // serverZone comes from AppConstants and deviceZone from the device default; both go
            // to EpgEntry.fromJson with every guide entry.
            serverZone = ZoneId.of(AppConstants.serverTimeZone);
            deviceZone = ZoneId.of(TimeZone.getDefault().getID());
            timeFormatter = DateTimeFormatter.ofPattern(timeFormatPattern);
            dateFormatter = DateTimeFormatter.ofPattern(dateFormatPattern);

            Log.d("ExoMobileChannelsAct", "onCreate: " + AppConstants.serverTimeZone + " " + serverZone + " " + deviceZone);
        }
        // This block shares one catch, so a throw part-way, for instance from an empty
        // liveCategories below, leaves the later listeners in this block unset.
        try {
            skipSelection = false;
            userName = AppConstants.username;
            password = AppConstants.password;
            inFavourites = false;
            resumed = true;
            // Both databases must exist before initFavouritesIfNeeded, which may clear them on the
            // first run.
            if (favouritesDb == null) {
                favouritesDb = new FavouritesDb(this);
            }
            recentsDb = new RecentsDb(this);
            initFavouritesIfNeeded();

            playerSurface = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d("ExoMobileChannelsAct", "onCreate: " + (screenWidth * 9 / 16));
            // The surface is kept unfocusable so D-pad focus stays on the two lists.
            playerSurface.clearFocus();
            playerSurface.setFocusable(false);

            playerSurface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the surface toggles the modes: list mode switches to the player,
                    // player mode goes back to the list.
                    if (!controlsVisible) {
                        showPlayerControls();
                    } else {
                        showChannelList();
                    }
                }
            });
            categoryList = (ListView) findViewById(R.id.cat_list);
            channelList = (ListView) findViewById(R.id.chan_list);
            channelResolutionText = (TextView) findViewById(R.id.channel_resolution);

            categoryAdapter = new ChannelCountAdapter(this, ChannelRegistry.getCategoryList());
            categoryList.setAdapter(categoryAdapter);

            // Positions 0 and 1 are Favourites and Recents, so position 2 is the first live
            // category, whose channels are loaded just below.
            categoryList.setSelection(2);

            currentChannelsList.clear();

            // Throws when there are no live categories, which skips the rest of this try block.
            ChannelCategory firstCategory = ChannelRegistry.liveCategories.get(0);
            currentChannelsList.addAll(firstCategory.channels);

            // The adapter receives currentChannelsList itself; later code edits that vector and
            // calls notifyDataSetChanged.
            channelAdapter = new ChannelAdapter2(this, R.layout.text_item49, currentChannelsList);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);

            channelList.requestFocus();

            channelList.setSelection(0);

            // play the first channel of the first category
            Vector<Channel> channels = firstCategory.channels;

            // selectedIndex becomes 0 only when the first category has channels; otherwise it
            // stays -1 and nothing starts playing.
            if (channels != null && !channels.isEmpty()) {
                selectedIndex = 0;

                playChannel(firstCategory.channels.get(0));
            }

            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // Category taps are ignored in full-player mode, where the lists are
                        // hidden.
                        if (controlsVisible) {
                            return;
                        }
                        fromCategory = true;

                        // The list is cleared before the branch, so a locked category shows an
                        // empty list until showLockDialog accepts the PIN.
                        currentChannelsList.clear();
                        // Category list positions 0 and 1 are Favourites and Recents. A position
                        // of 2 or more maps to ChannelRegistry.liveCategories.get(position - 2).
                        if (position == 0) {
                            // Favourites
                            inFavourites = true;
                            inRecents = false;

                            // Keys are stored as serverUrl plus channel name. Only keys with the
                            // current serverUrl prefix are used, and the name after the prefix
                            // must be in Channel.byName: a key serverUrl + "Sport 1" adds that
                            // channel, while a key from another server or for a channel no longer
                            // listed is skipped.
                            for (String fav : favouritesDb.getAll()) {
                                try {
                                    if (fav.startsWith(AppConstants.serverUrl)) {
                                        if (Channel.byName.get(fav.substring(AppConstants.serverUrl.length())) != null) {
                                            currentChannelsList.add(Channel.byName.get(fav.substring(AppConstants.serverUrl.length())));
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else if (position == 1) {
                            // Recently watched, newest first
                            inFavourites = false;
                            inRecents = true;

                            Vector<String> recents = recentsDb.getAll();
                            // Walks the stored keys from last to first, so later-stored channels
                            // come first; addToRecents does not add a key that is already stored,
                            // so a channel keeps the slot of its first viewing.
                            for (int y = recents.size() - 1; y >= 0; y--) {
                                String recentKey = recents.get(y);
                                if (recentKey.startsWith(AppConstants.serverUrl)) {
                                    if (Channel.byName.get(recentKey.substring(AppConstants.serverUrl.length())) != null) {
                                        currentChannelsList.add(Channel.byName.get(recentKey.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            inFavourites = false;
                            inRecents = false;

                            // Position 5, for example, shows liveCategories.get(3).
                            ChannelCategory cc = ChannelRegistry.liveCategories.get(position - 2);

                            // A category whose lower-cased name contains "adult" goes through the
                            // PIN dialog instead of being listed directly.
                            if (cc.name.toLowerCase().contains("adults") || cc.name.toLowerCase().contains("adult")) {
                                showLockDialog(cc);
                            } else {
                                currentChannelsList.addAll(cc.channels);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }

                        // selectedChannel follows the first row of the new list; for a locked
                        // category the list is still empty here, so selectedChannel keeps its old
                        // value.
                        try {
                            if (!currentChannelsList.isEmpty()) {
                                selectedChannel = currentChannelsList.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    try {
                        // a click while the player controls are showing brings the channel list back
                        if (controlsVisible) {
                            showChannelList();
                            return;
                        }
                        // The long-click listener returns false, so a normal click can follow a
                        // long press; this check drops that click while the dialog is open.
                        if (longPressActive) {
                            return;
                        }
                        // The position inside the current list, which nextChannel and
                        // previousChannel step from.
                        selectedIndex = position;

                        Channel ch = currentChannelsList.get(position);
                        // Plays the channel and switches straight to full-player mode.
                        playChannel(ch);
                        showPlayerControls();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        Log.d("ExoMobileChannelsAct", "onItemSelected: called...");
                        // Focus or D-pad movement only highlights and labels a channel; it does
                        // not start playback.
                        hoveredChannel = currentChannelsList.get(position);
                        selectedChannel = hoveredChannel;
                        viewingChannelText.setText(hoveredChannel.name);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Log.d("Bala", "long click pressed");
                    // Set before the dialog opens and cleared by each of its buttons; every branch
                    // makes the dialog non-cancelable, so a button press clears it.
                    longPressActive = true;

                    Channel ch = currentChannelsList.get(position);
                    if (ch != null) {
                        pressedChannelName = ch.name;

                        final Dialog dialog = new Dialog(ExoMobileChannelsActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogView);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception ec) {
                            ec.printStackTrace();
                        }
                        final TextView name = (TextView) dialogView.findViewById(R.id.fav_text);
                        final Button okButton = (Button) dialogView.findViewById(R.id.dialog_okay);
                        final Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_cancel);

                        // The action follows the list on screen: in Recents the channel is removed
                        // from recents, in Favourites it is removed from favourites, and in any
                        // live category it is added to favourites.
                        if (inRecents) {
                            okButton.setText(getResources().getString(R.string.remove));
                            name.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + pressedChannelName + getResources().getString(R.string.from_recents));
                            dialog.setCancelable(false);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // After the key is removed, the Recents list is rebuilt
                                        // from the database in the same last-to-first order as the
                                        // category click, then the category list is redrawn.
                                        recentsDb.remove(AppConstants.serverUrl + pressedChannelName);
                                        currentChannelsList.clear();

                                        Vector<String> recents = recentsDb.getAll();
                                        for (int i = recents.size() - 1; i >= 0; i--) {
                                            String recentKey = recents.get(i);
                                            if (recentKey.startsWith(AppConstants.serverUrl)) {
                                                if (Channel.byName.get(recentKey.substring(AppConstants.serverUrl.length())) != null) {
                                                    currentChannelsList.add(Channel.byName.get(recentKey.substring(AppConstants.serverUrl.length())));
                                                }
                                            }
                                        }

                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        channelList.setSelection(0);
                                        refreshCategoryAdapter();
                                        longPressActive = false;

                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                    } catch (Exception ec) {
                                        ec.printStackTrace();
                                    }

                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception eec) {
                                        eec.printStackTrace();
                                    }

                                }
                            });

                            dialog.show();

                        } else if (inFavourites) {
                            okButton.setText(getResources().getString(R.string.remove));
                            name.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + pressedChannelName + getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Favourites are rebuilt from the database after the
                                        // removal, using the same prefix check and Channel.byName
                                        // lookup as the category click.
                                        favouritesDb.remove(AppConstants.serverUrl + pressedChannelName);
                                        currentChannelsList.clear();
                                        for (String fav : favouritesDb.getAll()) {
                                            Channel favChannel = fav.startsWith(AppConstants.serverUrl) ? Channel.byName.get(fav.substring(AppConstants.serverUrl.length())) : null;
                                            if (favChannel != null) {
                                                currentChannelsList.add(favChannel);
                                            }
                                            Log.d("ExoMobileChannelsAct", "onClick:1 " + fav);
                                        }
                                        Log.d("ExoMobileChannelsAct", "onClick: " + currentChannelsList.size());
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        categoryList.clearFocus();
                                        refreshCategoryAdapter();
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();

                                        longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                    } catch (Exception ed) {
                                        ed.printStackTrace();
                                    }

                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception eb) {
                                        eb.printStackTrace();
                                    }

                                }
                            });

                            dialog.show();

                        } else {
                            okButton.setText(getResources().getString(R.string.add));
                            name.setText(getResources().getString(R.string.do_you_want_to_add_channel) + pressedChannelName + getResources().getString(R.string.to_favourite));
                            dialog.setCancelable(false);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // This dialog adds a key only when it is not already
                                        // stored; a repeat only shows a toast.
                                        if (favouritesDb.getAll().contains(AppConstants.serverUrl + pressedChannelName)) {
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                            Log.d("Bala", "exists");
                                        } else {
                                            Log.d("Bala", "channel is added to Db " + AppConstants.serverUrl.length() + " " + AppConstants.serverUrl + pressedChannelName);
                                            favouritesDb.add(AppConstants.serverUrl + pressedChannelName);
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();

                                        }
                                        refreshCategoryAdapter();
                                        longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();

                                        }
                                    } catch (Exception ec) {
                                        ec.printStackTrace();
                                    }

                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception ee) {
                                        ee.printStackTrace();
                                    }

                                }
                            });

                            dialog.show();

                        }
                    }

                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            // epgRefreshRunnable is built in the constructor; its first run comes 3 s after
            // creation, and it then posts itself every 8 s until onDestroy.
            new Handler().postDelayed(epgRefreshRunnable, 3000);

            nextButton = (ImageView) findViewById(R.id.next);
            prevButton = (ImageView) findViewById(R.id.prev);
            backArrowLayout = (LinearLayout) findViewById(R.id.back_arrow_layout);
            backArrowIcon = (ImageView) findViewById(R.id.back_arrow_iv);

            fadeOutAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.fade_out);
            fadeInAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.fade_in);

            // controlsHandler carries hideControlsRunnable so that each button press can cancel it
            // and post it again.
            controlsHandler = new Handler();
            backArrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (controlsVisible) {
                            showChannelList();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling before posting keeps one pending hide, 5 s after the latest
                    // press.
                    controlsHandler.removeCallbacks(hideControlsRunnable);

                    controlsHandler.postDelayed(hideControlsRunnable, 5000);

                    nextChannel();
                }
            });
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same 5 s restart as the next button.
                    controlsHandler.removeCallbacks(hideControlsRunnable);

                    controlsHandler.postDelayed(hideControlsRunnable, 5000);

                    previousChannel();
                }
            });

            playerSurface.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // A touch in list mode enters full-player mode. In player mode, visible
                    // buttons get their 5 s hide restarted, and faded-out buttons fade back in
                    // with a new hide scheduled.
                    if (!controlsVisible) {
                        showPlayerControls();
                    } else {
                        if (nextButton.isShown()) {
                            Log.d("LEE", "it is visible");
                            controlsHandler.removeCallbacks(hideControlsRunnable);

                            controlsHandler.postDelayed(hideControlsRunnable, 5000);
                        } else {
                            nextButton.startAnimation(fadeInAnimation);
                            prevButton.startAnimation(fadeInAnimation);
                            backArrowLayout.startAnimation(fadeInAnimation);
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);

                            controlsHandler.postDelayed(hideControlsRunnable, 5000);
                        }

                    }
                    // Every touch on the surface is consumed here.
                    return true;
                }
            });

            getWindowManager().getDefaultDisplay().getMetrics(metrics);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This sits outside the try above, so the search button is wired even when channel setup
        // throws.
        liveSearchButton = (Button) findViewById(R.id.live_search_button);
        liveSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });

        categoryChannelLayout = (LinearLayout) findViewById(R.id.cat_chan_layout);

        try {

            moviesLayout = (LinearLayout) findViewById(R.id.movies_layout);
            seriesLayout = (LinearLayout) findViewById(R.id.series_layout);
            playlistLayout = (LinearLayout) findViewById(R.id.playlist_layout);
            settingLayout = (LinearLayout) findViewById(R.id.setting_layout);

            // The four section shortcuts start hidden; a DelayedRevealRunnable receives this
            // activity after 1.5 s.
            moviesLayout.setVisibility(View.GONE);
            seriesLayout.setVisibility(View.GONE);
            playlistLayout.setVisibility(View.GONE);
            settingLayout.setVisibility(View.GONE);

            new Handler().postDelayed(new DelayedRevealRunnable(this), 1500);

            moviesLayout.setOnClickListener(new MoviesClickListener(this));
            seriesLayout.setOnClickListener(new SeriesClickListener(this));
            playlistLayout.setOnClickListener(new PlaylistClickListener(this));
            settingLayout.setOnClickListener(new SettingsClickListener(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Replaces the visible list with every channel in ChannelRegistry.allChannels whose name
     * contains the filter, ignoring case: "news" matches "World NEWS HD". An empty filter leaves
     * the list as it was, and a filter matching nothing leaves it empty.
     */
    public final void filterChannels(String filter) {
        try {
            if (filter.length() != 0) {
                currentChannelsList.clear();
                for (Channel c : ChannelRegistry.allChannels) {
                    if (c.name.toLowerCase().contains(filter.toLowerCase())) {
                        currentChannelsList.add(c);
                    }
                }
                channelAdapter.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the guide for one channel, keeps the current and next programme in shortEpgEntries,
     * and updates the info panel, the progress bar (through updateProgress) and the channel's
     * epgTitle. The synchronized lock covers only queuing the request; Volley runs the response
     * listener later on the main thread.
     */
    public final synchronized void loadShortEpg(String url, final Channel channel) {
        try {
            epgCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
            // Today's date in the device zone, passed to EpgEntry.fromJson with each entry.
            currentDateText = dateFormat.format(nowCalendar.getTime());
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }

            // The previous channel's results are cleared, so the response handler starts from null
            // values.
            currentProgramTitle = null;
            currentProgramTime = null;
            nextProgramTitle = null;
            nextProgramTime = null;

            currentEpgTitle = "";

            StringRequest request = new StringRequest(Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Parsing needs the zones and formatters that exist only on O and
                                // later; on older versions the response is dropped.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray jsonArray = jsonObject.getJSONArray("epg_listings");

                                    shortEpgEntries.clear();

                                    // only the current and the next programme are kept
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        EpgEntry entry = EpgEntry.fromJson(jsonArray.getJSONObject(i), serverZone, deviceZone, epgCalendar, timeFormatter, currentDateText, dateFormatter);
                                        if (entry != null) {
                                            // The cut-off is by array index, not by entries kept,
                                            // so only indexes 0 and 1 are used. If fromJson
                                            // returns null for index 0, no current programme is
                                            // set and the current panel below is cleared, while
                                            // index 1 still fills the next programme.
                                            if (i > 1) {
                                                break;
                                            }
                                            shortEpgEntries.add(entry);
                                            if (i == 0) {
                                                currentProgramTitle = entry.title;
                                                currentProgramTime = entry.start + " - " + entry.end;
                                                // Index 0 is taken as the programme on air, so the
                                                // progress bar is set from it at once.
                                                updateProgress(entry);
                                            }

                                            if (i == 1) {
                                                nextProgramTitle = entry.title;
                                                nextProgramTime = entry.start + " - " + entry.end;
                                            }
                                        }

                                    }

                                    epgAdapter.notifyDataSetChanged();
                                    shortEpgList.invalidate();

                                    // Each panel falls back to empty text when its programme is
                                    // missing, and a missing current programme also resets the
                                    // progress bar to 0.
                                    if (currentProgramView != null && currentTimeView != null && currentProgramTitle != null && currentProgramTime != null) {
                                        currentProgramView.setText(currentProgramTitle);
                                        currentTimeView.setText(currentProgramTime);
                                        currentEpgTitle = currentProgramTitle;
                                    } else {
                                        // currentEpgTitle becomes null here when no current
                                        // programme was found.
                                        currentEpgTitle = currentProgramTitle;
                                        currentProgramView.setText("");
                                        currentTimeView.setText("");
                                        if (progressBar != null) {
                                            progressBar.setProgress(0);
                                        }
                                    }

                                    if (nextProgramView != null && nextTimeView != null && nextProgramTitle != null && nextProgramTime != null) {
                                        nextProgramView.setText(nextProgramTitle);
                                        nextTimeView.setText(nextProgramTime);
                                    } else {
                                        nextProgramView.setText("");
                                        nextTimeView.setText("");
                                    }
                                    try {
                                        if (channel != null && channelAdapter != null) {
                                            // The title is stored on the Channel object, so the
                                            // adapter refresh that follows sees the new value.
                                            channel.epgTitle = currentEpgTitle;
                                            channelAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });

            // 4 s timeout and no retries; caching is off, so every switch fetches a fresh guide.
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
            request.setShouldCache(false);
            requestQueue.add(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Switches playback: resets the progress bar, cancels a pending reload, builds the URL
     * serverUrl/userName/password/streamId for playUrl, then schedules the guide load, records the
     * channel in recents and updates the name and logo. A null channel only clears autoPlay.
     * currentChannel is set after playUrl, so a throw inside playUrl leaves it on the previous
     * channel.
     */
    public void playChannel(Channel channel) {
        if (channel == null) {
            autoPlay = false;
            return;
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }

        reloadHandler.removeCallbacks(reloadRunnable);

        String streamID = channel.streamId;
        String url = AppConstants.serverUrl + "/" + userName + "/" + password + "/" + streamID;

        playUrl(url);

        Log.d("Bala", "ijkVideoView Actually Starts ");

        currentChannel = channel;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A visible sample image marks a pending guide load: if it is already showing,
                // only loadStartedAt moves, so the running poll waits 700 ms from this newer
                // switch. Three switches 300 ms apart therefore give one guide request, for the
                // last channel, roughly 700 ms after it.
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    loadStartedAt = SystemClock.uptimeMillis();
                } else {
                    // This starts the poll chain that loads the short EPG. Clearing epgLoaded lets
                    // epgLoadRunnable keep reposting itself until it fires.
                    epgLoaded = false;
                    new Handler().postDelayed(epgLoadRunnable, 100);
                    loadStartedAt = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Failures here are printed and playback carries on.
            addToRecents(channel.name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shown as "number. name", for example "12. News".
        channelNameText.setText(channel.number + ". " + channel.name);
        try {

            // An empty logo URL loads the placeholder drawable directly; otherwise the same
            // drawable stands in while loading and on error.
            if (channel.logoUrl.isEmpty()) {
                Glide.with(this).load(R.drawable.placefinal2).into(channelLogo);
            } else {
                Glide.with(this).load(channel.logoUrl).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelLogo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // autoPlay works once: it is honoured here and then cleared, just as the null-channel path
        // clears it.
        if (autoPlay) {
            showPlayerControls();
        }

        autoPlay = false;

    }

    /**
     * Sets the progress bar from one guide entry: its start and end texts and the current time are
     * parsed with timeParser, and elapsed and total milliseconds go to progressCalculator.percent.
     * epgRefreshRunnable repeats this arithmetic every 8 s. A null entry does nothing, and a parse
     * failure is printed with the bar left unchanged.
     */
    public final void updateProgress(EpgEntry e) {
        if (e != null) {
            try {
                Calendar cal = Calendar.getInstance();
                currentProgramStart = String.valueOf(e.start);
                currentTimeText = timeParser.format(cal.getTime());

                currentProgramEnd = String.valueOf(e.end);

                Date mDateProgramStart = timeParser.parse(currentProgramStart);
                Date mDateCurrent = timeParser.parse(currentTimeText);
                Date mDateProgramEnd = timeParser.parse(currentProgramEnd);
                int progressPercentage;

                // Taken only when the start text has a PM marker and the current time text an AM
                // marker. Elapsed time is one day minus (start minus now): start 23:00 and now
                // 01:00 give 22 h, so 86400 - 79200 = 7200 s elapsed.
                if ((currentProgramStart.contains("PM") || currentProgramStart.contains("pm")) && (currentTimeText.contains("AM") || currentTimeText.contains("am"))) {
                    // the programme started before midnight and it is now after midnight
                    long difference = mDateProgramStart.getTime() - mDateCurrent.getTime();
                    int elapsedHours = (int) (difference / (60 * 60 * 1000));
                    int elapsedMinutes = (int) (difference / (60 * 1000)) % 60;
                    long elapsedSeconds = (int) (difference / 1000) % 60;
                    long secondsTillNow = 86400L - (TimeUnit.HOURS.toSeconds(elapsedHours) + TimeUnit.MINUTES.toSeconds(elapsedMinutes) + elapsedSeconds);

                    difference = mDateProgramEnd.getTime() - mDateProgramStart.getTime();

                    int elapsedHours1 = (int) (difference / (60 * 60 * 1000));
                    int elapsedMinutes1 = (int) (difference / (60 * 1000)) % 60;
                    long elapsedSeconds1 = (int) (difference / 1000) % 60;

                    long programDuration = (86400L - (TimeUnit.HOURS.toSeconds(elapsedHours1) + TimeUnit.MINUTES.toSeconds(elapsedMinutes1) + elapsedSeconds1)) * 1000;
                    progressPercentage = progressCalculator.percent(secondsTillNow * 1000, programDuration);

                } else {

                    // Splitting the difference into hours, minutes and seconds and adding them
                    // back gives the same value cut to whole seconds. Start 20:00, now 20:30 and
                    // end 21:00 give 1800 s played and a duration of 3 600 000 ms.
                    long difference = mDateCurrent.getTime() - mDateProgramStart.getTime();
                    int elapsedHours = (int) (difference / (60 * 60 * 1000));
                    int elapsedMinutes = (int) (difference / (60 * 1000)) % 60;
                    long elapsedSeconds = (int) (difference / 1000) % 60;
                    long secondsTillNow = TimeUnit.HOURS.toSeconds(elapsedHours) + TimeUnit.MINUTES.toSeconds(elapsedMinutes) + elapsedSeconds;

                    difference = mDateProgramEnd.getTime() - mDateProgramStart.getTime();

                    int elapsedHours1 = (int) (difference / (60 * 60 * 1000));
                    int elapsedMinutes1 = (int) (difference / (60 * 1000)) % 60;
                    long elapsedSeconds1 = (int) (difference / 1000) % 60;

                    long programDuration = (TimeUnit.HOURS.toSeconds(elapsedHours1) + TimeUnit.MINUTES.toSeconds(elapsedMinutes1) + elapsedSeconds1) * 1000;
                    long timePlayed = secondsTillNow * 1000;
                    if (programDuration < 0) {
                        // the programme ends after midnight; after midnight the start lies on the
                        // day before
                        if (timePlayed < 0) timePlayed += TimeUnit.HOURS.toMillis(24);
                        // With lenient parsing "24:00" lands one day after "00:00", so the
                        // duration is the part before midnight plus the part after. Start 23:30,
                        // end 00:30 and now 00:10 give timePlayed -84 000 000 ms, which becomes 2
                        // 400 000 (40 min) after the 24 h shift, and a duration of 30 + 30 = 60
                        // min. At 23:50 timePlayed is already a positive 20 min and is not
                        // shifted.
                        Date dayEnd = timeParser.parse("24:00");
                        Date dayStart = timeParser.parse("00:00");
                        long beforeMidnight = dayEnd.getTime() - mDateProgramStart.getTime();
                        long wrappedDuration = mDateProgramEnd.getTime() - dayStart.getTime() + beforeMidnight;
                        progressPercentage = progressCalculator.percent(timePlayed, wrappedDuration);
                    } else {
                        progressPercentage = progressCalculator.percent(timePlayed, programDuration);
                    }
                }
                // The bar's maximum of 100 is set in onCreate.
                progressBar.setProgress(progressPercentage);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Asks for the parental PIN before listing a locked category. Blank or whitespace-only input
     * shows a toast; input equal to AppConstants.parentalPin appends the category's channels to
     * the list the caller already cleared and closes the dialog; anything else shows an error
     * toast and keeps the dialog open. Cancel closes it with the list left empty.
     */
    public void showLockDialog(final ChannelCategory category) {
        try {
            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.lock_dialog, null);
            final EditText lockEditText = (EditText) dialogView.findViewById(R.id.lock_et);
            final Button okButton = (Button) dialogView.findViewById(R.id.lock_ok_button);
            final Button cancelButton = (Button) dialogView.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ec) {
                ec.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((lockEditText.getText().toString().equals("") || isEmpty(lockEditText))) {
                        Toast.makeText(ExoMobileChannelsActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (AppConstants.parentalPin.equals((lockEditText.getText().toString()))) {
                        currentChannelsList.addAll(category.channels);
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(ExoMobileChannelsActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True for empty or whitespace-only text, such as "   ".
     */
    private static boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    /**
     * Stores serverUrl + name only when that exact key is absent, so an existing recent entry is
     * left where it is; nothing happens before recentsDb is opened.
     */
    public final void addToRecents(String name) {
        try {
            if (recentsDb != null && !recentsDb.getAll().contains(AppConstants.serverUrl + name)) {
                recentsDb.add(AppConstants.serverUrl + name);
            }
        } catch (Exception ed) {
            ed.printStackTrace();
        }
    }

    // Loads the short EPG once the channel has been playing for a moment.
    public Runnable epgLoadRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                // Polls every 100 ms until more than 700 ms have passed since loadStartedAt. It
                // then hides the sample image, which tells playChannel that the next switch must
                // start a new chain, and loads the guide for whichever channel is current at that
                // moment.
                if (SystemClock.uptimeMillis() - loadStartedAt > 700) {
                    epgLoaded = true;
                    playingSampleImage.setVisibility(View.GONE);
                    try {
                        // The GET URL carries the credentials and stream id as query parameters
                        // with limit=50; loadShortEpg still keeps only the first two entries.
                        String apiURL = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                        loadShortEpg(
                                apiURL,
                                currentChannel
                        );
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // The chain posts itself again only while epgLoaded is false.
                    if (!epgLoaded) {
                        new Handler().postDelayed(epgLoadRunnable, 100);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(b.d.a.a.j1.f_2.l(base));
    }

    /**
     * Enters full-player mode: hides the list layout, takes focus from both lists and shows the
     * info panel with its 5 s inactivity timer. If the panel is already up, only infoShownAt
     * moves, because the hide chain is already running. A panel shown at 0 s and touched again at
     * 3 s hides at about 9 s, the first one-second check after more than 5 s.
     */
    public void showPlayerControls() {
        categoryChannelLayout.setVisibility(View.GONE);
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        controlsVisible = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            // reset inactivity timer
            infoShownAt = SystemClock.uptimeMillis();
        } else {
            // initialize and spawn inactivity timer
            infoHidden = false;
            Handler hider = new Handler();
            hider.postDelayed(hideInfoRunnable, 1000);
            infoShownAt = SystemClock.uptimeMillis();

            // show the info panel
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        hideSystemUi();
    }

    /**
     * Only tablets hide the system bars, through HomeActivity.hideSystemUi.
     */
    public void hideSystemUi() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }

    // Hides the info panel after five seconds without activity.
    public Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Checks once a second. infoHidden ends the chain after the panel is hidden, and a
                // later show sets it back to false and starts a new chain.
                if (SystemClock.uptimeMillis() - infoShownAt > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (!infoHidden) {
                        Handler hider = new Handler();
                        hider.postDelayed(hideInfoRunnable, 1000);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Opens the movies screen for a result. If VodMovie.allMovies already has entries it starts at
     * once; otherwise it shows the connecting indicator and starts the chain loadMovieCategories
     * then loadMoviesAndOpen, which fetches categories, then streams, then opens the screen.
     */
    public void openMovies() {
        try {
            if (!VodMovie.allMovies.isEmpty()) {
                Intent openMoviesActivity = new Intent(this, MoviesMobileActivity.class);
                startActivityForResult(openMoviesActivity, REQUEST_CODE);
            } else {
                showConnectingIndicator();
                // requestParams must be filled before loadMovieCategories queues its request,
                // because getParams reads this field.
                requestParams = new HashMap<String, String>();
                requestParams.clear();
                requestParams.put("username", AppConstants.username);
                requestParams.put("password", AppConstants.password);
                requestParams.put("action", "get_vod_categories");
                loadMovieCategories();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * POSTs the form fields from requestParams to the API path and adds each returned category to
     * ChannelRegistry.movieCategories unless its playlistPrefix + categoryId key is among the
     * "movieptable" keys in LocalDb; a stored key for category 7 leaves category 7 out. Success
     * moves on to the stream request, and a network error hides the indicator and stops.
     */
    public final void loadMovieCategories() {
        // Each call builds a new Volley queue for a single request.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST,
                AppConstants.serverUrl + AppConstants.apiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            LocalDb localDb = new LocalDb(ExoMobileChannelsActivity.this);
                            Vector<String> ids = localDb.readKeys("movieptable");

                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                VodMovie m = VodMovie.fromJson(array.getJSONObject(i));

                                if (!ids.contains(AppConstants.playlistPrefix + m.categoryId))
                                    ChannelRegistry.movieCategories.add(m);
                            }

                            // getParams() reads the requestParams field when the request is sent. The
                            // field is replaced here before the second request is queued, so each
                            // request carries its own action.
                            requestParams = new HashMap<String, String>();
                            requestParams.clear();
                            requestParams.put("username", AppConstants.username);
                            requestParams.put("password", AppConstants.password);
                            requestParams.put("action", "get_vod_streams");
                            loadMoviesAndOpen();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideConnectingIndicator();
                        Log.d("mylog", "Volley error : " + error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Form-encoded content type to match the key/value body from getParams.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                // Returning null sends no body fields; otherwise the body is a copy of
                // requestParams as it stands at send time.
                if (requestParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<String, String>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }
        };
        // 10 s timeout with one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.f));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Second step: POSTs for the stream list, passes each JSON object to MovieInfoParser.parse
     * with an English-locale calendar, then hides the indicator and opens MoviesMobileActivity. A
     * parse or network failure hides the indicator and opens nothing.
     */
    public final void loadMoviesAndOpen() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST,
                AppConstants.serverUrl + AppConstants.apiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                MovieInfoParser.parse(array.getJSONObject(i), cal);
                            }

                            hideConnectingIndicator();
                            Intent openMoviesActivity = new Intent(ExoMobileChannelsActivity.this, MoviesMobileActivity.class);
                            startActivityForResult(openMoviesActivity, REQUEST_CODE);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            hideConnectingIndicator();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideConnectingIndicator();
                        Log.d("mylog", "Volley error : " + error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<String, String>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.f));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Same pattern as openMovies: a non-empty SeriesItem.allSeries opens TvSeriesMobileActivity
     * directly; otherwise loadSeriesCategories and then loadSeriesAndOpen fetch the data first.
     */
    public void openSeries() {
        try {
            if (!SeriesItem.allSeries.isEmpty()) {
                Intent openSeriesActivity = new Intent(this, TvSeriesMobileActivity.class);
                startActivityForResult(openSeriesActivity, REQUEST_CODE);
            } else {
                showConnectingIndicator();
                requestParams = new HashMap<String, String>();
                requestParams.clear();
                requestParams.put("username", AppConstants.username);
                requestParams.put("password", AppConstants.password);
                requestParams.put("action", "get_series_categories");
                loadSeriesCategories();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * POSTs to seriesApiPath; categories whose playlistPrefix + categoryId key is among the
     * "seriesptable" keys in LocalDb are skipped, and the rest go into
     * ChannelRegistry.seriesCategories.
     */
    public final void loadSeriesCategories() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST,
                AppConstants.serverUrl + AppConstants.seriesApiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            LocalDb localDb = new LocalDb(ExoMobileChannelsActivity.this);
                            Vector<String> ids = localDb.readKeys("seriesptable");

                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                SeriesItem s = SeriesItem.fromJson(array.getJSONObject(i));

                                if (!ids.contains(AppConstants.playlistPrefix + s.categoryId)) {
                                    ChannelRegistry.seriesCategories.add(s);
                                }
                            }

                            // Same hand-off as in loadMovieCategories: requestParams is replaced before
                            // the second request is queued, because getParams() reads the field at send
                            // time.
                            requestParams = new HashMap<String, String>();
                            requestParams.clear();
                            requestParams.put("username", AppConstants.username);
                            requestParams.put("password", AppConstants.password);
                            requestParams.put("action", "get_series");
                            loadSeriesAndOpen();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideConnectingIndicator();
                        Log.d("mylog", "Volley error : " + error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<String, String>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.f));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Parses each series object with SeriesDetail.parse and an English-locale calendar, then opens
     * TvSeriesMobileActivity with REQUEST_CODE; failures hide the indicator only.
     */
    public final void loadSeriesAndOpen() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST,
                AppConstants.serverUrl + AppConstants.seriesApiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                SeriesDetail.parse(array.getJSONObject(i), cal);
                            }

                            hideConnectingIndicator();
                            Intent openSeriesActivity = new Intent(ExoMobileChannelsActivity.this, TvSeriesMobileActivity.class);
                            startActivityForResult(openSeriesActivity, REQUEST_CODE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            hideConnectingIndicator();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("mylog", "Volley error : " + error);
                        hideConnectingIndicator();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<String, String>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.f));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Steps selectedIndex forward within currentChannelsList and plays that channel; at the end of
     * the list it replays currentChannel instead. With 5 channels and selectedIndex 4, 5 is not
     * below 5, so the same channel restarts. In full-player mode it also shows the info panel or
     * resets its timer, as showPlayerControls does.
     */
    public void nextChannel() {
        try {
            Channel c = currentChannel;

            if ((selectedIndex + 1) < currentChannelsList.size()) {
                ++selectedIndex;
                c = currentChannelsList.get(selectedIndex);
            }
            playChannel(c);
            if (controlsVisible) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    // reset inactivity timer
                    infoShownAt = SystemClock.uptimeMillis();
                } else {
                    // initialize and spawn inactivity timer
                    infoHidden = false;
                    Handler hider = new Handler();
                    hider.postDelayed(hideInfoRunnable, 1000);
                    infoShownAt = SystemClock.uptimeMillis();

                    // show the info panel
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirror of nextChannel: at index 0 or -1 it replays currentChannel.
     */
    public void previousChannel() {
        try {
            Channel c = currentChannel;
            if ((selectedIndex - 1) >= 0) {

                --selectedIndex;
                c = currentChannelsList.get(selectedIndex);
            }
            playChannel(c);

            if (controlsVisible) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    // reset inactivity timer
                    infoShownAt = SystemClock.uptimeMillis();
                } else {
                    // initialize and spawn inactivity timer
                    infoHidden = false;
                    Handler hider = new Handler();
                    hider.postDelayed(hideInfoRunnable, 1000);
                    infoShownAt = SystemClock.uptimeMillis();

                    // show the info panel
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Clears favourites and recents once, on the first run.
    public final void initFavouritesIfNeeded() {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("emptyfavhispref_normal", Context.MODE_PRIVATE);
            String marker = sharedPreferences.getString("emptyfavhispref_name_is", "");
            // Any stored marker other than "is_good" (ignoring case), including none, clears both
            // databases and stores the marker, so later launches keep their data. commit writes
            // synchronously, so the marker is saved before this returns.
            if (!marker.equalsIgnoreCase("is_good")) {
                recentsDb.clear();
                favouritesDb.clear();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("emptyfavhispref_name_is", "is_good");
                editor.commit();
            }
        } catch (Exception em) {
            em.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        Log.d("ExoMobileChannelsAct", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Any result code counts; only the request code is checked.
        switch (requestCode) {
            case REQUEST_CODE:
                resumed = true;
                playChannel(currentChannel);
                break;
        }
    }

    /**
     * Stops and releases the player and nulls the field, so the next playUrl builds a new one. A
     * second call does nothing because player is then null.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        // destroyed is set first, so epgRefreshRunnable stops posting itself.
        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // D-pad up and down change channel only in full-player mode; these keys still reach
        // super.onKeyDown afterwards.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && controlsVisible) {
            nextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && controlsVisible) {
            previousChannel();
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (controlsVisible) {
                // hide the info panel first, then bring back the channel list
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    showChannelList();
                }
                return true;
            }

            // The first back press in list mode shows a toast and opens a 3 s window; a second
            // press inside it finishes the activity, and 1.5 s later killProcessRunnable ends the
            // process.
            if (!exitPending) {

                Toast.makeText(this, getResources().getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();
                exitPending = true;
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 3000);
                return true;
            }

            finish();
            Handler h = new Handler();
            h.postDelayed(killProcessRunnable, 1500);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // resumed is cleared before the release, so a playUrl call made while paused prepares
            // no source.
            resumed = false;
            releasePlayer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // onPause released the player. Coming back with a result has replayed the channel already;
        // coming back from elsewhere (the home screen) replays it here.
        if (player == null && currentChannel != null) {
            playChannel(currentChannel);
        }
    }

    /**
     * Runs before onCreate, so timeParser, epgRefreshRunnable, exitPending and killProcessRunnable
     * are all set before anything can use them.
     */
    public ExoMobileChannelsActivity() {
        timeParser = new SimpleDateFormat(timeFormatPattern);
        // Refreshes the programme progress every eight seconds and reloads the EPG when the programme ends.
        epgRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Does nothing until a channel is set and shortEpgEntries has an entry, but
                    // still posts itself again at the end.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && currentChannel != null && shortEpgEntries != null && !shortEpgEntries.isEmpty()) {
                        Log.d("ExoMobileChannelsAct", "run: called...1");
                        Calendar cal = Calendar.getInstance();

                        // Compares entry 0's end text with the current time as HH:mm, so it can
                        // match only when EpgEntry.end uses the same form. While they match, each
                        // 8 s run requests the guide again; once a reload puts the next programme
                        // in entry 0, its end no longer matches.
                        if (shortEpgEntries.get(0).end.equalsIgnoreCase(timeParser.format(cal.getTime()))) {
                            Log.d("ExoMobileChannelsAct", "run: update please...");
                            loadShortEpg(
                                    AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50",
                                    currentChannel
                            );
                        }
                        // Same progress arithmetic as updateProgress, with the duration also
                        // stored in progressDuration.
                        if (!shortEpgEntries.isEmpty()) {
                            Log.d("ExoMobileChannelsAct", "run: run 222...");
                            currentProgramStart = String.valueOf(shortEpgEntries.get(0).start);
                            currentTimeText = timeParser.format(cal.getTime());

                            currentProgramEnd = String.valueOf(shortEpgEntries.get(0).end);

                            Date mDateProgramStart = timeParser.parse(currentProgramStart);
                            Date mDateCurrent = timeParser.parse(currentTimeText);
                            Date mDateProgramEnd = timeParser.parse(currentProgramEnd);
                            int progressPercentage;

                            if ((currentProgramStart.contains("PM") || currentProgramStart.contains("pm")) && (currentTimeText.contains("AM") || currentTimeText.contains("am"))) {
                                // the programme started before midnight and it is now after midnight
                                long difference = mDateProgramStart.getTime() - mDateCurrent.getTime();
                                int elapsedHours = (int) (difference / (60 * 60 * 1000));
                                int elapsedMinutes = (int) (difference / (60 * 1000)) % 60;
                                long elapsedSeconds = (int) (difference / 1000) % 60;
                                long secondsTillNow = 86400L - (TimeUnit.HOURS.toSeconds(elapsedHours) + TimeUnit.MINUTES.toSeconds(elapsedMinutes) + elapsedSeconds);

                                difference = mDateProgramEnd.getTime() - mDateProgramStart.getTime();

                                int elapsedHours1 = (int) (difference / (60 * 60 * 1000));
                                int elapsedMinutes1 = (int) (difference / (60 * 1000)) % 60;
                                long elapsedSeconds1 = (int) (difference / 1000) % 60;

                                long programDuration = (86400L - (TimeUnit.HOURS.toSeconds(elapsedHours1) + TimeUnit.MINUTES.toSeconds(elapsedMinutes1) + elapsedSeconds1)) * 1000;
                                progressDuration = programDuration;
                                progressPercentage = progressCalculator.percent(secondsTillNow * 1000, programDuration);

                            } else {

                                long difference = mDateCurrent.getTime() - mDateProgramStart.getTime();
                                int elapsedHours = (int) (difference / (60 * 60 * 1000));
                                int elapsedMinutes = (int) (difference / (60 * 1000)) % 60;
                                long elapsedSeconds = (int) (difference / 1000) % 60;
                                long secondsTillNow = TimeUnit.HOURS.toSeconds(elapsedHours) + TimeUnit.MINUTES.toSeconds(elapsedMinutes) + elapsedSeconds;

                                difference = mDateProgramEnd.getTime() - mDateProgramStart.getTime();

                                int elapsedHours1 = (int) (difference / (60 * 60 * 1000));
                                int elapsedMinutes1 = (int) (difference / (60 * 1000)) % 60;
                                long elapsedSeconds1 = (int) (difference / 1000) % 60;

                                long programDuration = (TimeUnit.HOURS.toSeconds(elapsedHours1) + TimeUnit.MINUTES.toSeconds(elapsedMinutes1) + elapsedSeconds1) * 1000;
                                long timePlayed = secondsTillNow * 1000;
                                if (programDuration < 0) {
                                    // the programme ends after midnight; after midnight the start
                                    // lies on the day before
                                    if (timePlayed < 0) timePlayed += TimeUnit.HOURS.toMillis(24);
                                    Date dayEnd = timeParser.parse("24:00");
                                    Date dayStart = timeParser.parse("00:00");
                                    long beforeMidnight = dayEnd.getTime() - mDateProgramStart.getTime();
                                    long wrappedDuration = mDateProgramEnd.getTime() - dayStart.getTime() + beforeMidnight;
                                    progressDuration = wrappedDuration;
                                    progressPercentage = progressCalculator.percent(timePlayed, wrappedDuration);
                                } else {
                                    progressDuration = programDuration;
                                    progressPercentage = progressCalculator.percent(timePlayed, programDuration);
                                }
                            }
                            progressBar.setProgress(progressPercentage);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posting sits outside the try, so an exception in one run does not end the cycle;
                // only onDestroy does.
                if (!destroyed) {
                    new Handler().postDelayed(epgRefreshRunnable, 8000);
                }
            }
        };
        exitPending = false;
        killProcessRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // killProcess ends this process, and System.exit follows in case that call
                    // returns.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } catch (Exception e) {

                }
            }
        };
    }

    /**
     * Leaves full-player mode: shows the lists, makes them focusable and focuses the channel list,
     * hides the overlay buttons and redraws the category list. The list scrolls to selectedIndex
     * unless skipSelection was set, which this call then resets.
     */
    public void showChannelList() {
        categoryChannelLayout.setVisibility(View.VISIBLE);

        if (!skipSelection) {
            try {

                // selectedIndex can outlast a list change, so setSelection is skipped when the
                // current list is too short for it.
                if (selectedIndex < currentChannelsList.size())
                    channelList.setSelection(selectedIndex);
            } catch (Exception ep) {
                ep.printStackTrace();
            }
        }
        skipSelection = false;

        playerSurface.clearFocus();
        playerSurface.setFocusable(false);

        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        controlsVisible = false;
        channelList.requestFocus();
        if (nextButton != null && prevButton != null && backArrowLayout != null) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }
        hideSystemUi();

        try {
            if (categoryAdapter != null)
                categoryAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Redraws the category list after favourites or recents change.
     */
    public final void refreshCategoryAdapter() {
        try {
            if (categoryAdapter != null)
                categoryAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Fades out the next/previous/back controls.
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("LEE", "here");
            // Acts only in full-player mode; in list mode showChannelList has already hidden the
            // buttons.
            if (controlsVisible) {
                nextButton.startAnimation(fadeOutAnimation);
                prevButton.startAnimation(fadeOutAnimation);
                backArrowLayout.startAnimation(fadeOutAnimation);

                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Blank or whitespace-only text shows a toast and keeps the dialog open; otherwise the dialog
     * closes and filterChannels runs with the text as typed, leading and trailing spaces included.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.live_mobile_search_dialog, null);
            final EditText searchET = (EditText) dialogView.findViewById(R.id.search_et);
            final Button okButton = (Button) dialogView.findViewById(R.id.search_ok_button);
            final Button cancelButton = (Button) dialogView.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ec) {
                ec.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (searchET != null && isEmpty(searchET)) {
                        Toast.makeText(ExoMobileChannelsActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        filterChannels(searchET.getText().toString());
                    }

                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
