/*
 * Plays live TV: a category grid and a channel grid sit beside an ExoPlayer surface, and a clicked
 * channel plays full screen with an info panel and short EPG. onCreate calls loadChannels to fill
 * ChannelRegistry.categories and the shared channels vector, then restores the last played channel
 * from LastPlayedStore or plays the third category's first channel. playChannel starts every
 * playback, resolving the stream redirect on a worker thread before startPlayback runs on the UI
 * thread. Player callbacks post reconnectTask to replay a stalled, ended or failed stream, and
 * Handler runnables poll uptime stamps to hide overlays and refresh clock and progress.
 */
package com.renritro.ibosston.LiveTv;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.tv.core.AppConstants;
import app.tv.core.ChannelRegistry;
import app.tv.core.ProgressCalculator;
import app.TrackOption;
import app.tv.core.adapter.CategoryAdapter;
import app.tv.core.adapter.ChannelAdapter;
import app.adapter.EpgListAdapter;
import app.adapter.EpgListAdapterTv;
import app.tv.core.db.CategoryDatabase;
import app.tv.core.db.ChannelDatabase;
import app.db.LastPlayedStore;
import app.db.LocalDb;
import app.tv.listeners.ShowTvBoxControlsRunnable;
import app.tv.listeners.TvBoxActionClickListener;
import app.tv.listeners.TvBoxDpadLeftKeyListener;
import app.tv.listeners.TvBoxFavouriteToggleListener;
import app.tv.listeners.TvBoxSelectPositionRunnable;
import app.model.EpgEntry;
import app.tv.core.model.LiveCategory;
import app.tv.core.model.LiveChannel;
import app.model.MovieInfoParser;
import app.model.SeriesDetail;
import app.model.SeriesItem;
import app.model.VodMovie;
import app.tv.core.support.ItemClickSupport;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.BaseGridView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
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
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.video.VideoListener;
import okhttp3.OkHttpClient;

import com.renritro.ibosston.HomeActivity;
import com.renritro.ibosston.M3uVod.M3uMoviesActivity;
import com.renritro.ibosston.M3uVod.M3uMoviesMobileActivity;
import com.renritro.ibosston.M3uVod.M3uTvSeriesActivity;
import com.renritro.ibosston.M3uVod.M3uTvSeriesMobileActivity;
import com.renritro.ibosston.MoviesMobileActivity;
import com.renritro.ibosston.MoviesOneActivity;
import com.renritro.ibosston.R;
import com.renritro.ibosston.Rearrange.RearrangeLiveTvCat;
import com.renritro.ibosston.Rearrange.RearrangeLiveTvChannels;
import com.renritro.ibosston.SettingActivity;
import com.renritro.ibosston.SettingsActivity;
import com.renritro.ibosston.TvSeriesMobileActivity;
import com.renritro.ibosston.TvSeriesOneActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvBoxExoNormalTvPlayerActivity extends AppCompatActivity {
    /**
     * Display size in pixels, read in onCreate with values near common sizes snapped. Both are
     * static, so one value is shared by every instance of this activity.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Patterns shared by the date and time formatters below. EPG start and end values must be in
     * this HH:mm form for the progress code to parse them.
     */
    public static String dateFormatPattern = "yyyy-MM-dd";
    public static String timeFormatPattern = "HH:mm";

    /**
     * Created on demand by initPlayer when startPlayback finds it null, and set back to null by
     * releasePlayer. A pause followed by a replay therefore builds a fresh player with new
     * listeners.
     */
    public SimpleExoPlayer player;
    /**
     * Category names, with the playlist prefix removed, taken from the catptable keys.
     * loadChannels moves every category whose name is listed here into adultCategories instead of
     * the visible list.
     */
    public Vector<String> hiddenCategoryNames = new Vector<>();
    /**
     * Categories kept out of the grid because their name is in hiddenCategoryNames.
     * SaveAllOrderTask writes them after the visible ones, so a reorder does not drop them from
     * the database.
     */
    public Vector<LiveCategory> adultCategories = new Vector<>();
    /**
     * Set only on API 26 and above. fetchShortEpg passes them to EpgEntry.fromJson and is called
     * only on those versions; older versions parse with listingParser instead.
     */
    public ZoneId serverZone, localZone;
    public DateTimeFormatter timeFormatter, dateFormatter;
    public ImageView epgOverlayImage;
    public UiModeManager uiModeManager;
    /**
     * Both are reset to the current time at the start of each short EPG request. todayDate is
     * formatted from epgCalendar, and nowCalendar is handed to the entry parser.
     */
    public Calendar epgCalendar;
    public Calendar nowCalendar;
    /**
     * The vector the channel adapter displays. Loaders clear and refill it in place, and the
     * adapters built over it are notified after each refill. nextChannel, previousChannel and the
     * click handlers index into it by position.
     */
    public Vector<LiveChannel> channels = new Vector<>();
    /**
     * Unsorted rows of the category last read by loadCategoryChannels, null until the first load.
     * filterChannels searches this list, so each search starts from the whole category rather than
     * from the previous result. loadFirstChannel plays its first entry.
     */
    public Vector<LiveChannel> categoryChannels;
    /**
     * When true, exitOverlayMode keeps the channel grid's current selection instead of moving it
     * back to currentChannelIndex. exitOverlayMode clears it again, so one set covers a single
     * exit.
     */
    public boolean skipSelectionRestore = false;
    /**
     * Id and name of the category the playing channel came from. playChannel saves them with the
     * channel name in LastPlayedStore, and the name also decides whether that save is skipped for
     * adult categories.
     */
    public String currentCategoryId;
    public String currentCategoryName;
    /**
     * Created on the first short EPG request and reused by later ones, whereas each VOD and series
     * request below builds its own queue.
     */
    public RequestQueue requestQueue;
    /**
     * Every reconnectTask post goes through this one handler, so a single removeCallbacks call
     * cancels all pending replays, whichever callback queued them.
     */
    public Handler reconnectHandler = new Handler();
    /**
     * The channel last passed to playChannel. reconnectTask replays it, the EPG tasks build their
     * request from its streamId, and ResolveStreamTask compares against that streamId to discard
     * redirects resolved for a channel already left.
     */
    public LiveChannel currentChannel;
    /**
     * startPlayback prepares the new source only while this is true. onPause clears it, and
     * onResume, onRestart and onActivityResult set it again, so a redirect that resolves after the
     * screen was paused does not start playback.
     */
    public boolean autoPlayEnabled;
    /**
     * When true, onRestart returns without replaying. onActivityResult sets it back to false
     * before its own replay.
     */
    public boolean restartSkipped;
    public String username, password;
    public String nextProgramTitle;
    public String nextProgramTimeRange;
    public ListView shortEpgList;
    /**
     * Number of rows in channels, shown as the total in the "(position / total)" counter. It is
     * refreshed whenever a category, the favourites list or a PIN-locked category is loaded.
     */
    public int channelTotal;
    /**
     * Set when the Favourite category or a saved favourite channel is loaded, and cleared when
     * another category is clicked.
     */
    public boolean isFavouriteMode = false;
    public TextView viewingProgramText, viewingDescText, viewingChannelText, channelCountText,
            channelNameText, channelProgramText, currentProgramTimeText, nextProgramNameText, nextProgramTimeText,
            categoryTitleText, seekSecondsText;
    /**
     * Title of the current programme from the latest EPG response. It is empty while a request is
     * pending and null when the response has no current programme. The response handler copies it
     * onto the requested channel with setProgramName.
     */
    public String channelProgramName;
    public String currentTimeString;
    public EpgListAdapter epgListAdapter;
    public EpgListAdapterTv epgListAdapterTv;

    /**
     * State for hideEpgTask. Each focus change in the channel grid refreshes lastEpgTouchTime. The
     * task hides the EPG overlay image once 700 ms pass without one, and sets the flag so its
     * polling stops.
     */
    public boolean epgOverlayHidden;
    public long lastEpgTouchTime;
    /**
     * The delay before reconnectTask replays a stalled, ended or failed channel.
     */
    public int reconnectDelayMillis = 5000;
    /**
     * Set by the first back press outside full screen and rearrange mode, and cleared by a handler
     * 3 s later. A second press inside that window finishes the activity.
     */
    public Boolean backPressedOnce = false;
    public CategoryAdapter categoryAdapter;
    /**
     * Category grid with a rearrange mode. A long press turns the mode on, and a click or the back
     * key turns it off and saves the order through SaveAllOrderTask.
     */
    public RearrangeLiveTvCat categoryList;
    public ChannelAdapter channelAdapter;
    /**
     * Channel grid with the same rearrange mode. Leaving the mode saves the order of channels
     * under the current category's key through SaveChannelOrderTask.
     */
    public RearrangeLiveTvChannels channelList;
    /**
     * rearrangeInfoLayout is the hint bar shown while either grid is in rearrange mode. seekLayout
     * shows the pending seek seconds and is hidden by seekHideRunnable.
     */
    public LinearLayout rearrangeInfoLayout, seekLayout;
    /**
     * Scratch strings reused by epgRefreshTask and updateProgressFromEpg: the current programme's
     * start and end and the current time, all in HH:mm form.
     */
    public String currentProgramStart;
    public String currentProgramTitle;
    public String currentProgramDesc;
    /**
     * Text of the last clicked category row. The click handler and SaveChannelOrderTask both pass
     * it to ChannelRegistry.findCategory, so the saved channel order goes to the category matching
     * this label. loadChannels resets it to an empty string.
     */
    public String currentCategoryLabel;
    public String viewingProgramInfo;
    /**
     * Today's date in yyyy-MM-dd, formatted at the start of each EPG request and passed to
     * EpgEntry.fromJson.
     */
    public String todayDate;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;

    public TextView moviesLabel, seriesLabel, playlistLabel, settingsLabel;
    public TextView timeText;
    public ImageView playlistIcon, seriesIcon, moviesIcon, settingsIcon;
    //database
    public LastPlayedStore lastPlayedStore;
    public CategoryDatabase categoryDb;
    public ChannelDatabase channelDb;

    public String currentProgramEnd;
    /**
     * Form fields for the next VOD or series POST. Each request's getParams reads this field when
     * Volley sends the request, not when it is queued. That is why a response handler can replace
     * the map and then queue the follow-up request with the new action.
     */
    public HashMap<String, String> requestParams;
    public RelativeLayout topLayout;
    public SurfaceView surfaceView;
    public ImageView playingOverlayImage;
    public ImageView channelLogo;
    public View channelInfoLayout;
    public SeekBar programProgressBar;
    public SeekBar channelProgressBar;
    public LinearLayout catChanLayout;
    public RelativeLayout videoContainer;
    /**
     * startPlayback shows videoContainer only while this is true. onCreate sets it to false, and
     * STATE_READY or the first rendered frame hide the container again.
     */
    public boolean showLoadingOverlay;
    public TextView resolutionView;
    public String resolutionText;
    /**
     * True while the video is full screen and the grids are hidden. Up and down keys then switch
     * channels, back returns to the grids, and clicks on grid rows are ignored.
     */
    public boolean inChannelNavigation;
    /**
     * Index in channels of the playing channel, -1 before any is chosen. nextChannel and
     * previousChannel step from it, and exitOverlayMode moves the grid selection back to it.
     */
    public int currentChannelIndex = -1;
    /**
     * One-based position shown in the counter; for example, focus on index 4 shows 5.
     */
    public int displayedChannelNumber = 0;
    /**
     * Stamp and flag for channelSwitchTask. They work like the EPG overlay pair above, but for the
     * playing overlay image.
     */
    public long lastChannelTouchTime;
    public boolean playingOverlayHidden;
    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    /**
     * Set in onDestroy. clockTask and epgRefreshTask check it before re-posting themselves, so
     * their loops end with the activity.
     */
    public boolean destroyed;
    /**
     * Stamp and flag for hideInfoTask, which hides the channel info panel 5 s after the last
     * refresh of the stamp.
     */
    public long infoLastTouchTime;
    public boolean infoHidden = false;
    /**
     * Seek amounts in seconds and the direction flags that seekHideRunnable applies once seek
     * input has rested for a second. All four are reset after each apply.
     */
    public int forwardSeconds;
    public int backwardSeconds;
    public boolean forwardPending;
    public boolean backwardPending;
    public long seekLastTouchTime;
    public boolean seekHidden = false;
    /**
     * Turns an elapsed time and a duration, both in ms, into the value set on the progress bars,
     * whose maximum is 100.
     */
    public ProgressCalculator progressCalculator;
    /**
     * Length in ms of the current programme, as last computed by epgRefreshTask.
     * updateProgressFromEpg works out the same figure but does not store it.
     */
    public long programDuration;
    public Button searchButton, favouriteButton;
    public LinearLayout moviesLayout, seriesLayout, playlistLayout, settingsLayout;
    /**
     * Track lists rebuilt by buildTrackList on each first rendered frame. They come from the
     * mapping held by trackSelector, which initPlayer creates together with the player.
     */
    public ArrayList<TrackOption> audioTracks;
    public ArrayList<TrackOption> textTracks;
    public ArrayList<TrackOption> videoTracks;
    public DefaultTrackSelector trackSelector;
    /**
     * Holds at most two entries: index 0 is the current programme and index 1 the next.
     * epgRefreshTask reads the end time of index 0 to decide when to fetch again.
     */
    public Vector<EpgEntry> epgEntries = new Vector<>();
    /**
     * entryTimeFormat both formats now and parses the EPG strings with HH:mm. All parsed Dates
     * therefore fall on the same day in the default zone, and their differences are plain clock
     * offsets; for example, 20:00 and 21:30 parse 5 400 000 ms apart.
     */
    public SimpleDateFormat listingParser = new SimpleDateFormat(timeFormatPattern);
    public SimpleDateFormat entryTimeFormat = new SimpleDateFormat(timeFormatPattern);

    // Hides the EPG overlay once the channel list focus has rested for a moment
    public Runnable hideEpgTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Polls every 100 ms and hides the overlay once more than 700 ms pass without a
                // focus change. Example: with focus at uptime 10 000, the checks up to 10 700 keep
                // polling and the check at 10 800 hides the overlay.
                if (SystemClock.uptimeMillis() - lastEpgTouchTime > 700) {
                    epgOverlayHidden = true;
                    epgOverlayImage.setVisibility(View.GONE);
                } else {
                    // Once the overlay is hidden the loop stops. The focus handler must therefore
                    // post the task again and clear the flag first, or the task would end after
                    // one pass.
                    if (!epgOverlayHidden)
                        new Handler().postDelayed(this, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posted 1.5 s after finish() on the second back press. It ends the whole process, not only
     * this activity.
     */
    public Runnable killProcessTask = new Runnable() {
        @Override
        public void run() {
            try {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(b.d.a.a.j1.f_2.l(newBase));
    }

    // Follows a single HTTP redirect manually and returns the final stream URL
    public String resolveRedirect(String url) {
        HttpURLConnection connection = null;
        try {
            URL requestUrl = new URL(url);
            connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setRequestProperty("User-Agent", "cardimumtea");
            // Automatic redirects are turned off so the Location header can be read here. Only one
            // hop is taken, so a redirect that points to another redirect returns the intermediate
            // address.
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            connection.setReadTimeout(5000);

            int status = connection.getResponseCode();
            Log.v("NormalExoTvAPlayerct", " - Status: " + status);

            // Only 301, 302 and 303 change the result. Any other status, an absent Location header
            // (which throws on the next line) or a connection error returns the input URL, so
            // playback still tries the original address.
            switch (status) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case HttpURLConnection.HTTP_MOVED_TEMP:

                    String location = connection.getHeaderField("Location");

                    // A Location starting with '/' is relative to the host, so the request's
                    // protocol and authority, including any port, are put in front of it.
                    if (location.startsWith("/")) {
                        location = requestUrl.getProtocol() + "://" + requestUrl.getAuthority() + location;
                    }
                    url = location;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }
        return url;
    }

    /**
     * Resolves the stream URL away from the main thread, then starts playback on the UI thread,
     * unless another channel has been chosen meanwhile.
     */
    public class ResolveStreamTask implements Runnable {
        public TvBoxExoNormalTvPlayerActivity activity;
        public String streamUrl;

        public ResolveStreamTask(TvBoxExoNormalTvPlayerActivity activity, String streamUrl) {
            this.activity = activity;
            this.streamUrl = streamUrl;
        }

        @Override
        public void run() {
            // Runs on the worker thread started by playChannel, so the blocking HTTP round trip
            // stays off the UI thread. Only the playback start is posted back.
            String resolved = resolveRedirect(streamUrl);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // currentChannel is read when the posted block runs, not when the thread
                    // started. A URL ending in "/123" starts playback only if the current
                    // channel's streamId is still 123, so a result for a channel the user already
                    // zapped away from is dropped.
                    if (streamUrl.endsWith("/" + currentChannel.streamId)) {
                        startPlayback(resolved);
                    }
                }
            });
        }
    }

    /**
     * These static helpers only forward to the matching instance method on the given activity,
     * which holds the logic.
     */
    public static void openM3uMoviesFor(TvBoxExoNormalTvPlayerActivity activity) {
        activity.openM3uMovies();
    }

    public static void updateProgressFor(TvBoxExoNormalTvPlayerActivity activity, EpgEntry entry) {
        activity.updateProgressFromEpg(entry);
    }

    public static void searchChannelsFor(TvBoxExoNormalTvPlayerActivity activity, String searchText) {
        activity.filterChannels(searchText);
    }

    public static void loadCategoryChannelsFor(TvBoxExoNormalTvPlayerActivity activity, String catId, boolean refreshList) {
        activity.loadCategoryChannels(catId, refreshList);
    }

    public static void setNavFocusableFor(TvBoxExoNormalTvPlayerActivity activity, boolean focusable) {
        activity.setNavFocusable(focusable);
    }

    public static void openM3uTvSeriesFor(TvBoxExoNormalTvPlayerActivity activity) {
        activity.openM3uTvSeries();
    }

    /**
     * Sets up the screen in a fixed order: layout and window flags, background, EPG adapter, views
     * and playback flags, then loadChannels, then the restore of the last played channel, and
     * finally the top navigation bar. loadChannels must come before the restore, because it
     * creates lastPlayedStore and channelDb and finds both grids.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // isTablet comes from a resource flag. It later picks between the large-screen and mobile
        // versions of the movies and series screens.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("NormalExoTvAPlayerct", "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " "
                + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // HomeActivity.isTv chooses the TV layout from the UI mode and density. The same test also
        // decides the EPG adapter below and the large-screen targets of the navigation items.
        setContentView(HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi)
                ? R.layout.activity_tv_box_exo_normal_tv_player_tv
                : R.layout.activity_tv_box_exo_normal_tv_player);
        // Tablets also hide the action bar and the system bars. Other devices only get full screen
        // and keep-screen-on.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideSystemUi();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // Glide loads the background asynchronously. When the load is cleared or fails, the
            // plain setting colour is used instead.
            Glide.with(this).load(R.drawable.live_tv_back).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    topLayout.setBackground(resource);
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(TvBoxExoNormalTvPlayerActivity.this,
                            R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(TvBoxExoNormalTvPlayerActivity.this,
                            R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                }
            });
        } catch (Exception e) {
            // A synchronous Glide failure gets the same fallback colour.
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("NormalExoTvAPlayerct", "metrics density: " + metrics.density);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Heights strictly between 1000 and 1400 become 1080, and heights between 650 and 800
        // become 720; for example, 1008 becomes 1080. Other values stay as read.
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d("NormalExoTvAPlayerct", "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d("NormalExoTvAPlayerct", "Width: " + screenWidth);
        // Widths strictly between 1850 and 2000 become 1920, and widths between 1200 and 1350
        // become 1280; for example, 1872 becomes 1920.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        shortEpgList = findViewById(R.id.short_epg);
        ArrayAdapter epgAdapter;
        // This choice must agree with the isTvBox test in the EPG handlers. They notify
        // epgListAdapterTv on TV boxes and epgListAdapter otherwise, and only the one created
        // here is non-null. Both adapters wrap epgEntries, which the handlers clear and refill in
        // place.
        if (HomeActivity.isTv(uiModeManager, metrics.densityDpi)) {
            epgListAdapterTv = new EpgListAdapterTv(epgEntries, this);
            epgAdapter = epgListAdapterTv;
        } else {
            epgListAdapter = new EpgListAdapter(epgEntries, this);
            epgAdapter = epgListAdapter;
        }
        shortEpgList.setAdapter(epgAdapter);
        // Index into ChannelRegistry.categories, used by the restore below when it looks up the
        // saved category by name.
        int catIndex = 0;
        // The short EPG list is made unfocusable here, so D-pad moves skip it.
        shortEpgList.setFocusable(false);
        playingOverlayImage = findViewById(R.id.playing_sample_img);
        epgOverlayImage = findViewById(R.id.epg_sample_img);
        try {
            searchButton = findViewById(R.id.search_button);
            favouriteButton = findViewById(R.id.favourite_button);
            searchButton.setVisibility(View.INVISIBLE);
            favouriteButton.setVisibility(View.INVISIBLE);
            // The search and favourite buttons are hidden now, and ShowTvBoxControlsRunnable is
            // posted to run 1.3 s later.
            new Handler().postDelayed(new ShowTvBoxControlsRunnable(this), 1300);
            searchButton.setOnClickListener(new TvBoxActionClickListener(this));
            // playlistPrefix + "_Favourite" is the same key that loadFavourites,
            // loadFavouriteChannel and SaveChannelOrderTask use.
            String favCatId = AppConstants.playlistPrefix + "_Favourite";
            favouriteButton.setOnClickListener(new TvBoxFavouriteToggleListener(this, favCatId));
            // The favourite button also gets its own handling of the D-pad left key.
            favouriteButton.setOnKeyListener(new TvBoxDpadLeftKeyListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewingProgramText = findViewById(R.id.viewing_channel_program);
        viewingDescText = findViewById(R.id.viewing_channel_desc);
        viewingChannelText = findViewById(R.id.viewing_channel_text);
        channelCountText = findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = findViewById(R.id.channel_full_logo);
        channelNameText = findViewById(R.id.channel_full_name);
        channelProgramText = findViewById(R.id.channel_full_program);
        categoryTitleText = findViewById(R.id.channels_category);
        currentProgramTimeText = findViewById(R.id.current_program_date_time);
        nextProgramNameText = findViewById(R.id.channel_next_full_program);
        nextProgramTimeText = findViewById(R.id.next_program_date_time);
        programProgressBar = findViewById(R.id.progressBar);
        programProgressBar.setProgress(0);
        programProgressBar.setMax(100);
        channelProgressBar = findViewById(R.id.progressBar2);
        channelProgressBar.setProgress(0);
        channelProgressBar.setMax(100);
        progressCalculator = new ProgressCalculator();
        forwardSeconds = 0;
        backwardSeconds = 0;
        forwardPending = false;
        backwardPending = false;
        seekSecondsText = findViewById(R.id.sec_forward);
        seekLayout = findViewById(R.id.forward_backward_layout);
        seekLayout.setVisibility(View.GONE);
        try {
            skipSelectionRestore = false;
            restartSkipped = false;
            username = AppConstants.username;
            password = AppConstants.password;
            isFavouriteMode = false;
            autoPlayEnabled = true;
            // channelDb is still null here, because loadChannels runs later, so the favourite
            // names are not read at this point. The "no" argument skips the grid refresh.
            refreshFavourites("no");
            surfaceView = findViewById(R.id.surfaceView);
            Log.d("NormalExoTvAPlayerct", "onCreate: " + screenWidth * 9 / 16);
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            // Tapping the video while it is full screen brings the grids back.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (inChannelNavigation) {
                        exitOverlayMode();
                    }
                }
            });
            resolutionView = findViewById(R.id.channel_resolution);
            videoContainer = findViewById(R.id.video_view_rl);
            showLoadingOverlay = false;
            rearrangeInfoLayout = findViewById(R.id.rearrange_info_layout);
            rearrangeInfoLayout.setVisibility(View.GONE);
            try {
                // The clock shows the time at once, and clockTask then refreshes it every 20 s.
                timeText = findViewById(R.id.vod_date_time);
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm");
                timeText.setText(clockFormat.format(calendar.getTime()));
                new Handler().postDelayed(clockTask, 20000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dateFormat = new SimpleDateFormat(dateFormatPattern);
            timeFormat = new SimpleDateFormat(timeFormatPattern);
            // java.time needs API 26. On older devices the zones and formatters stay null, and the
            // EPG is fetched with the legacy parser.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serverZone = ZoneId.of(AppConstants.serverTimeZone);
                localZone = ZoneId.of(TimeZone.getDefault().getID());
                timeFormatter = DateTimeFormatter.ofPattern(timeFormatPattern);
                dateFormatter = DateTimeFormatter.ofPattern(dateFormatPattern);
                Log.d("NormalExoTvAPlayerct", "onCreate: " + AppConstants.serverTimeZone + " " + serverZone + " " + localZone);
            }
            // The progress task first runs 3 s after start and then every 8 s.
            new Handler().postDelayed(epgRefreshTask, 3000);
            loadChannels();

            // Restore the last played category and channel when available
            String lastCategory = lastPlayedStore.getCategoryId();
            // The restore needs a saved category id first; without one, the default category
            // plays.
            if (lastCategory != null && !lastCategory.isEmpty()) {
                Log.d("NormalExoTvAPlayerct", "onCreate: reload...");
                String lastCatId = lastPlayedStore.getCategoryId();
                String lastCatName = lastPlayedStore.getCategoryName();
                String lastChannelName = lastPlayedStore.getChannelName();
                // All three saved values must be non-empty; a partial record plays the default
                // category instead.
                if (lastCatId != null && !lastCatId.isEmpty() && lastCatName != null && !lastCatName.isEmpty()
                        && lastChannelName != null && !lastChannelName.isEmpty()) {
                    Log.d("NormalExoTvAPlayerct", "onCreate1: " + lastCatId);
                    Log.d("NormalExoTvAPlayerct", "onCreate2: " + lastCatName);
                    Log.d("NormalExoTvAPlayerct", "onCreate4: " + lastChannelName);
                    // A saved Favourite category is restored from the favourites list.
                    // loadFavouriteChannel loads, searches and plays that list, and falls back to
                    // the default category on its own.
                    if (lastCatName.equalsIgnoreCase("Favourite")) {
                        loadFavouriteChannel(lastChannelName);
                    } else {
                        // Needs more than two categories, the same test loadFirstChannel uses.
                        // With two or fewer, channels stays as loadChannels cleared it, the name
                        // search below finds nothing, and loadFirstChannel runs.
                        if (ChannelRegistry.categories.size() > 2) {
                            // The database key is playlistPrefix, an underscore and the category
                            // id with spaces removed; for example, id "12 5" gives playlistPrefix
                            // + "_125". The false argument skips the grid refresh, because a new
                            // adapter is set two lines below.
                            loadCategoryChannels(AppConstants.playlistPrefix + "_" + lastCatId.replace(" ", "").trim(), false);
                            currentCategoryId = lastCatId;
                            currentCategoryName = lastCatName;
                        }
                        // A new adapter is bound over channels, which now holds the restored
                        // category sorted by sortIndex.
                        channelAdapter = new ChannelAdapter(this, channels, uiModeManager, metrics.densityDpi);
                        channelList.setAdapter(channelAdapter);
                        if (channels != null) {
                            int channelIndex = 0;
                            // Linear search by exact channel name, where the first match wins. A
                            // result of -1 means the saved channel is no longer in the category,
                            // so the default category plays.
                            while (true) {
                                if (channelIndex >= channels.size()) {
                                    channelIndex = -1;
                                    break;
                                }
                                if (channels.get(channelIndex).name.equals(lastChannelName)) {
                                    break;
                                }
                                channelIndex++;
                            }
                            if (channelIndex != -1) {
                                Log.d("NormalExoTvAPlayerct", "onCreate channel index: " + channelIndex);
                                currentChannelIndex = channelIndex;
                                categoryTitleText.setText(lastCatName);
                                // The counter is one-based; for example, index 4 of 20 channels
                                // shows "(5 / 20)".
                                int channelNumber = channelIndex + 1;
                                try {
                                    displayedChannelNumber = channelNumber;
                                    channelTotal = channels.size();
                                    if (channelCountText != null) {
                                        channelCountText.setText("(" + displayedChannelNumber + " / " + channelTotal + ")");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Looks up the restored category's row by name. When no name
                                // matches, the loop ends on the third row, the same default that
                                // loadFirstChannel uses.
                                while (true) {
                                    if (catIndex >= ChannelRegistry.categories.size()) {
                                        catIndex = 2;
                                        break;
                                    }
                                    if (ChannelRegistry.categories.get(catIndex).categoryName.equals(currentCategoryName)) {
                                        break;
                                    }
                                    catIndex++;
                                }
                                Log.d("NormalExoTvAPlayerct", "onCreate: cat index: " + catIndex);
                                if (catIndex != -1) {
                                    categoryList.setSelectedPosition(catIndex);
                                }
                                LiveChannel lastChannel = channels.get(channelIndex);
                                if (lastChannel != null) {
                                    final int selectedIndex = channelIndex;
                                    // Playback starts at once, while moving the grid selection and
                                    // focus to the restored row is delayed by 350 ms.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            channelList.setSelectedPosition(selectedIndex);
                                            channelList.requestFocus();
                                        }
                                    }, 350);
                                    playChannel(lastChannel);
                                } else {
                                    Log.d("NormalExoTvAPlayerct", "Fresh Load: 1");
                                    loadFirstChannel();
                                }
                            } else {
                                Log.d("NormalExoTvAPlayerct", "Fresh Load: 2");
                                loadFirstChannel();
                            }
                        } else {
                            Log.d("NormalExoTvAPlayerct", "Fresh Load: 3");
                            loadFirstChannel();
                        }
                    }
                } else {
                    Log.d("NormalExoTvAPlayerct", "Fresh Load: 4");
                    loadFirstChannel();
                }
            } else {
                Log.d("NormalExoTvAPlayerct", "Fresh Load: 5");
                loadFirstChannel();
            }
            catChanLayout = findViewById(R.id.cat_chan_layout);
            // The top bar is wired after the first channel has started, and it stays hidden for
            // its first 1.5 s.
            setupNavigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the player without resetting it, releases it, then clears the field so the next
     * startPlayback creates a new one through initPlayer. With no player it does nothing.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
    }

    /**
     * Creates the stores, rebuilds the category grid from the database and installs every grid
     * listener. It empties the shared category and channel collections first, so the grids are
     * rebuilt rather than appended to.
     */
    public final void loadChannels() {
        try {
            lastPlayedStore = new LastPlayedStore(this);

            categoryDb = new CategoryDatabase(this);
            channelDb = new ChannelDatabase(this);

            hiddenCategoryNames.clear();

            adultCategories.clear();

            // ChannelRegistry.categories is static and outlives this activity, so it is emptied
            // before refilling. Without this, a recreated screen would list every category twice.
            ChannelRegistry.categories.clear();
            channels.clear();

            currentCategoryLabel = "";

            // Hidden category keys are stored as the playlist prefix followed by the name. Only
            // rows of the current playlist are used, and the prefix is cut off; for example,
            // prefix "p1" and row "p1News" give "News".
            Vector<String> hiddenRows = new LocalDb(this).readKeys("catptable");

            if (hiddenRows.isEmpty() == false) {
                for (String row : hiddenRows) {

                    if (row.startsWith(AppConstants.playlistPrefix)) {
                        hiddenCategoryNames.add(row.substring(AppConstants.playlistPrefix.length()));
                    }
                }
            }

            categoryList = findViewById(R.id.live_tv_cat_list_view);
            categoryList.setNumColumns(1);
            channelList = findViewById(R.id.live_tv_channels_list_view);
            channelList.setNumColumns(1);

            ItemClickSupport.addTo(categoryList).onItemLongClick = (parentView, position, itemView) -> {
                Toast.makeText(this, getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();

                // Enable edit mode
                enableCategoryRearrange();
                return true;
            };

            ItemClickSupport.addTo(categoryList).onItemClick = (parentView, position, itemView) -> {

                // In rearrange mode a click only ends rearranging and saves the new category
                // order.
                if (categoryList.isReArrangeMode()) {
                    disableCategoryRearrange();
                } else {
                    try {
                        // Clicks on grid rows are ignored while the video is full screen.
                        if (inChannelNavigation) {
                            return;
                        }
                        if (itemView != null) {
                            TextView title = itemView.findViewById(R.id.cat_name);
                            if (title != null && categoryTitleText != null) {
                                categoryTitleText.setText(title.getText().toString());
                                currentCategoryLabel = title.getText().toString();
                            }
                        }

                        // channels is emptied before the lookup, so if the lookup throws, the
                        // outer catch leaves the grid with no rows.
                        channels.clear();

                        // findCategory resolves the row by its label text. The category's id and
                        // name become the current ones even before a PIN is entered for a locked
                        // category.
                        LiveCategory category = ChannelRegistry.findCategory(currentCategoryLabel);
                        currentCategoryId = category.categoryId;
                        currentCategoryName = category.categoryName;
                        if (currentCategoryName != null) {

                            // Favourite category
                            if (currentCategoryName.equals("Favourite")) {
                                isFavouriteMode = true;
                                loadFavourites();
                            }

                            // History category
                            else if (category.categoryName.equals("History")) {
                                isFavouriteMode = false;
                                loadHistory();
                            } else {
                                isFavouriteMode = false;
                                Log.d("NormalExoTvAPlayerct", "run: else called...");

                                //adult check...
                                if (category.categoryName.toLowerCase().contains("adults") ||
                                        category.categoryName.toLowerCase().contains("adult") ||
                                        category.categoryName.toLowerCase().contains("top xxx")) {

                                    showLockDialog(category);

                                } else {
                                    // Other categories load under playlistPrefix + "_" + the id
                                    // without spaces, and the grid is refreshed and reset to row
                                    // 0.
                                    loadCategoryChannels(AppConstants.playlistPrefix + "_" +
                                            category.categoryId.replace(" ", "").trim(), true);
                                }
                            }
                        }

                        // The counter restarts at position 1 of the new category. For a PIN-locked
                        // category channels is still empty here, so the counter shows "(1 / 0)"
                        // until the dialog sets it from the loaded rows.
                        try {
                            channelTotal = channels.size();
                            if (channelCountText != null) {
                                channelCountText.setText("(1 / " + channelTotal + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            ItemClickSupport.addTo(categoryList).onItemFocusChange = (parentView, position, itemView, hasFocus) -> {
            };

            ItemClickSupport.addTo(channelList).onItemLongClick = (parentView, position, itemView) -> {
                Toast.makeText(this, getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();

                // Enable edit mode
                enableChannelRearrange();
                return true;
            };

            ItemClickSupport.addTo(channelList).onItemClick = (parentView, position, itemView) -> {
                // In rearrange mode a click only ends rearranging and saves the channel order of
                // the current category.
                if (channelList.isReArrangeMode()) {
                    disableChannelRearrange();
                } else {
                    // Handle normal click when edit mode is off

                    try {
                        if (inChannelNavigation) {
                            return;
                        }
                        // The index is set before playChannel, so up and down in full screen step
                        // from the clicked row. The click then switches to full screen.
                        currentChannelIndex = position;
                        playChannel(channels.get(position));
                        enterOverlayMode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Focus moves only update the counter, the preview label and the EPG overlay. The
            // playing channel changes only on a click.
            ItemClickSupport.addTo(channelList).onItemFocusChange = (parentView, position, itemView, hasFocus) -> {
                if (hasFocus) {
                    try {
                        LiveChannel focusedChannel = channels.get(position);

                        try {
                            displayedChannelNumber = position + 1;
                            if (channelCountText != null) {
                                channelCountText.setText("(" + displayedChannelNumber + " / " + channelTotal + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        viewingChannelText.setText(focusedChannel.num + ". " + focusedChannel.name);
                        // A visible overlay only gets its stamp refreshed. A hidden one is shown
                        // again and hideEpgTask is restarted, with the flag cleared first so the
                        // task keeps polling.
                        if (epgOverlayImage.getVisibility() == View.VISIBLE) {
                            lastEpgTouchTime = SystemClock.uptimeMillis();
                        } else {
                            epgOverlayHidden = false;
                            new Handler().postDelayed(hideEpgTask, 100);
                            lastEpgTouchTime = SystemClock.uptimeMillis();
                            epgOverlayImage.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            //regular category loading, hidden categories are kept apart
            for (LiveCategory cat : categoryDb.getCategories(AppConstants.playlistPrefix)) {
                if (cat != null && hiddenCategoryNames.contains(cat.categoryName)) {
                    adultCategories.add(cat);
                } else {
                    ChannelRegistry.categories.add(cat);
                }
            }

            Collections.sort(ChannelRegistry.categories, (first, second) -> first.sortIndex - second.sortIndex);

            categoryAdapter = new CategoryAdapter(this, ChannelRegistry.categories,
                    uiModeManager, displayMetrics.densityDpi);
            categoryList.setAdapter(categoryAdapter);

            // The third row starts selected, matching the default category that loadFirstChannel
            // plays.
            categoryList.requestFocus();
            categoryList.setSelectedPosition(2);

            try {
                categoryList.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
                    @Override
                    public boolean onUnhandledKey(KeyEvent keyEvent) {
                        // D-pad right from the categories jumps to the first channel. For 500 ms
                        // the search, favourite and navigation views cannot take focus, and then
                        // they are made focusable again.
                        if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT &&
                                (keyEvent.getAction()) == KeyEvent.ACTION_DOWN)) {
                            try {
                                searchButton.setFocusable(false);
                                favouriteButton.setFocusable(false);
                                setNavFocusable(false);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchButton.setFocusable(true);
                                        favouriteButton.setFocusable(true);
                                        setNavFocusable(true);
                                    }
                                }, 500);


                                channelList.setSelectedPosition(0);
                                channelList.requestFocus();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP &&
                                keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                            if (categoryList != null) {
                                if (categoryList.getSelectedPosition() != -1 &&
                                        categoryList.getSelectedPosition() == 0) {
                                    moviesLayout.requestFocus();
                                }
                            }
                        }
                        // Returning false leaves the key to the grid's normal handling as well.
                        return false;
                    }
                });
                channelList.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
                    @Override
                    public boolean onUnhandledKey(KeyEvent keyEvent) {
                        // From the channel grid, right goes to the search button, and up from the
                        // first row goes to the playlist item.
                        if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT &&
                                (keyEvent.getAction()) == KeyEvent.ACTION_DOWN)) {
                            try {
                                searchButton.requestFocus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP &&
                                keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                            if (channelList != null) {
                                if (channelList.getSelectedPosition() != -1 &&
                                        channelList.getSelectedPosition() == 0) {
                                    playlistLayout.requestFocus();
                                }
                            }
                        }
                        return false;
                    }
                });
                // Left and up from the search button lead back to the channel grid.
                searchButton.setNextFocusLeftId(R.id.live_tv_channels_list_view);
                searchButton.setNextFocusUpId(R.id.live_tv_channels_list_view);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TV boxes and tablets get the large-screen movie screen, and phones get the mobile one. Like
     * every screen opened here it uses request code 1221, and onActivityResult answers that code
     * by replaying the current channel.
     */
    public final void openM3uMovies() {
        try {
            Intent intent;
            if (HomeActivity.isTv((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                intent = new Intent(this, M3uMoviesActivity.class);
            } else if (isTablet) {
                intent = new Intent(this, M3uMoviesActivity.class);
            } else {
                intent = new Intent(this, M3uMoviesMobileActivity.class);
            }
            startActivityForResult(intent, 1221);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same device split as openM3uMovies, for the series screens.
     */
    public final void openM3uTvSeries() {
        try {
            Intent intent;
            if (HomeActivity.isTv((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                intent = new Intent(this, M3uTvSeriesActivity.class);
            } else if (isTablet) {
                intent = new Intent(this, M3uTvSeriesActivity.class);
            } else {
                intent = new Intent(this, M3uTvSeriesMobileActivity.class);
            }
            startActivityForResult(intent, 1221);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the first channel of the third category, the default selection. With two or fewer
     * categories channels is left as it was, and nothing plays unless categoryChannels was already
     * loaded.
     */
    public final void loadFirstChannel() {
        try {

            /* Loading default channel if there is no channel in user database */
            if (ChannelRegistry.categories.size() > 2) {

                loadCategoryChannels(AppConstants.playlistPrefix + "_" +
                        ChannelRegistry.categories.get(2).categoryId.replace(" ", "").trim(), false);

                currentCategoryId = ChannelRegistry.categories.get(2).categoryId;
                currentCategoryName = ChannelRegistry.categories.get(2).categoryName;
            }

            // The grid is hidden right after the adapter swap below and shown again 1.5 s later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelList.setVisibility(View.VISIBLE);
                }
            }, 1500);

            channelAdapter = new ChannelAdapter(this, channels, uiModeManager, displayMetrics.densityDpi);
            channelList.setAdapter(channelAdapter);
            channelList.setVisibility(View.INVISIBLE);

            try {
                if (channels != null && channels.isEmpty() == false) {
                    channelTotal = channels.size();
                    if (channelCountText != null) {
                        channelCountText.setText("(1" + " / " + channelTotal + ")");
                    }

                    viewingChannelText.setText(channels.get(0).num + ". " + channels.get(0).name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Playback takes the first row of categoryChannels, in database order. The label above
            // shows the first row of channels after sorting by sortIndex.
            if (categoryChannels != null && categoryChannels.isEmpty() == false) {
                currentChannelIndex = 0;
                playChannel(categoryChannels.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the movie screen at once when VodMovie.allMovies already holds movies. Otherwise it
     * shows the connecting indicator and starts a two-step fetch: fetchVodStreams posts
     * get_vod_categories, then openMoviesScreen posts get_vod_streams and opens the screen.
     */
    public void openMovies() {
        try {
            if (VodMovie.allMovies.isEmpty() == false) {
                Intent intent;
                if (HomeActivity.isTv((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                    intent = new Intent(this, MoviesOneActivity.class);
                } else if (isTablet) {
                    intent = new Intent(this, MoviesOneActivity.class);
                } else {
                    intent = new Intent(this, MoviesMobileActivity.class);
                }
                startActivityForResult(intent, 1221);
            } else {
                showConnecting();
                requestParams = new HashMap<>();
                requestParams.put("username", AppConstants.username);
                requestParams.put("password", AppConstants.password);
                requestParams.put("action", "get_vod_categories");
                fetchVodStreams();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as openMovies, for series. A filled SeriesItem.allSeries opens the screen at once;
     * otherwise get_series_categories and then get_series are fetched.
     */
    public void openTvSeries() {
        try {
            if (SeriesItem.allSeries.isEmpty() == false) {
                Intent intent;
                if (HomeActivity.isTv((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                    intent = new Intent(this, TvSeriesOneActivity.class);
                } else if (isTablet) {
                    intent = new Intent(this, TvSeriesOneActivity.class);
                } else {
                    intent = new Intent(this, TvSeriesMobileActivity.class);
                }
                startActivityForResult(intent, 1221);
            } else {
                showConnecting();
                requestParams = new HashMap<>();
                requestParams.put("username", AppConstants.username);
                requestParams.put("password", AppConstants.password);
                requestParams.put("action", "get_series_categories");
                fetchSeriesStreams();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of the movie fetch. It posts the current requestParams, keeps each category whose
     * id is not hidden in movieptable, swaps requestParams to get_vod_streams and starts the
     * second step. A new Volley queue is created on each call.
     */
    public final void fetchVodStreams() {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.serverUrl + AppConstants.apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                try {
                    Vector<String> hiddenMovieCategoryIds = new LocalDb(TvBoxExoNormalTvPlayerActivity.this).readKeys("movieptable");

                    JSONArray jsonArray = new JSONArray(body);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        VodMovie movie = VodMovie.fromJson(jsonArray.getJSONObject(i));
                        // Hidden ids are stored with the playlist prefix directly in front and no
                        // separator; for example, prefix "p1" and category "7" match the key
                        // "p17".
                        if (hiddenMovieCategoryIds.contains(AppConstants.playlistPrefix + movie.categoryId) == false) {
                            ChannelRegistry.movieCategories.add(movie);
                        }
                    }

                    // requestParams must be replaced before openMoviesScreen queues its request,
                    // because that request's getParams reads the field when it is sent.
                    requestParams = new HashMap<>();
                    requestParams.put("username", AppConstants.username);
                    requestParams.put("password", AppConstants.password);
                    requestParams.put("action", "get_vod_streams");

                    openMoviesScreen();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // On failure the indicator is hidden, and nothing else happens beyond the retry policy
            // below.
            @Override
            public void onErrorResponse(VolleyError error) {
                hideConnecting();
                Log.e("mylog", "Volley error : " + error);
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

                // A null map makes Volley send the POST without a body.
                if (requestParams == null) {
                    return null;
                }

                // Posting parameters to post url.
                Map<String, String> params = new HashMap<String, String>();

                Set<String> keys = requestParams.keySet();

                for (String key : keys) {
                    String data = requestParams.get(key);
                    params.put(key, data);
                }

                return params;
            }
        };
        // 10 s timeout with one retry. The backoff multiplier 1.0 adds the current timeout to
        // itself, so the retry waits 20 s.
        request.setRetryPolicy(new
                DefaultRetryPolicy(10000,
                1,
                1.0f));

        // Caching is off, so every open fetches the lists again.
        request.setShouldCache(false);
        queue.add(request);
    }


    /**
     * Series counterpart of fetchVodStreams. Hidden ids come from seriesptable, kept entries go to
     * ChannelRegistry.seriesCategories, and the next action is get_series.
     */
    public final void fetchSeriesStreams() {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.serverUrl + AppConstants.seriesApiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                try {
                    Vector<String> hiddenSeriesCategoryIds = new LocalDb(TvBoxExoNormalTvPlayerActivity.this).readKeys("seriesptable");

                    JSONArray jsonArray = new JSONArray(body);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SeriesItem seriesItem = SeriesItem.fromJson(jsonArray.getJSONObject(i));
                        if (hiddenSeriesCategoryIds.contains(AppConstants.playlistPrefix + seriesItem.categoryId) == false) {
                            ChannelRegistry.seriesCategories.add(seriesItem);
                        }
                    }

                    requestParams = new HashMap<>();
                    requestParams.put("username", AppConstants.username);
                    requestParams.put("password", AppConstants.password);
                    requestParams.put("action", "get_series");

                    openSeriesScreen();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideConnecting();
                Log.e("mylog", "Volley error : " + error);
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

                // Posting parameters to post url.
                Map<String, String> params = new HashMap<String, String>();

                Set<String> keys = requestParams.keySet();

                for (String key : keys) {
                    String data = requestParams.get(key);
                    params.put(key, data);
                }

                return params;
            }
        };
        request.setRetryPolicy(new
                DefaultRetryPolicy(10000,
                1,
                1.0f));

        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Second step of the movie fetch. It posts get_vod_streams, which fetchVodStreams put in
     * requestParams, and passes each entry with one shared English-locale calendar to
     * MovieInfoParser.parse. It then hides the indicator and opens the screen chosen by device
     * type. An exception while parsing skips the rest, so the indicator stays visible and no
     * screen opens.
     */
    public final void openMoviesScreen() {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.serverUrl + AppConstants.apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                try {
                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                    JSONArray jsonArray = new JSONArray(body);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MovieInfoParser.parse(jsonArray.getJSONObject(i), calendar);
                    }

                    hideConnecting();

                    if (HomeActivity.isTv((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                        startActivityForResult(new Intent(TvBoxExoNormalTvPlayerActivity.this, MoviesOneActivity.class), 1221);
                    } else if (isTablet) {
                        startActivityForResult(new Intent(TvBoxExoNormalTvPlayerActivity.this, MoviesOneActivity.class), 1221);
                    } else {
                        startActivityForResult(new Intent(TvBoxExoNormalTvPlayerActivity.this, MoviesMobileActivity.class), 1221);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideConnecting();
                Log.e("mylog", "Volley error : " + error);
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

                // Posting parameters to post url.
                Map<String, String> params = new HashMap<String, String>();

                Set<String> keys = requestParams.keySet();

                for (String key : keys) {
                    String data = requestParams.get(key);
                    params.put(key, data);
                }

                return params;
            }
        };
        request.setRetryPolicy(new
                DefaultRetryPolicy(10000,
                1,
                1.0f));

        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Series counterpart of openMoviesScreen; each entry is parsed with SeriesDetail.parse.
     */
    public final void openSeriesScreen() {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.serverUrl + AppConstants.seriesApiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                try {
                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                    JSONArray jsonArray = new JSONArray(body);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SeriesDetail.parse(jsonArray.getJSONObject(i), calendar);
                    }

                    hideConnecting();

                    if (HomeActivity.isTv((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                        startActivityForResult(new Intent(TvBoxExoNormalTvPlayerActivity.this, TvSeriesOneActivity.class), 1221);
                    } else if (isTablet) {
                        startActivityForResult(new Intent(TvBoxExoNormalTvPlayerActivity.this, TvSeriesOneActivity.class), 1221);
                    } else {
                        startActivityForResult(new Intent(TvBoxExoNormalTvPlayerActivity.this, TvSeriesMobileActivity.class), 1221);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("mylog", "Volley error : " + error);
                hideConnecting();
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

                // Posting parameters to post url.
                Map<String, String> params = new HashMap<String, String>();

                Set<String> keys = requestParams.keySet();

                for (String key : keys) {
                    String data = requestParams.get(key);
                    params.put(key, data);
                }

                return params;
            }
        };
        request.setRetryPolicy(new
                DefaultRetryPolicy(10000,
                1,
                1.0f));

        request.setShouldCache(false);
        queue.add(request);
    }

    public final void refreshCategories() {
        try {
            if (categoryAdapter != null) {
                categoryAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the favourites list under playlistPrefix + "_Favourite" and refreshes
     * ChannelRegistry.favouriteNames from the same key. It then sorts by sortIndex and selects row
     * 0. If channelDb is absent, the catch leaves channels empty.
     */
    public final void loadFavourites() {

        try {

            channels.clear();
            ChannelRegistry.favouriteNames.clear();

            String favouriteKey = AppConstants.playlistPrefix + "_" + "Favourite";

            //fetch selected favourite channels...
            channels.addAll(channelDb.getChannels(favouriteKey));

            //fetch favourite channels list to check favourite or not..
            ChannelRegistry.favouriteNames.addAll(channelDb.getChannelNames(favouriteKey));

            Collections.sort(channels, (first, second) -> first.sortIndex - second.sortIndex);

            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();
            channelList.setSelectedPosition(0);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * History rows keep the order the database returns. Unlike the other loaders, there is no
     * sortIndex sort.
     */
    public final void loadHistory() {
        try {

            channels.clear();

            String historyKey = AppConstants.playlistPrefix + "_" + "History";

            //fetch selected History channels...
            channels.addAll(channelDb.getChannels(historyKey));

            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();
            channelList.setSelectedPosition(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Restores the favourite category and plays the given channel from it
    public final void loadFavouriteChannel(String channelName) {
        try {
            isFavouriteMode = true;
            // Sets the same category fields the click handler would, so playChannel saves this
            // channel under Favourite again.
            currentCategoryId = "0";
            currentCategoryName = "Favourite";
            categoryTitleText.setText("Favourite");
            // Without channelDb nothing is loaded, and the default category plays instead.
            if (channelDb != null) {
                channels.clear();
                ChannelRegistry.favouriteNames.clear();
                String favouriteKey = AppConstants.playlistPrefix + "_Favourite";
                channels.addAll(channelDb.getChannels(favouriteKey));
                ChannelRegistry.favouriteNames.addAll(channelDb.getChannelNames(favouriteKey));
                Collections.sort(channels, (first, second) -> first.sortIndex - second.sortIndex);
                if (channels != null && !channels.isEmpty()) {
                    channelAdapter = new ChannelAdapter(this, channels, uiModeManager, displayMetrics.densityDpi);
                    channelList.setAdapter(channelAdapter);
                    int index = 0;
                    while (true) {
                        if (index >= channels.size()) {
                            index = -1;
                            break;
                        }
                        if (channels.get(index).name.equals(channelName)) {
                            break;
                        }
                        index++;
                    }
                    // Each branch that does not find and play the named channel ends in
                    // loadFirstChannel below. The successful path returns early.
                    if (index != -1) {
                        currentChannelIndex = index;
                        categoryList.setSelectedPosition(0);
                        LiveChannel channel = channels.get(index);
                        if (channel != null) {
                            // The grid selection moves to the restored row 350 ms later, as in
                            // onCreate.
                            new Handler().postDelayed(new TvBoxSelectPositionRunnable(this, index), 350);
                            playChannel(channel);
                            int channelNumber = index + 1;
                            try {
                                displayedChannelNumber = channelNumber;
                                channelTotal = channels.size();
                                if (channelCountText != null) {
                                    channelCountText.setText("(" + displayedChannelNumber + " / " + channelTotal + ")");
                                }
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        Log.d("NormalExoTvAPlayerct", "Fav Fresh Load: 1");
                    } else {
                        Log.d("NormalExoTvAPlayerct", "Fav Fresh Load: 2");
                    }
                } else {
                    Log.d("NormalExoTvAPlayerct", "Fav Fresh Load: 2");
                }
            } else {
                Log.d("NormalExoTvAPlayerct", "Fav Fresh Load: 5");
            }
            loadFirstChannel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a media source for the resolved URL and prepares the player, creating it on first
     * use. The source type comes from the URL's last path segment: m3u8 or m3u gives HLS, mpd
     * gives DASH, and anything else uses the progressive extractor. For example, "123.m3u8" is HLS
     * and "123.ts" is progressive.
     */
    public final void startPlayback(String streamUrl) {
        try {

            if (showLoadingOverlay && videoContainer != null) {
                videoContainer.setVisibility(View.VISIBLE);
            }

            if (player == null) {
                initPlayer();
            }

            // stop(false) ends the previous stream while keeping the player, before a new source
            // is prepared.
            player.stop(false);

            // A new OkHttp client and bandwidth meter are built for every start, and the data
            // source sends the fixed user agent.
            OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();

            OkHttpClient httpClient = httpBuilder.build();

            // Create a default HTTP data source factory with the client and the user agent
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

            DefaultDataSourceFactory dataSourceFactory;
            dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter,
                    new OkHttpDataSourceFactory(httpClient, "cardimumtea"));

            // The TS extractor may start on keyframes that are not IDR frames, and it detects
            // access units itself. These flags apply only to the progressive branch, the one that
            // receives extractorsFactory.
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(
                    DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);

            // A URL without a path gives null here. The check below then throws, and the catch
            // leaves the player stopped.
            String lastPathSegment = Uri.parse(streamUrl).getLastPathSegment();

            MediaSource mediaSource;

            // Matching is case-sensitive apart from the listed spellings. All-lower-case and
            // all-upper-case markers match, but mixed case such as "M3u8" does not.
            if (lastPathSegment.contains("m3u8") || lastPathSegment.contains("m3u")
                    || lastPathSegment.contains("M3U8") || lastPathSegment.contains("M3U")) {
                DefaultHlsExtractorFactory factory = new DefaultHlsExtractorFactory();
                mediaSource =
                        new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(factory)
                                .createMediaSource(Uri.parse(streamUrl));
            } else if (lastPathSegment.contains("mpd") || lastPathSegment.contains("MPD")) {
                mediaSource =
                        new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(streamUrl));
            } else {
                DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
                mediaSource = new ExtractorMediaSource(
                        Uri.parse(streamUrl), dataSourceFactory, extractorsFactory,
                        loadErrorPolicy, null, 1048576, null);
            }
            // While paused, autoPlayEnabled is false, so the player is stopped but the new source
            // is not prepared.
            if (autoPlayEnabled) {
                player.prepare(mediaSource);
                player.setPlayWhenReady(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the player with adaptive track selection, extension renderers preferred over
     * built-in ones, fit scaling and the surface view. It then attaches the listeners that drive
     * the reconnect cycle and the track lists.
     */
    public final void initPlayer() {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        DefaultLoadControl loadControl = new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(this,
                new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER), trackSelector, loadControl);
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        player.setVideoSurfaceView(surfaceView);

        Player.EventListener eventListener = new Player.EventListener() {

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // On each player error the info panel is shown for 2 s if it was hidden, and a
                // replay is scheduled after reconnectDelayMillis. An unreachable stream is therefore
                // tried again every 5 s for as long as errors keep arriving.
                Log.d("NormalExoTvAPlayerct", "onPlayerError: called ");
                // Errors are ignored while no player or no current channel exists.
                if (player != null && currentChannel != null) {
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        // Show the channel info briefly
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                                hideEpgPanel();
                            }
                        }, 2000);
                    }

                    // Retry the channel after the delay
                    reconnectHandler.postDelayed(reconnectTask, reconnectDelayMillis);
                }
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            // STATE_BUFFERING and STATE_ENDED each post a replay after reconnectDelayMillis, which is
            // 5000 ms. STATE_READY removes every pending post of reconnectTask. A stream that stays
            // buffering for over 5 s, or ends, is therefore reloaded from scratch. Several
            // buffering callbacks can queue several posts, and all of them are cleared together.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        //buffering ...
                        if (player != null && currentChannel != null) {
                            Log.d("NormalExoTvAPlayerct", "state buffer...: ");
                            // Retry the channel after the delay
                            reconnectHandler.postDelayed(reconnectTask, reconnectDelayMillis);
                        }

                        break;
                    case Player.STATE_READY:
                        //ready
                        reconnectHandler.removeCallbacks(reconnectTask);
                        // Ready also hides the loading container and shows the video resolution.
                        if (videoContainer != null) {
                            videoContainer.setVisibility(View.GONE);
                        }
                        if (player != null && resolutionView != null) {
                            try {
                                // Text such as "1920 x 1080". getVideoFormat is null when no video
                                // track is selected, and the catch then keeps the previous text.
                                resolutionText = player.getVideoFormat().width + " x " + player.getVideoFormat().height;
                                resolutionView.setText(resolutionText);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case Player.STATE_ENDED:
                        if (player != null && currentChannel != null) {
                            Log.d("NormalExoTvAPlayerct", "state end...: ");
                            // Retry the channel after the delay
                            reconnectHandler.postDelayed(reconnectTask, reconnectDelayMillis);
                        }
                        break;
                }

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }
        };
        player.addListener(eventListener);

        // The first rendered frame also cancels pending replays, so a stream that shows a picture
        // is not reloaded. It then rebuilds the track lists from the current mapping.
        SimpleExoPlayer.VideoListener videoListener = new SimpleExoPlayer.VideoListener() {
            @Override
            public void onRenderedFirstFrame() {

                Log.e("NormalExoTvAPlayerct", "play");
                reconnectHandler.removeCallbacks(reconnectTask);
                if (videoContainer != null) {
                    videoContainer.setVisibility(View.GONE);
                }
                buildTrackList(trackSelector.getCurrentMappedTrackInfo());
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
                SimpleExoPlayer.VideoListener.super.onSurfaceSizeChanged(width, height);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }
        };
        player.addVideoListener(videoListener);
    }

    // Replays the current channel, used when playback stalls or fails
    public Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // Each replay goes through playChannel. That call cancels any other pending replay,
            // resolves the redirect again and rewrites the last played and history records.
            playChannel(currentChannel);
        }
    };

    /**
     * Case-insensitive substring search of categoryChannels into channels; for example, "news"
     * matches "World News HD". Empty text leaves the list as it is. Results keep database order,
     * not the sortIndex order used elsewhere.
     */
    public final void filterChannels(String searchText) {
        try {

            if (searchText.length() != 0) {
                channels.clear();
                for (LiveChannel channel : categoryChannels) {
                    if (channel.name.toLowerCase().contains(searchText.toLowerCase())) {
                        channels.add(channel);
                    }
                }

                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
                channelList.setSelectedPosition(0);

            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Loads a category under its database key into channels, sorted by sortIndex, and keeps the
     * unsorted rows in categoryChannels for search. A null result keeps the current list. Callers
     * that bind a new adapter afterwards pass false to skip the refresh.
     */
    public final void loadCategoryChannels(String catId, boolean refreshList) {
        try {
            if (channelDb != null) {
                categoryChannels = channelDb.getChannels(catId);
                if (categoryChannels != null) {
                    channels.clear();
                    channels.addAll(categoryChannels);
                    Collections.sort(channels, (first, second) -> first.sortIndex - second.sortIndex);
                    if (refreshList) {
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelectedPosition(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a channel. It cancels pending replays, saves the last played record, starts the
     * redirect resolve thread and records currentChannel. It then shows the playing overlay, adds
     * the channel to history and fills the info panel. A null channel does nothing.
     */
    public void playChannel(LiveChannel channel) {
        if (channel == null) return;

        // The bar is reset so the previous channel's progress does not remain until the next EPG
        // result.
        if (channelProgressBar != null) channelProgressBar.setProgress(0);
        reconnectHandler.removeCallbacks(reconnectTask);

        String channelName = channel.name;

        // Save last played category and channel, adult categories excluded
        try {
            // The name must contain none of the listed spellings. "adult" and "xxx" are matched in
            // any case, so no category that asks for the PIN is saved; the last two compare the
            // whole name ignoring case. A channel skipped here is not the one restored on the next
            // start.
            if (lastPlayedStore != null && currentCategoryId != null && currentCategoryName != null && channelName != null) {
                if (!currentCategoryName.contains("adults") &&
                        !currentCategoryName.toLowerCase().contains("adult") &&
                        !currentCategoryName.contains("ADULT") &&
                        !currentCategoryName.contains("ADULTS") &&
                        !currentCategoryName.toLowerCase().contains("xxx") &&
                        !currentCategoryName.contains("XXX") &&
                        !currentCategoryName.contains("porn") &&
                        !currentCategoryName.contains("PORN") &&
                        !currentCategoryName.contains("18+") &&
                        !currentCategoryName.equalsIgnoreCase("FOR ADULTS") &&
                        !currentCategoryName.equalsIgnoreCase("ADULTS")) {
                    Log.d("NormalExoTvAPlayerct", "savePlayerChannelAndCatInfoToDB: " + currentCategoryId + " " + currentCategoryName + " " + channelName);

                    lastPlayedStore.save(currentCategoryId, currentCategoryName, channelName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Build stream URL
        String streamId = channel.streamId;
        // The URL is streamBaseUrl/username/password/streamId. ResolveStreamTask relies on it
        // ending with "/" + streamId.
        String streamUrl = AppConstants.streamBaseUrl + "/" +
                username + "/" + password + "/" + streamId;

        // A new thread is started per call. Earlier threads still finish, but the streamId check
        // drops their results.
        new Thread(new ResolveStreamTask(this, streamUrl)).start();

        Log.d("Corvin", "ijkVideoView Actually Starts ");

        // Setting currentChannel after the thread starts is enough. The thread reads it only in a
        // block posted to the UI thread, and that block cannot run before this method returns.
        currentChannel = channel;

        try {
            // Same pattern as the EPG overlay: a visible overlay only refreshes its stamp, and a
            // hidden one is shown and channelSwitchTask restarted. Zapping quickly therefore
            // fetches the EPG once, 700 ms after the last change, for the channel the user stops
            // on.
            if (playingOverlayImage.getVisibility() == View.VISIBLE) {
                lastChannelTouchTime = SystemClock.uptimeMillis();
            } else {
                playingOverlayHidden = false;
                new Handler().postDelayed(channelSwitchTask, 100);
                lastChannelTouchTime = SystemClock.uptimeMillis();
                playingOverlayImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Update history
        try {
            // Each name is added to history once, so replaying a channel already listed adds
            // nothing.
            String historyKey = AppConstants.playlistPrefix + "_" + "History";
            if (currentChannel != null && channelDb != null) {
                Vector<String> history = channelDb.getChannelNames(historyKey);
                if (!history.contains(currentChannel.name)) {
                    channelDb.insertChannel(currentChannel, historyKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Update UI
        channelNameText.setText(channel.num + ". " + channel.name);

        // Load channel logo
        try {
            // An empty icon URL shows the placeholder directly, and a failing download shows it as
            // the error image.
            if (channel.streamIcon.isEmpty()) {
                Glide.with(this)
                        .load(R.drawable.placefinal2)
                        .into(channelLogo);
            } else {
                Glide.with(this)
                        .load(channel.streamIcon)
                        .placeholder(R.drawable.placefinal2)
                        .error(R.drawable.placefinal2)
                        .into(channelLogo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("Corvin", "at the end of play NewLiveChannels ");
    }

    // Hides the playing overlay and loads the short EPG of the current channel
    public Runnable channelSwitchTask = new Runnable() {
        @Override
        public void run() {
            try {
                // More than 700 ms after the last channel change, the overlay hides and the short
                // EPG is requested with limit 50. Only the first two entries are kept.
                if (SystemClock.uptimeMillis() - lastChannelTouchTime > 700) {
                    playingOverlayHidden = true;
                    playingOverlayImage.setVisibility(View.GONE);

                    try {
                        // API 26 and above use the zone-aware parser, and older versions use the
                        // HH:mm legacy parser.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            fetchShortEpg(AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username +
                                    "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" +
                                    currentChannel.streamId + "&limit=" + 50, currentChannel);

                        } else {
                            fetchShortEpgLegacy(AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username +
                                    "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" +
                                    currentChannel.streamId + "&limit=" + 50, currentChannel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (!playingOverlayHidden)
                        new Handler().postDelayed(this, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Requests the short EPG for a channel and fills epgEntries with the current and next
     * programme. It then updates the info panel texts, both progress bars and the channel's
     * programme name. The fields are reset when the request is queued and filled by the response
     * handler when it arrives.
     */
    public final synchronized void fetchShortEpg(String url, final LiveChannel channel) {
        try {
            nowCalendar = Calendar.getInstance();
            epgCalendar = Calendar.getInstance();
            todayDate = dateFormat.format(epgCalendar.getTime());
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            viewingProgramInfo = null;
            currentProgramDesc = null;
            currentProgramTitle = null;
            currentProgramRange = null;
            nextProgramTitle = null;
            nextProgramTimeRange = null;
            channelProgramName = "";
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String body) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // The body is an object whose epg_listings array holds the programmes
                            // in order.
                            JSONArray jsonArray = new JSONObject(body).getJSONArray("epg_listings");
                            epgEntries.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                EpgEntry entry = EpgEntry.fromJson(jsonArray.getJSONObject(i), serverZone,
                                        localZone, nowCalendar, timeFormatter, todayDate, dateFormatter);
                                if (entry != null) {
                                    // Index 0 is the current programme and index 1 the next, and
                                    // the loop stops at index 2. A null entry at index 0 leaves
                                    // the current programme empty; a later non-null entry is still
                                    // stored in epgEntries but does not fill that slot.
                                    if (i > 1) {
                                        break;
                                    }
                                    epgEntries.add(entry);
                                    if (i == 0) {
                                        viewingProgramInfo = entry.start + " - " + entry.end + "     " + entry.title;
                                        currentProgramDesc = entry.description;
                                        currentProgramTitle = entry.title;
                                        currentProgramRange = entry.start + " - " + entry.end;
                                        // The progress bars are set from the current programme
                                        // alone.
                                        updateProgressFor(TvBoxExoNormalTvPlayerActivity.this, entry);
                                    }
                                    if (i == 1) {
                                        nextProgramTitle = entry.title;
                                        nextProgramTimeRange = entry.start + " - " + entry.end;
                                    }
                                }
                            }
                            (HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi)
                                    ? epgListAdapterTv : epgListAdapter).notifyDataSetChanged();
                            shortEpgList.invalidate();
                            // Without a current programme, the title, the time and both progress
                            // bars are cleared, and channelProgramName takes the null title.
                            if (channelProgramText != null && currentProgramTimeText != null
                                    && currentProgramTitle != null && currentProgramRange != null) {
                                channelProgramText.setText(currentProgramTitle);
                                currentProgramTimeText.setText(currentProgramRange);
                                channelProgramName = currentProgramTitle;
                            } else {
                                channelProgramName = currentProgramTitle;
                                channelProgramText.setText("");
                                currentProgramTimeText.setText("");
                                if (programProgressBar != null) {
                                    programProgressBar.setProgress(0);
                                }
                                if (channelProgressBar != null) {
                                    channelProgressBar.setProgress(0);
                                }
                            }
                            // The next programme and the viewing labels are likewise cleared when
                            // absent, so text from the previous channel does not stay on screen.
                            if (nextProgramNameText != null && nextProgramTimeText != null
                                    && nextProgramTitle != null && nextProgramTimeRange != null) {
                                nextProgramNameText.setText(nextProgramTitle);
                                nextProgramTimeText.setText(nextProgramTimeRange);
                            } else {
                                nextProgramNameText.setText("");
                                nextProgramTimeText.setText("");
                            }
                            if (viewingProgramText != null && viewingProgramInfo != null) {
                                viewingProgramText.setText(viewingProgramInfo);
                            } else {
                                viewingProgramText.setText("");
                            }
                            if (viewingDescText != null && currentProgramDesc != null) {
                                viewingDescText.setText(currentProgramDesc);
                            } else {
                                viewingDescText.setText("");
                            }
                            try {
                                // The name is stored on the channel this request was made for,
                                // even if another channel is playing by the time the response
                                // arrives.
                                if (channel != null && channelAdapter != null) {
                                    channel.setProgramName(channelProgramName);
                                }
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            // 4 s timeout and no retry. A failed request only prints its error; the next attempt
            // comes from the next channel change or from the end-of-programme check in
            // epgRefreshTask.
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            request.setShouldCache(false);
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as fetchShortEpg for API levels below 26, except that entries are parsed with
     * listingParser instead of the java.time zones.
     */
    public final synchronized void fetchShortEpgLegacy(String url, final LiveChannel channel) {
        try {
            nowCalendar = Calendar.getInstance();
            epgCalendar = Calendar.getInstance();
            todayDate = dateFormat.format(epgCalendar.getTime());
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            viewingProgramInfo = null;
            currentProgramDesc = null;
            currentProgramTitle = null;
            currentProgramRange = null;
            nextProgramTitle = null;
            nextProgramTimeRange = null;
            channelProgramName = "";
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String body) {
                    try {
                        JSONArray jsonArray = new JSONObject(body).getJSONArray("epg_listings");
                        epgEntries.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            EpgEntry entry = EpgEntry.fromJsonLegacy(jsonArray.getJSONObject(i), listingParser);
                            if (entry != null) {
                                if (i > 1) {
                                    break;
                                }
                                epgEntries.add(entry);
                                if (i == 0) {
                                    viewingProgramInfo = entry.start + " - " + entry.end + "     " + entry.title;
                                    currentProgramDesc = entry.description;
                                    currentProgramTitle = entry.title;
                                    currentProgramRange = entry.start + " - " + entry.end;
                                    updateProgressFor(TvBoxExoNormalTvPlayerActivity.this, entry);
                                }
                                if (i == 1) {
                                    nextProgramTitle = entry.title;
                                    nextProgramTimeRange = entry.start + " - " + entry.end;
                                }
                            }
                        }
                        (HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi)
                                ? epgListAdapterTv : epgListAdapter).notifyDataSetChanged();
                        shortEpgList.invalidate();
                        if (channelProgramText != null && currentProgramTimeText != null
                                && currentProgramTitle != null && currentProgramRange != null) {
                            channelProgramText.setText(currentProgramTitle);
                            currentProgramTimeText.setText(currentProgramRange);
                            channelProgramName = currentProgramTitle;
                        } else {
                            channelProgramName = currentProgramTitle;
                            channelProgramText.setText("");
                            currentProgramTimeText.setText("");
                            if (programProgressBar != null) {
                                programProgressBar.setProgress(0);
                            }
                            if (channelProgressBar != null) {
                                channelProgressBar.setProgress(0);
                            }
                        }
                        if (nextProgramNameText != null && nextProgramTimeText != null
                                && nextProgramTitle != null && nextProgramTimeRange != null) {
                            nextProgramNameText.setText(nextProgramTitle);
                            nextProgramTimeText.setText(nextProgramTimeRange);
                        } else {
                            nextProgramNameText.setText("");
                            nextProgramTimeText.setText("");
                        }
                        if (viewingProgramText != null && viewingProgramInfo != null) {
                            viewingProgramText.setText(viewingProgramInfo);
                        } else {
                            viewingProgramText.setText("");
                        }
                        if (viewingDescText != null && currentProgramDesc != null) {
                            viewingDescText.setText(currentProgramDesc);
                        } else {
                            viewingDescText.setText("");
                        }
                        try {
                            if (channel != null && channelAdapter != null) {
                                channel.setProgramName(channelProgramName);
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            request.setShouldCache(false);
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the audio, video and text track lists from the mapped track info, with one
     * TrackOption per format holding its group index, track groups and renderer index. The lists
     * are recreated before the null check, so a null mapping leaves them empty.
     */
    public final void buildTrackList(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        textTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();

        if (mappedTrackInfo == null) return;

        // loop over ALL renderers
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {

            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);

            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {

                TrackGroup trackGroup = trackGroups.get(groupIndex);

                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {

                    Format format = trackGroup.getFormat(trackIndex);

                    // The renderer type picks the list: audio tracks are labelled by language,
                    // video tracks by bitrate and text tracks by language.
                    int rendererType = player.getRendererType(rendererIndex);
                    if (rendererType == C.TRACK_TYPE_AUDIO) {
                        audioTracks.add(new TrackOption(groupIndex, trackGroups, rendererIndex, format.language));
                    } else if (rendererType == C.TRACK_TYPE_VIDEO) {
                        videoTracks.add(new TrackOption(groupIndex, trackGroups, rendererIndex, String.valueOf(format.bitrate)));
                    } else if (rendererType == C.TRACK_TYPE_TEXT) {

                        //skip 608.
                        if (format.sampleMimeType.equals("application/cea-608")) {
                            continue;
                        }

                        textTracks.add(new TrackOption(groupIndex, trackGroups, rendererIndex, format.language));
                    }
                }
            }
        }

        // When text tracks exist, an extra entry with group and renderer index -1 is put first.
        if (textTracks.size() > 0) {
            textTracks.add(0, new TrackOption(-1, null, -1, "dddddd"));
        }

    }

    // Updates the clock every 20 seconds
    public Runnable clockTask = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm");
                if (timeText != null) {
                    timeText.setText(clockFormat.format(calendar.getTime()));
                }

                // Re-posts itself every 20 s until onDestroy, and a new formatter is made on each
                // run.
                if (!destroyed) {
                    new Handler().postDelayed(clockTask, 20000);
                }
            } catch (Exception e) {
                Log.d("Corvin", "Exception in setTime");
            }
        }
    };

    /**
     * Polls every 100 ms until seek input has rested for over 1 s. It then applies the pending
     * seeks, resets the seek state, hides the seek bar and shows the channel info panel.
     */
    public Runnable seekHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - seekLastTouchTime > 1000) {
                    seekHidden = true;
                    if (seekSecondsText != null) {
                        if (forwardPending) {
                            if (player != null) {
                                long currentPosition = player.getCurrentPosition();
                                if (forwardSeconds + currentPosition <= player.getDuration()) {
                                    forwardSeconds = 1000 * forwardSeconds;
                                    player.seekTo(currentPosition + forwardSeconds);
                                } else {
                                    player.seekTo(player.getDuration());
                                }
                            }
                        }

                        if (backwardPending) {
                            if (player != null) {
                                long currentPosition = player.getCurrentPosition();
                                if (backwardSeconds + currentPosition <= player.getDuration()) {
                                    backwardSeconds = 1000 * backwardSeconds;
                                    player.seekTo(currentPosition + backwardSeconds);
                                } else {
                                    player.seekTo(player.getDuration());
                                }
                            }
                        }

                        //reset all params
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        forwardPending = false;
                        backwardPending = false;
                        seekLayout.setVisibility(View.GONE);

                        showChannelInfo();
                    }
                } else {
                    if (!seekHidden)
                        new Handler().postDelayed(this, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Refreshes the programme progress every 8 seconds and reloads the EPG when the current programme ends
    public Runnable epgRefreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (currentChannel != null && epgEntries != null && !epgEntries.isEmpty()) {
                    Calendar now = Calendar.getInstance();
                    // A refresh is due when the current programme's end equals now in HH:mm. The
                    // task runs every 8 s, so during that minute it matches up to eight times and
                    // sends a request each time.
                    if (epgEntries.get(0).end.equalsIgnoreCase(entryTimeFormat.format(now.getTime()))) {
                        Log.d("NormalExoTvAPlayerct", "run: update please...");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            fetchShortEpg(AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username +
                                    "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" +
                                    currentChannel.streamId + "&limit=" + 50, currentChannel);
                        } else {
                            fetchShortEpgLegacy(AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username +
                                    "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" +
                                    currentChannel.streamId + "&limit=" + 50, currentChannel);
                        }
                    }
                    if (!epgEntries.isEmpty()) {
                        currentProgramStart = String.valueOf(epgEntries.get(0).start);
                        currentTimeString = entryTimeFormat.format(now.getTime());
                        currentProgramEnd = String.valueOf(epgEntries.get(0).end);
                        // All three values are HH:mm strings. Parsed with entryTimeFormat they
                        // fall on the same day, so their differences are plain clock offsets.
                        if (!currentProgramStart.isEmpty() && !currentTimeString.isEmpty() && !currentProgramEnd.isEmpty()) {
                            Date startDate = entryTimeFormat.parse(currentProgramStart);
                            Date currentTime = entryTimeFormat.parse(currentTimeString);
                            Date endDate = entryTimeFormat.parse(currentProgramEnd);
                            int calculatedProgress;
                            if ((currentProgramStart.contains("PM") || currentProgramStart.contains("pm"))
                                    && (currentTimeString.contains("AM") || currentTimeString.contains("am"))) {
                                // Programme started before midnight and it is now after midnight
                                long diff = startDate.getTime() - currentTime.getTime();
                                long hours = (int) (diff / (1000 * 60 * 60));
                                long mins = (int) (diff / (1000 * 60)) % 60;
                                long secs = (int) (diff / 1000) % 60;
                                long elapsedSeconds = TimeUnit.HOURS.toSeconds(24)
                                        - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(mins) + secs);
                                long tDiff = endDate.getTime() - startDate.getTime();
                                long tHours = (int) (tDiff / (1000 * 60 * 60));
                                long tMinutes = (int) (tDiff / (1000 * 60)) % 60;
                                long tSeconds = (int) (tDiff / 1000) % 60;
                                long duration = (TimeUnit.HOURS.toSeconds(24) - (TimeUnit.HOURS.toSeconds(tHours)
                                        + TimeUnit.MINUTES.toSeconds(tMinutes) + tSeconds)) * 1000;
                                programDuration = duration;
                                calculatedProgress = progressCalculator.percent(elapsedSeconds * 1000, duration);
                            } else {
                                // Elapsed time since the start is split into hours, minutes and
                                // seconds and then recombined. Example: start 20:00, now 20:45 and
                                // end 21:30 give 2 700 s elapsed and a 5 400 000 ms duration, so
                                // percent receives 2 700 000 and 5 400 000.
                                long diff = currentTime.getTime() - startDate.getTime();
                                long hours = (int) (diff / (1000 * 60 * 60));
                                long mins = (int) (diff / (1000 * 60)) % 60;
                                long secs = (int) (diff / 1000) % 60;
                                long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(mins) + secs;
                                long tDiff = endDate.getTime() - startDate.getTime();
                                long tHours = (int) (tDiff / (1000 * 60 * 60));
                                long tMinutes = (int) (tDiff / (1000 * 60)) % 60;
                                long tSeconds = (int) (tDiff / 1000) % 60;
                                long duration = (TimeUnit.HOURS.toSeconds(tHours) + TimeUnit.MINUTES.toSeconds(tMinutes) + tSeconds) * 1000;
                                long elapsedMillis = elapsedSeconds * 1000;
                                // A negative duration means the programme ends after midnight.
                                // Example: start 23:00, end 01:00, now 00:30. Elapsed is -81 000
                                // 000 ms and becomes 5 400 000 after adding 24 h. "24:00" parses
                                // to the next midnight under lenient parsing, so beforeMidnight is
                                // 1 h and wrappedDuration is 2 h, and percent receives 5 400 000
                                // of 7 200 000.
                                if (duration < 0) {
                                    // Programme ends after midnight; after midnight the start
                                    // lies on the day before.
                                    if (elapsedMillis < 0) elapsedMillis += TimeUnit.HOURS.toMillis(24);
                                    Date midnightEnd = entryTimeFormat.parse("24:00");
                                    Date midnightStart = entryTimeFormat.parse("00:00");
                                    long beforeMidnight = midnightEnd.getTime() - startDate.getTime();
                                    long wrappedDuration = endDate.getTime() - midnightStart.getTime() + beforeMidnight;
                                    programDuration = wrappedDuration;
                                    calculatedProgress = progressCalculator.percent(elapsedMillis, wrappedDuration);
                                } else {
                                    programDuration = duration;
                                    calculatedProgress = progressCalculator.percent(elapsedMillis, duration);
                                }
                            }
                            // Only the channel bar is set here, while updateProgressFromEpg sets
                            // both bars.
                            channelProgressBar.setProgress(calculatedProgress);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Re-posts itself every 8 s, also after an exception, until onDestroy.
            if (!destroyed) {
                new Handler().postDelayed(epgRefreshTask, 8000);
            }
        }
    };

    /**
     * Start and end time of the current programme, as "start - end".
     */
    public String currentProgramRange;

    /**
     * Computes the same progress as epgRefreshTask for the given entry and sets both bars. The EPG
     * handlers call it with the current programme. A null entry does nothing, and an unparsable
     * time leaves the bars unchanged.
     */
    public final void updateProgressFromEpg(EpgEntry currentChannelEpg) {

        if (currentChannelEpg == null) {
            return;
        }

        try {

            int calculatedProgress = 0;

            Calendar now = Calendar.getInstance();

            currentProgramStart = String.valueOf(currentChannelEpg.start);
            currentTimeString = entryTimeFormat.format(now.getTime()); // current time
            currentProgramEnd = String.valueOf(currentChannelEpg.end);

            Date startDate = entryTimeFormat.parse(currentProgramStart);
            Date currentTime = entryTimeFormat.parse(currentTimeString);
            Date endDate = entryTimeFormat.parse(currentProgramEnd);


            if ((currentProgramStart.contains("PM") || currentProgramStart.contains("pm"))
                    &&
                    (currentTimeString.contains("AM") || currentTimeString.contains("am"))) {

                //for previous day 24 hours system fix...
                long diff = startDate.getTime() - currentTime.getTime();

                long hours = (int) (diff / (1000 * 60 * 60));
                long mins = (int) (diff / (1000 * 60)) % 60;
                long secs = (int) (diff / 1000) % 60;

                long secondsUntilStart = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(mins) + secs;

                //For previous day 24 hours system fix...
                long elapsedSeconds = TimeUnit.HOURS.toSeconds(24)
                        - secondsUntilStart;

                long tDiff = endDate.getTime() - startDate.getTime();
                long tHours = ((int) (tDiff / (1000 * 60 * 60)));
                long tMinutes = (int) (tDiff / (1000 * 60)) % 60;
                long tSeconds = ((int) (tDiff / 1000) % 60);
                long duration =
                        (TimeUnit.HOURS.toSeconds(24) - (TimeUnit.HOURS.toSeconds(tHours) +
                                TimeUnit.MINUTES.toSeconds(tMinutes) + tSeconds)) * 1000;

                //program
                calculatedProgress = progressCalculator.percent(elapsedSeconds * 1000, duration);

                programProgressBar.setProgress(calculatedProgress);
                channelProgressBar.setProgress(calculatedProgress);

            } else {

                long diff = currentTime.getTime() - startDate.getTime();
                long hours = (int) (diff / (1000 * 60 * 60));
                long mins = (int) (diff / (1000 * 60)) % 60;
                long secs = (int) (diff / 1000) % 60;

                long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(mins) + secs;

                long tDiff = endDate.getTime() - startDate.getTime();
                long tHours = ((int) (tDiff / (1000 * 60 * 60)));
                long tMinutes = (int) (tDiff / (1000 * 60)) % 60;
                long tSeconds = ((int) (tDiff / 1000) % 60);
                long duration = (TimeUnit.HOURS.toSeconds(tHours) + TimeUnit.MINUTES.toSeconds(tMinutes) + tSeconds) * 1000;

                // Same midnight wrap as in epgRefreshTask, corrected in seconds: for start 23:00
                // and now 00:30, -81 000 s becomes 5 400 s.
                if (duration < 0) {
                    // Programme ends after midnight; after midnight the start lies on the day before.
                    if (elapsedSeconds < 0) elapsedSeconds += TimeUnit.HOURS.toSeconds(24);
                    Date midnightEnd = entryTimeFormat.parse("24:00");
                    Date midnightStart = entryTimeFormat.parse("00:00");
                    long beforeMidnight = midnightEnd.getTime() - startDate.getTime();
                    long wrappedDuration = endDate.getTime() - midnightStart.getTime() + beforeMidnight;
                    calculatedProgress = progressCalculator.percent(elapsedSeconds * 1000, wrappedDuration);
                } else {
                    calculatedProgress = progressCalculator.percent(elapsedSeconds * 1000, duration);
                }

                programProgressBar.setProgress(calculatedProgress);
                channelProgressBar.setProgress(calculatedProgress);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Saves the category order, locked (adult) categories last
    public class SaveAllOrderTask extends AsyncTask {
        @Override
        public void onPostExecute(Object o) {
        }

        @Override
        public Object doInBackground(Object[] optional) {

            try {

                // Save All Category ordering...
                if (categoryDb != null && ChannelRegistry.categories != null) {
                    // Deletes all stored categories of the playlist, writes the visible ones in
                    // their current grid order, then appends the hidden ones. With an empty
                    // visible list nothing is deleted before the hidden ones are inserted.
                    if (ChannelRegistry.categories.isEmpty() == false) {
                        categoryDb.deleteCategories(AppConstants.playlistPrefix);
                        categoryDb.insertCategories(ChannelRegistry.categories, AppConstants.playlistPrefix);
                    }
                }

                // Save locked...(adult...) categories at last
                if (categoryDb != null && adultCategories != null) {
                    if (adultCategories.isEmpty() == false) {
                        categoryDb.insertCategories(adultCategories, AppConstants.playlistPrefix);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    // Saves the channel order of the selected category
    public class SaveChannelOrderTask extends AsyncTask {
        /**
         * Database key the channel order is written under. It stays empty when no category is
         * found.
         */
        public String listKey = "";

        @Override
        public void onPostExecute(Object o) {
        }

        @Override
        public Object doInBackground(Object[] optional) {

            try {

                // Save Channel ordering...
                if (channelDb != null && channels != null) {
                    // The category is found from currentCategoryLabel, the text of the last
                    // clicked category row.
                    if (channels.isEmpty() == false && currentCategoryLabel != null) {

                        LiveCategory category = ChannelRegistry.findCategory(currentCategoryLabel);
                        if (category != null) {
                            String categoryName = category.categoryName;

                            if (categoryName != null) {

                                // Favourite category
                                if (categoryName.equals("Favourite")) {
                                    // Favourite and History use fixed keys. Other categories use
                                    // playlistPrefix + "_" + the id without spaces, the same key
                                    // loadCategoryChannels reads.
                                    listKey = AppConstants.playlistPrefix + "_" + "Favourite";
                                } else if (category.categoryName.equals("History")) {
                                    listKey = AppConstants.playlistPrefix + "_" + "History";
                                } else {
                                    String categoryId = category.categoryId.replace(" ", "").trim();
                                    listKey = AppConstants.playlistPrefix + "_" + categoryId;
                                }

                                // The whole list is deleted and rewritten in the current order of
                                // channels.
                                channelDb.deleteChannels(listKey);
                                channelDb.insertChannels(channels, listKey);

                                /* Important part for order preservation after restart...*/
                                SharedPreferences preferences = getSharedPreferences("SortManagementPref",
                                        Context.MODE_PRIVATE);
                                // SortManagementPref maps the category's key to its space-free id.
                                SharedPreferences.Editor editor = preferences.edit();

                                editor.putString(AppConstants.playlistPrefix + "_" + category.categoryId.replace(" ", "").trim(),
                                        category.categoryId.replace(" ", "").trim());
                                editor.apply();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    public final void hideEpgPanel() {

    }

    // Hides the channel info panel after 5 seconds without interaction
    public Runnable hideInfoTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Polls every second after a first 1 s delay. Example: with the panel shown at 0
                // ms, the checks at 1 000 to 5 000 keep polling because the test is strictly
                // greater, and the check at 6 000 hides the panel.
                if (SystemClock.uptimeMillis() - infoLastTouchTime > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    hideEpgPanel();
                } else {
                    // Once the panel is hidden the loop stops, so showing the panel again must
                    // post the task anew.
                    if (!infoHidden) new Handler().postDelayed(this, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Turns on dragging in the category grid and shows the hint bar. A click or back calls
     * disableCategoryRearrange, which ends the mode and saves the order.
     */
    public void enableCategoryRearrange() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
        categoryList.setReArrangeMode(true);
        rearrangeInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same for the channel grid. disableChannelRearrange saves the order under the current
     * category's key.
     */
    public void enableChannelRearrange() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
        channelList.setReArrangeMode(true);
        rearrangeInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The mode is switched off before the save starts on the AsyncTask thread.
     */
    public void disableCategoryRearrange() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();
        categoryList.setReArrangeMode(false);
        rearrangeInfoLayout.setVisibility(View.GONE);

        // Save the new category orders
        new SaveAllOrderTask().execute(new String[0]);
    }

    public void disableChannelRearrange() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();
        channelList.setReArrangeMode(false);
        rearrangeInfoLayout.setVisibility(View.GONE);

        // Save the new channel ordering...
        new SaveChannelOrderTask().execute(new String[0]);
    }

    /**
     * Switches to full screen: the grids are hidden and made unfocusable, the surface becomes
     * focusable and inChannelNavigation is set. The info panel is shown with its hide timer.
     */
    public void enterOverlayMode() {
        surfaceView.setFocusable(true);
        catChanLayout.setVisibility(View.GONE);
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        inChannelNavigation = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            infoLastTouchTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoTask, 1000);
            infoLastTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        hideSystemUi();
    }

    /**
     * Plays the next row of channels; in full screen this runs for D-pad up. At the last row the
     * current channel is replayed. In full screen the info panel is shown or its timer refreshed.
     */
    public void nextChannel() {
        try {
            LiveChannel nextChannel;
            if (currentChannelIndex + 1 < channels.size()) {
                nextChannel = channels.get(currentChannelIndex + 1);
                currentChannelIndex++;
            } else {
                nextChannel = currentChannel;
            }

            playChannel(nextChannel);
            if (inChannelNavigation) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    infoLastTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoTask, 1000);
                    infoLastTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of nextChannel, for D-pad down. At row 0 the current channel is replayed.
     */
    public void previousChannel() {
        try {
            LiveChannel previousChannel;
            if (currentChannelIndex - 1 >= 0) {
                previousChannel = channels.get(currentChannelIndex - 1);
                currentChannelIndex--;
            } else {
                previousChannel = currentChannel;
            }

            playChannel(previousChannel);
            if (inChannelNavigation) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    infoLastTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoTask, 1000);
                    infoLastTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the info panel and starts hideInfoTask, or only refreshes the stamp when the panel is
     * already visible.
     */
    public final void showChannelInfo() {
        try {
            if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                infoLastTouchTime = SystemClock.uptimeMillis();
            } else {
                infoHidden = false;
                new Handler().postDelayed(hideInfoTask, 1000);
                infoLastTouchTime = SystemClock.uptimeMillis();
                channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showConnecting() {
        try {
            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads ChannelRegistry.favouriteNames from the favourites key, and "yes" in any case also
     * redraws the grid. The reload needs channelDb, and the redraw needs channelAdapter.
     */
    public final void refreshFavourites(String refreshList) {
        try {
            if (channelDb != null) {
                String favouriteKey = AppConstants.playlistPrefix + "_" + "Favourite";
                //fetch channels to check favourite or not..
                ChannelRegistry.favouriteNames.clear();
                ChannelRegistry.favouriteNames.addAll(channelDb.getChannelNames(favouriteKey));
            }

            if (refreshList.equalsIgnoreCase("yes")) {
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the parental PIN before a locked category's channels are loaded. The dialog stays
     * open on an empty or wrong PIN.
     */
    public void showLockDialog(final LiveCategory category) {
        try {

            final Dialog dialog = new Dialog(this);
            View dialogView = getLayoutInflater().inflate(R.layout.lock_dialog, null);

            final EditText pinInput = dialogView.findViewById(R.id.lock_et);
            final Button okButton = dialogView.findViewById(R.id.lock_ok_button);
            final Button cancelButton = dialogView.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }


            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Whitespace-only input counts as empty. The PIN check below compares the
                    // untrimmed text, so spaces around a correct PIN make it fail.
                    if (pinInput.getText().toString().equals("") || pinInput.getText().toString().trim().isEmpty()) {
                        Toast.makeText(TvBoxExoNormalTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        //checking password...
                        if (AppConstants.parentalPin.equals(pinInput.getText().toString())) {
                            // On a correct PIN the category is loaded, the grid is refreshed and
                            // the counter is set from the loaded size.
                            String categoryKey = AppConstants.playlistPrefix + "_" + category.categoryId.replace(" ", "").trim();
                            loadCategoryChannelsFor(TvBoxExoNormalTvPlayerActivity.this, categoryKey, true);
                            channelTotal = channels.size();
                            channelCountText.setText("(1 / " + channelTotal + ")");
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(TvBoxExoNormalTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        }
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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the top bar. Its four items stay hidden for 1.5 s, turn red on focus and white
     * otherwise, and open their screens with request code 1221.
     */
    public final void setupNavigation() {
        try {

            categoryList.setNextFocusRightId(R.id.chan_list);
            channelList.setNextFocusLeftId(R.id.cat_list);

            //Navigation layouts
            moviesLayout = findViewById(R.id.movies_layout);
            seriesLayout = findViewById(R.id.series_layout);
            playlistLayout = findViewById(R.id.playlist_layout);
            settingsLayout = findViewById(R.id.setting_layout);
            // Left from movies wraps to settings, and right from settings wraps to movies.
            moviesLayout.setNextFocusLeftId(R.id.setting_layout);
            settingsLayout.setNextFocusRightId(R.id.movies_layout);
            moviesLayout.setVisibility(View.GONE);
            seriesLayout.setVisibility(View.GONE);
            playlistLayout.setVisibility(View.GONE);
            settingsLayout.setVisibility(View.GONE);
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            moviesLayout.setVisibility(View.VISIBLE);
                            seriesLayout.setVisibility(View.VISIBLE);
                            playlistLayout.setVisibility(View.VISIBLE);
                            settingsLayout.setVisibility(View.VISIBLE);
                        }
                    }, 1500);

            //Navigation items
            moviesIcon = findViewById(R.id.movies_icon);
            seriesIcon = findViewById(R.id.series_icon);
            playlistIcon = findViewById(R.id.playlist_icon);
            settingsIcon = findViewById(R.id.settings_icon);

            moviesLabel = findViewById(R.id.movies_tv);
            seriesLabel = findViewById(R.id.series_tv);
            playlistLabel = findViewById(R.id.playlist_tv);
            settingsLabel = findViewById(R.id.settings_tv);

            moviesLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        moviesIcon.setColorFilter(getResources().getColor(R.color.colorMainRed));
                        moviesLabel.setTextColor(getResources().getColor(R.color.colorMainRed));
                    } else {
                        moviesIcon.setColorFilter(Color.WHITE);
                        moviesLabel.setTextColor(Color.WHITE);
                    }
                }
            });
            seriesLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        seriesIcon.setColorFilter(getResources().getColor(R.color.colorMainRed));
                        seriesLabel.setTextColor(getResources().getColor(R.color.colorMainRed));
                    } else {
                        seriesIcon.setColorFilter(Color.WHITE);
                        seriesLabel.setTextColor(Color.WHITE);
                    }
                }
            });
            playlistLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        playlistIcon.setColorFilter(getResources().getColor(R.color.colorMainRed));
                        playlistLabel.setTextColor(getResources().getColor(R.color.colorMainRed));
                    } else {
                        playlistIcon.setColorFilter(Color.WHITE);
                        playlistLabel.setTextColor(Color.WHITE);
                    }
                }
            });

            settingsLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        settingsIcon.setColorFilter(getResources().getColor(R.color.colorMainRed));
                        settingsLabel.setTextColor(getResources().getColor(R.color.colorMainRed));
                    } else {
                        settingsIcon.setColorFilter(Color.WHITE);
                        settingsLabel.setTextColor(Color.WHITE);
                    }
                }
            });

            //Navigation items click listeners
            moviesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // When both username and password are null the M3U movie screen opens;
                        // otherwise the API-backed flow in openMovies runs.
                        if (AppConstants.username == null &&
                                AppConstants.password == null) {
                            openM3uMoviesFor(TvBoxExoNormalTvPlayerActivity.this);
                            return;
                        }
                        openMovies();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            seriesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (AppConstants.username == null &&
                                AppConstants.password == null) {
                            openM3uTvSeriesFor(TvBoxExoNormalTvPlayerActivity.this);
                            return;
                        }
                        openTvSeries();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The playlist item opens SettingsActivity, while the settings item below opens
            // SettingActivity.
            playlistLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(TvBoxExoNormalTvPlayerActivity.this,
                                SettingsActivity.class);
                        startActivityForResult(intent, 1221);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            settingsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(TvBoxExoNormalTvPlayerActivity.this,
                                SettingActivity.class);
                        startActivityForResult(intent, 1221);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the focusability of the four top bar items on or off together. The category grid's
     * right-key handler uses it to keep focus off the bar for 500 ms.
     */
    public final void setNavFocusable(boolean focusable) {
        try {
            if (focusable) {
                moviesLayout.setFocusable(true);
                seriesLayout.setFocusable(true);
                playlistLayout.setFocusable(true);
                settingsLayout.setFocusable(true);
            } else {
                moviesLayout.setFocusable(false);
                seriesLayout.setFocusable(false);
                playlistLayout.setFocusable(false);
                settingsLayout.setFocusable(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a search text and passes it to filterChannels. The dialog layout depends on the
     * device type.
     */
    public void searchChannelsDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View dialogView;
            if (HomeActivity.isTv(uiModeManager,
                    displayMetrics.densityDpi)) {
                //big screen device
                dialogView = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                //mobile and mid device
                dialogView = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }

            final EditText searchInput = dialogView.findViewById(R.id.search_et);
            final Button okButton = dialogView.findViewById(R.id.search_ok_button);
            final Button cancelButton = dialogView.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Blank text keeps the dialog open and shows a toast. The untrimmed text is
                    // searched, so spaces around the query are part of the match.
                    if (searchInput != null && searchInput.getText().toString().trim().isEmpty()) {
                        Toast.makeText(TvBoxExoNormalTvPlayerActivity.this,
                                getResources().getString(R.string.no_text_found_to_search),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        //call filter methods...
                        searchChannelsFor(TvBoxExoNormalTvPlayerActivity.this, searchInput.getText().toString());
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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideConnecting() {
        try {
            findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hideSystemUi() {
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Setting destroyed stops the self-posting clock and progress tasks. The player is released
     * before the superclass call.
     */
    @Override
    public void onDestroy() {

        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * D-pad up and down switch channels only in full screen, and those keys still reach
     * super.onKeyDown afterwards. Back is handled in order: hide the info panel, leave full
     * screen, end a rearrange mode, then require a second press within 3 s to exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && inChannelNavigation) {
            nextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && inChannelNavigation) {
            previousChannel();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (inChannelNavigation) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitOverlayMode();
                }
                return true;
            }

            if (categoryList != null && categoryList.isReArrangeMode()) {
                disableCategoryRearrange();
                return true;
            }

            if (channelList != null && channelList.isReArrangeMode()) {
                disableChannelRearrange();
                return true;
            }

            if (!backPressedOnce) {
                Toast.makeText(this, getResources().getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();
                backPressedOnce = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 3000);
                return true;
            }
            // The second press finishes the activity and kills the process 1.5 s later.
            finish();
            new Handler().postDelayed(killProcessTask, 1500);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restores the grids from full screen. It moves the selection back to the playing channel
     * unless skipSelectionRestore asks to keep it for this exit.
     */
    public void exitOverlayMode() {
        if (!skipSelectionRestore) {
            try {
                if (currentChannelIndex < channels.size()) {
                    channelList.setSelectedPosition(currentChannelIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        skipSelectionRestore = false;
        catChanLayout.setVisibility(View.VISIBLE);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        inChannelNavigation = false;
        // Focus goes to the channel grid, so D-pad input continues there.
        channelList.requestFocus();

        surfaceView.setFocusable(false);
        channelInfoLayout.setVisibility(View.GONE);
        hideSystemUi();

        //refresh category list
        try {
            if (categoryAdapter != null) {
                categoryAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending replays are cancelled and the player is released. With autoPlayEnabled false, a
     * redirect that resolves later does not prepare a source.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            autoPlayEnabled = false;
            reconnectHandler.removeCallbacks(reconnectTask);
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays the current channel when the screen comes back, unless restartSkipped is set.
     * autoPlayEnabled is set first so that startPlayback prepares the source.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (restartSkipped) return;
        if (currentChannel != null) {
            autoPlayEnabled = true;
            playChannel(currentChannel);
        }
        Log.d("NormalExoTvAPlayerct", "onRestart: called");
    }

    /**
     * Re-enables playback after any pause, including returns where onRestart skipped the replay.
     */
    @Override
    public void onResume() {
        super.onResume();
        autoPlayEnabled = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("NormalExoTvAPlayerct", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Any screen opened from here with code 1221 replays the current channel on return and
        // clears restartSkipped.
        if (requestCode == 1221) {
            restartSkipped = false;
            autoPlayEnabled = true;
            playChannel(currentChannel);
        }
    }
}
