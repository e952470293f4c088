/*
 * Plays live TV channels on a screen that pairs a category list and a channel list with a video
 * surface that can fill the whole screen. Choosing a channel goes through playChannel. It saves
 * the channel as last played and adds it to history unless its category is on the adult list, then
 * resolves one redirect of the stream URL on a worker thread and hands the result to playStream,
 * where ExoPlayer gets an HLS, DASH or progressive source. Player state and error callbacks queue
 * replayTask, which calls playChannel again, so a stall or failure restarts the current channel
 * after 5 s. The short EPG of the playing channel fills the now and next views, and epgRefreshTask
 * keeps a progress bar moving and refetches when the first listing's end minute arrives. Lists are
 * rebuilt in place in the shared channels Vector from ChannelRegistry, Channel.byName and the
 * favourite and history stores, whose entries are AppConstants.serverUrl followed by a channel
 * name.
 */
package com.renritro.ibosston.OldLiveTv;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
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
import app.tv.core.AppConstants;
import app.ChannelRegistry;
import app.tv.core.ProgressCalculator;
import app.TrackOption;
import app.adapter.CategoryCountAdapter;
import app.adapter.CategoryCountTvFallbackAdapter;
import app.adapter.ChannelAdapter2;
import app.adapter.EpgListAdapter;
import app.adapter.EpgListAdapterTv;
import app.db.FavouritesDb;
import app.db.LastPlayedStore;
import app.db.LocalDb;
import app.db.RecentsDb;
import app.model.Channel;
import app.model.ChannelCategory;
import app.model.EpgEntry;
import app.model.MovieInfoParser;
import app.model.SeriesDetail;
import app.model.SeriesItem;
import app.model.VodMovie;

import com.renritro.ibosston.HomeActivity;
import com.renritro.ibosston.M3uVod.M3uMoviesActivity;
import com.renritro.ibosston.M3uVod.M3uMoviesMobileActivity;
import com.renritro.ibosston.M3uVod.M3uTvSeriesActivity;
import com.renritro.ibosston.M3uVod.M3uTvSeriesMobileActivity;
import com.renritro.ibosston.MoviesMobileActivity;
import com.renritro.ibosston.MoviesOneActivity;
import com.renritro.ibosston.R;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Live TV screen with a category list, a channel list, and a video surface that switches to
 * full-screen mode (fullScreen true, lists hidden). Most delayed work is done by Runnables
 * that re-post themselves and poll a timestamp, so repeated key presses push the deadline back
 * instead of queueing new work.
 */
public class ONExoTvPlayerActivity extends AppCompatActivity {

    private static final String TAG = "OExoTvPlayerAct";

    /**
     * These are static, so all instances share them. onCreate writes the default display size here
     * and snaps values near 720 or 1080 in height, and near 1280 or 1920 in width, to those exact
     * numbers.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Static and created only while null, so the first onCreate in the process opens it and later
     * instances of this screen reuse the same store.
     */
    public static FavouritesDb favouritesStore;
    /**
     * Name of the private SharedPreferences file that checkPreferenceFlag reads. Together with
     * prefsFlagKey and prefsFlagValue it records that the one-time clearing of history and
     * favourites has already run.
     */
    public static String prefsName;
    public static String prefsFlagKey;
    public static String prefsFlagValue;
    /**
     * Patterns for the date text passed to EPG parsing and for every clock and EPG time string.
     * The static block sets them before any instance field initializer reads timePattern.
     */
    public static String datePattern;
    public static String timePattern;
    public TextView movieLabel;
    public SimpleDateFormat timeFormat;
    public TextView seriesLabel;
    public Calendar nowCalendar;
    public TextView playlistLabel;
    public boolean loadingChannels;
    public Calendar epgCalendar;
    public TextView settingsLabel;
    /**
     * playStream shows videoViewLayout, the loading layer, only while this is true. onCreate
     * starts it at false, and STATE_READY and the first rendered frame hide the layer again.
     */
    public boolean playerVisible;
    public String epgCurrentText;
    public LastPlayedStore lastPlayedStore;
    public RelativeLayout videoViewLayout;
    public String epgDescText;
    /**
     * categoryId and categoryName describe the list on screen: "0" with Favourite, "1" with
     * History, or a ChannelCategory's id and name. playChannel saves them as last played, and
     * categoryName feeds the adult-list checks in playChannel, addToHistory, onRestart and the
     * long press.
     */
    public String categoryId;
    /**
     * True while the lists are hidden and the video fills the screen. Category and channel clicks
     * are ignored then, and DPAD up and down in onKeyDown switch channels instead of moving a list
     * selection.
     */
    public boolean fullScreen;
    public String epgCurrentTitle;
    public String categoryName;
    public String epgCurrentTimes;
    public RecentsDb historyStore;
    /**
     * currentChannel is the channel last passed to playChannel, and replays, EPG loads and the
     * stream resolver check all read it. selectedChannel only follows the highlighted row and
     * never starts playback by itself.
     */
    public Channel currentChannel;
    public String epgNextTitle;
    public Channel selectedChannel;
    public String epgNextTimes;
    public UiModeManager uiModeManager;
    public String username;
    public ImageView epgSampleImage;
    public String password;
    /**
     * Time of the last DPAD up or down on the channel list. sampleHideTask reads it to tell when
     * scrolling has paused.
     */
    public long lastKeyTime;
    public String programStartTime;
    public boolean sampleHideDone;
    public String programNowTime;
    /**
     * Length of the current program in milliseconds, written by epgRefreshTask from the first EPG
     * entry, including the wrapped length for a program that crosses midnight.
     */
    public long programDurationMs;
    public String programEndTime;
    public RelativeLayout topLayout;
    public String channelEpgTitle;
    public TextView channelsCount;
    public ImageView playingSampleImage;
    public Button searchButton;
    /**
     * Time of the last channel switch. epgLoadTask waits until 700 ms have passed since this value
     * before asking for the EPG.
     */
    public long lastEpgTapTime;
    public int channelTotal;
    /**
     * Form fields for the VOD POST requests. getParams copies whatever this map holds at send
     * time, so openMovies and openSeries fill it before the first request, and the first response
     * replaces it before the second request is sent.
     */
    public HashMap<String, String> requestParams;
    /**
     * Ends the epgLoadTask chain once its request has gone out. playChannel clears it when it
     * starts a new chain.
     */
    public boolean epgLoadDone;
    public String resolutionTextValue;
    public TextView resolutionText;
    public TextView programTitle;
    public DisplayMetrics displayMetrics;
    public SeekBar progressBar;
    /**
     * Read from the isTablet boolean resource. Tablets get the full-screen window setup in
     * onCreate and share the large movie and series screens with TV devices.
     */
    public boolean isTablet;
    public TextView programDesc;
    public ImageView sampleImage;
    public TextView currentProgramTime;
    /**
     * Deadline stamp for categoryLoadTask, which acts only after 500 ms pass without a newer
     * value.
     */
    public long lastCategoryKeyTime;
    public TextView nextProgramName;
    public boolean categoryLoadDone;
    public TextView nextProgramTime;
    /**
     * Category row last chosen: 0 is Favourite, 1 is History, and any row n from 2 up is
     * ChannelRegistry.liveCategories.get(n - 2).
     */
    public int selectedCategory;
    public ListView categoryList;
    public ListView channelList;
    public CategoryCountAdapter categoryAdapter;
    /**
     * Set in onDestroy. clockTask and epgRefreshTask check it before re-posting, so each chain
     * stops at its next run after the activity is destroyed.
     */
    public boolean destroyed;
    public CategoryCountTvFallbackAdapter categoryAdapterTv;
    /**
     * Time of the last action that should keep the channel info strip up. overlayHideTask hides
     * the strip once 5 s have passed since the newest value.
     */
    public long lastOverlayTime;
    /**
     * onRestart replays currentChannel only while this is false. onCreate and onActivityResult
     * both set it back to false.
     */
    public boolean restarting;
    public ChannelAdapter2 channelAdapter;
    public TextView channelText;
    /**
     * Cleared in onPause and set again in onCreate, onResume, onRestart and onActivityResult.
     * playStream builds the media source either way, but prepares and starts it only while this is
     * true.
     */
    public boolean isActive;
    public ImageView channelLogo;
    public SimpleExoPlayer player;
    public TextView channelName;
    public SurfaceView videoView;
    public TextView channelProgram;
    public DefaultTrackSelector trackSelector;
    public View channelInfoLayout;
    /**
     * audioTracks, textTracks and videoTracks are replaced by collectTracks each time a first
     * frame renders. Each holds one TrackOption per track with its group index, the group array,
     * the renderer index and a label.
     */
    public ArrayList<TrackOption> audioTracks;
    public SeekBar progressBar2;
    public ArrayList<TrackOption> textTracks;
    public LinearLayout seekLayout;
    public ArrayList<TrackOption> videoTracks;
    public TextView seekText;
    public ListView epgList;
    /**
     * forwardSeconds, rewindSeconds and their two pending flags hold a seek waiting for seekTask,
     * which applies it and then zeroes all four. onCreate starts them at 0 and false.
     */
    public int forwardSeconds;
    public EpgListAdapter epgAdapter;
    public LinearLayout catChanLayout;
    public int rewindSeconds;
    public EpgListAdapterTv epgAdapterTv;
    public LinearLayout moviesLayout;
    public boolean forwardPending;
    public LinearLayout seriesLayout;
    public boolean rewindPending;
    public RequestQueue requestQueue;
    public LinearLayout playlistLayout;
    /**
     * Time of the last seek key. seekTask applies the pending seek only after 1 s has passed since
     * this value.
     */
    public long lastSeekTime;
    public ZoneId sourceZone;
    public LinearLayout settingsLayout;
    public boolean seekDone;
    public ZoneId localZone;
    public ImageView moviesIcon;
    public ProgressCalculator epgProgressCalc;
    public DateTimeFormatter timeFormatter;
    public ImageView seriesIcon;
    public TextView categoryTitle;
    public DateTimeFormatter dateFormatter;
    public ImageView playlistIcon;
    public TextView clockText;
    /**
     * Today's date in datePattern, refreshed at each EPG fetch and passed to EpgEntry.fromJson on
     * API 26 and later.
     */
    public String todayText;
    public ImageView settingsIcon;
    public SimpleDateFormat dateFormat;
    /**
     * Time of the previous key event on the search button, used to drop events that arrive less
     * than 300 ms apart.
     */
    public long lastSearchTapTime;
    /**
     * Delay before replayTask restarts the channel after buffering, an end of stream or a player
     * error.
     */
    public int replayDelayMs = 5000;
    public String keyUpAction = "keyUpPress";
    public String keyDownAction = "keyDownPress";
    /**
     * Holds keyUpAction or keyDownAction, whichever DPAD key last moved the channel list.
     * sampleHideTask uses it to choose which bound of the selection it checks.
     */
    public String pendingKeyAction = "";
    /**
     * Debounce for scrolling the channel list. Each UP or DOWN key refreshes lastKeyTime, and this
     * task re-posts itself every 100 ms until 700 ms pass with no key. It then hides
     * epgSampleImage once. sampleHideDone ends the chain, and the key listener starts a new chain only
     * while the image is hidden, so at most one chain runs.
     */
    public Runnable sampleHideTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastKeyTime <= 700L) {
                    if (!sampleHideDone) {
                        new Handler().postDelayed(sampleHideTask, 100L);
                    }
                    return;
                }
                sampleHideDone = true;
                epgSampleImage.setVisibility(View.GONE);
                boolean keyDown = pendingKeyAction.equals(keyDownAction);
                if (channelList == null) {
                    return;
                }
                int selectedItemPosition = channelList.getSelectedItemPosition();
                if (channels == null || channels.isEmpty()) {
                    return;
                }
                // DOWN rejects a selection at or past channels.size(), and UP rejects a negative
                // one such as AdapterView.INVALID_POSITION (-1) when no row is selected. Either
                // way the task stops here.
                if (keyDown ? selectedItemPosition >= channels.size() : selectedItemPosition < 0) {
                    return;
                }
                // The short EPG URL of the selected channel is built but not requested
                String epgUrl = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password="
                        + AppConstants.password + "&action=get_short_epg&stream_id="
                        + channels.get(selectedItemPosition).streamId + "&limit=50";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Debounced EPG load after a channel switch. playChannel refreshes lastEpgTapTime and starts a
     * chain only while playingSampleImage is hidden. The task re-posts every 100 ms until 700 ms
     * pass with no newer switch, then hides the image and requests the short EPG (limit 50) of
     * whatever channel is current at that moment. Zapping through five channels quickly therefore
     * sends one request, for the last of them.
     */
    public Runnable epgLoadTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastEpgTapTime > 700L) {
                    epgLoadDone = true;
                    playingSampleImage.setVisibility(View.GONE);
                    try {
                        String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password="
                                + AppConstants.password + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                        // java.time, which fetchEpgModern and the zone fields need, exists from
                        // API 26 (O). Older devices take the SimpleDateFormat path in
                        // fetchEpgLegacy.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            fetchEpgModern(url, currentChannel);
                        } else {
                            fetchEpgLegacy(url, currentChannel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!epgLoadDone) {
                    // Keeps polling every 100 ms while the deadline is still moving. Once
                    // epgLoadDone is set the chain stops, and only playChannel starts another.
                    new Handler().postDelayed(epgLoadTask, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Backing list of channelAdapter and of every adapter built around it. Loaders clear and
     * refill this one Vector rather than assigning a new one, which is why notifyDataSetChanged
     * alone is enough for an adapter built earlier.
     */
    public Vector<Channel> channels = new Vector<>();
    /**
     * Main-thread Handler made with the activity. replayTask is posted and removed only through
     * this Handler, because removeCallbacks clears only posts made on the same Handler. The other
     * chains use throwaway Handlers and end through their own flags instead.
     */
    public Handler handler = new Handler();
    /**
     * Restarts playback of currentChannel from scratch. It is queued on STATE_BUFFERING and
     * STATE_ENDED and on errors, and removed by STATE_READY, the play callback and playChannel.
     */
    public Runnable replayTask = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * When true, the next showChannelList keeps the list's current selection instead of jumping to
     * channelIndex. showChannelList sets it back to false after each call.
     */
    public boolean skipSelectionRestore = false;
    /**
     * Position of the playing channel within channels, used by nextChannel and previousChannel. It
     * stays -1 until a channel is played from a list, so the first UP in full screen plays row 0.
     */
    public int channelIndex = -1;
    /**
     * Set while a long press is handled: until its dialog closes, or for 800 ms after the
     * blocked-category toast. Channel clicks are ignored meanwhile, so a click arriving during
     * that time does not also start playback.
     */
    public boolean longPressBusy = false;
    /**
     * favouriteMode and historyMode record which list is shown and choose the long-press dialog:
     * remove from history, remove from favourites, or add or remove a favourite for any other
     * list. At most one of them is true.
     */
    public boolean favouriteMode = false;
    public boolean historyMode = false;
    public String selectedChannelName = "";
    /**
     * One-based position of the selected row, shown in the counter text as "(position / total)",
     * for example "(3 / 40)" for the third of 40 channels.
     */
    public int channelPosition = 0;
    /**
     * Delayed form of the category click. It polls every 100 ms until 500 ms pass with no newer
     * lastCategoryKeyTime, then hides sampleImage. Unless the video is full screen, it fills
     * channels for selectedCategory using the same row rules and the same PIN check for adult
     * names as the click listener.
     */
    public Runnable categoryLoadTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastCategoryKeyTime <= 500L) {
                    if (!categoryLoadDone) {
                        new Handler().postDelayed(categoryLoadTask, 100L);
                    }
                    return;
                }
                categoryLoadDone = true;
                sampleImage.setVisibility(View.GONE);
                if (fullScreen) {
                    return;
                }
                loadingChannels = true;
                // The list is emptied before the branch, so a locked category leaves it empty
                // until showPinDialog accepts the right PIN.
                channels.clear();
                if (selectedCategory == 0) {
                    categoryId = "0";
                    categoryName = "Favourite";
                    ChannelRegistry.favouriteNames.clear();
                    favouriteMode = true;
                    historyMode = false;
                    // An entry counts only if it starts with AppConstants.serverUrl. The remainder is the
                    // key into Channel.byName, matching the AppConstants.serverUrl + channel name form written
                    // on add. Entries with no matching channel are skipped but stay in the store.
                    for (String fav : favouritesStore.getAll()) {
                        try {
                            if (fav.startsWith(AppConstants.serverUrl)
                                    && Channel.byName.get(fav.substring(AppConstants.serverUrl.length())) != null) {
                                channels.add(Channel.byName.get(fav.substring(AppConstants.serverUrl.length())));
                                ChannelRegistry.favouriteNames.add(Channel.byName.get(fav.substring(AppConstants.serverUrl.length())).name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    channelAdapter.notifyDataSetChanged();
                    channelList.invalidate();
                    channelList.setSelection(0);
                } else if (selectedCategory == 1) {
                    categoryId = "1";
                    categoryName = "History";
                    favouriteMode = false;
                    historyMode = true;
                    Vector<String> history = historyStore.getAll();
                    // History entries are added from last to first, the reverse of the order
                    // historyStore.getAll returns. Entries whose name no longer resolves in
                    // Channel.byName are skipped.
                    for (int i = history.size() - 1; i >= 0; i--) {
                        String entry = history.get(i);
                        if (entry.startsWith(AppConstants.serverUrl)
                                && Channel.byName.get(entry.substring(AppConstants.serverUrl.length())) != null) {
                            channels.add(Channel.byName.get(entry.substring(AppConstants.serverUrl.length())));
                        }
                    }
                    channelAdapter.notifyDataSetChanged();
                    channelList.invalidate();
                    channelList.setSelection(0);
                } else {
                    favouriteMode = false;
                    historyMode = false;
                    Log.d(TAG, "run: else called...");
                    ChannelCategory c = ChannelRegistry.liveCategories.get(selectedCategory - 2);
                    categoryId = c.id;
                    categoryName = c.name;
                    // A lower-cased name that contains "adult" or "top xxx" opens the PIN dialog
                    // instead of filling the list. showPinDialog adds the category's channels only
                    // after a correct PIN.
                    if (categoryName.toLowerCase().contains("adults") || categoryName.toLowerCase().contains("adult")
                            || categoryName.toLowerCase().contains("top xxx")) {
                        showPinDialog(c);
                    } else {
                        channels.addAll(c.channels);
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);
                    }
                }
                try {
                    if (!channels.isEmpty()) {
                        selectedChannel = channels.get(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The counter uses channelPosition from the last row selection, which is not
                    // reset here. It shows that old position against the new total until the list
                    // reports a selection.
                    channelTotal = channels.size();
                    if (channelsCount != null) {
                        channelsCount.setText("(" + channelPosition + " / " + channelTotal + ")");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Writes the clock as HH:mm and re-posts itself every 20 s until destroyed, so the minute
     * shown can trail the real one by up to 20 s.
     */
    public Runnable clockTask = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                if (clockText != null) {
                    clockText.setText(format.format(calendar.getTime()));
                }
                if (!destroyed) {
                    new Handler().postDelayed(clockTask, 20000L);
                }
            } catch (Exception e) {
                Log.d("Robin", "Exception in setTime");
            }
        }
    };
    public boolean overlayHidden = false;
    /**
     * Hides the channel info strip once 5 s pass with no newer lastOverlayTime, checking once per
     * second. overlayHidden ends the chain. For example, a strip shown at 0 s and refreshed at 3 s
     * survives the check at 8 s (exactly 5000 ms) and is hidden at the check near 9 s. Callers
     * start a new chain only while the strip is hidden; otherwise they just push the deadline.
     */
    public Runnable overlayHideTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastOverlayTime > 5000L) {
                    overlayHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    onOverlayHidden();
                } else if (!overlayHidden) {
                    new Handler().postDelayed(overlayHideTask, 1000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Applies a batched seek once 1 s passes with no seek key since lastSeekTime, polling every
     * 100 ms until seekDone is set. The work happens only while seekText exists. It then clears
     * both amounts and flags, hides seekLayout and restarts the overlay timer so the info strip
     * comes back.
     */
    public Runnable seekTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastSeekTime > 1000L) {
                    seekDone = true;
                    if (seekText != null) {
                        if (forwardPending && player != null) {
                            long currentPosition = player.getCurrentPosition();
                            if (forwardSeconds + currentPosition <= player.getDuration()) {
                                forwardSeconds *= 1000;
                                player.seekTo(currentPosition + forwardSeconds);
                            } else {
                                player.seekTo(player.getDuration());
                            }
                        }
                        if (rewindPending && player != null) {
                            long currentPosition = player.getCurrentPosition();
                            if (rewindSeconds + currentPosition <= player.getDuration()) {
                                rewindSeconds *= 1000;
                                player.seekTo(currentPosition + rewindSeconds);
                            } else {
                                player.seekTo(player.getDuration());
                            }
                        }
                        forwardSeconds = 0;
                        rewindSeconds = 0;
                        forwardPending = false;
                        rewindPending = false;
                        seekLayout.setVisibility(View.GONE);
                        resetOverlayTimer();
                    }
                } else if (!seekDone) {
                    new Handler().postDelayed(seekTask, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Holds at most the first two usable listings, now and next, because each fetch stops at JSON
     * position 2. Both EPG adapters are built around this Vector, so fetches clear and refill it
     * in place.
     */
    public Vector<EpgEntry> epgItems = new Vector<>();
    /**
     * The static block runs at class load, before any instance field initializer, so timePattern
     * already holds "HH:mm" when these two formats are built.
     */
    public SimpleDateFormat epgInputFormat = new SimpleDateFormat(timePattern);
    /**
     * epgTimeFormat formats the current minute and parses start, now and end strings. HH:mm
     * parsing yields times on 1 January 1970, so differences between parsed values are plain
     * offsets within one day.
     */
    public SimpleDateFormat epgTimeFormat = new SimpleDateFormat(timePattern);
    /**
     * Runs first 3 s after onCreate and then every 8 s. It refetches the EPG when the first
     * entry's end minute arrives, then moves progressBar2 for the first entry. It keeps re-posting
     * until destroyed, even while no channel or EPG is loaded yet.
     */
    public Runnable epgRefreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (currentChannel != null && epgItems != null && !epgItems.isEmpty()) {
                    Calendar calendar = Calendar.getInstance();
                    // A refetch happens when the current minute equals the first entry's end value,
                    // the right side of the "start - end" range shown. The check works per minute
                    // and the task runs every 8 s, so the request can go out 7 or 8 times during
                    // that minute. For example, end = "21:00" matches on every pass from 21:00:00
                    // to 21:00:59.
                    if (epgItems.get(0).end.equalsIgnoreCase(epgTimeFormat.format(calendar.getTime()))) {
                        Log.d(TAG, "run: update please...");
                        String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password="
                                + AppConstants.password + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            fetchEpgModern(url, currentChannel);
                        } else {
                            fetchEpgLegacy(url, currentChannel);
                        }
                    }
                    if (!epgItems.isEmpty()) {
                        programStartTime = String.valueOf(epgItems.get(0).start);
                        programNowTime = epgTimeFormat.format(calendar.getTime());
                        programEndTime = String.valueOf(epgItems.get(0).end);
                        Date startDate = epgTimeFormat.parse(programStartTime);
                        Date nowDate = epgTimeFormat.parse(programNowTime);
                        Date endDate = epgTimeFormat.parse(programEndTime);
                        int progress;
                        // The first branch is used unless the start text contains "PM" or "pm" and
                        // the current text also contains "AM" or "am".
                        if (!programStartTime.contains("PM") && !programStartTime.contains("pm")
                                || !programNowTime.contains("AM") && !programNowTime.contains("am")) {
                            // Splitting into hours, minutes and seconds and adding them back gives
                            // the gap truncated to whole seconds. Java's % keeps the sign, so a
                            // negative gap survives the split unchanged. Example: start 20:30, now
                            // 21:15 and end 22:00 give 2700 s elapsed and a 5,400,000 ms length
                            // for percent.
                            long elapsedMs = nowDate.getTime() - startDate.getTime();
                            int elapsedHours = (int) (elapsedMs / 3600000L);
                            int elapsedMinutes = (int) (elapsedMs / 60000L) % 60;
                            long elapsedSeconds = (int) (elapsedMs / 1000L) % 60;
                            long elapsedTotalSeconds = TimeUnit.HOURS.toSeconds(elapsedHours)
                                    + TimeUnit.MINUTES.toSeconds(elapsedMinutes) + elapsedSeconds;
                            long lengthMs = endDate.getTime() - startDate.getTime();
                            int lengthHours = (int) (lengthMs / 3600000L);
                            int lengthMinutes = (int) (lengthMs / 60000L) % 60;
                            long lengthSeconds = (int) (lengthMs / 1000L) % 60;
                            long durationMs = (TimeUnit.HOURS.toSeconds(lengthHours)
                                    + TimeUnit.MINUTES.toSeconds(lengthMinutes) + lengthSeconds) * 1000L;
                            long elapsedTotalMs = elapsedTotalSeconds * 1000L;
                            if (durationMs < 0L) {
                                // The program runs past midnight; after midnight the start lies on
                                // the day before.
                                if (elapsedTotalMs < 0L) elapsedTotalMs += TimeUnit.HOURS.toMillis(24);
                                // Lenient HH:mm parsing reads "24:00" as midnight of the next day,
                                // 24 h after "00:00". For start 23:30, end 00:30 and now 00:10,
                                // the elapsed gap is -23 h 20 min, which plus 24 h is 40 min. The
                                // length is 30 min before midnight plus 30 min after it, 60 min,
                                // so percent gets 40 and 60 minutes.
                                Date dayEnd = epgTimeFormat.parse("24:00");
                                Date dayStart = epgTimeFormat.parse("00:00");
                                long beforeMidnightMs = dayEnd.getTime() - startDate.getTime();
                                long wrappedDurationMs = endDate.getTime() - dayStart.getTime() + beforeMidnightMs;
                                programDurationMs = wrappedDurationMs;
                                progress = epgProgressCalc.percent(elapsedTotalMs, wrappedDurationMs);
                            } else {
                                programDurationMs = durationMs;
                                progress = epgProgressCalc.percent(elapsedTotalMs, durationMs);
                            }
                        } else {
                            // Here elapsed time is 24 h minus the start-to-now gap, and the length
                            // is 24 h minus the start-to-end length, both in whole seconds before
                            // scaling to milliseconds.
                            long elapsedMs = startDate.getTime() - nowDate.getTime();
                            int elapsedHours = (int) (elapsedMs / 3600000L);
                            int elapsedMinutes = (int) (elapsedMs / 60000L) % 60;
                            long elapsedSeconds = (int) (elapsedMs / 1000L) % 60;
                            long elapsedTotalSeconds = 86400L - (TimeUnit.HOURS.toSeconds(elapsedHours)
                                    + TimeUnit.MINUTES.toSeconds(elapsedMinutes) + elapsedSeconds);
                            long lengthMs = endDate.getTime() - startDate.getTime();
                            int lengthHours = (int) (lengthMs / 3600000L);
                            int lengthMinutes = (int) (lengthMs / 60000L) % 60;
                            long lengthSeconds = (int) (lengthMs / 1000L) % 60;
                            long durationMs = (86400L - (TimeUnit.HOURS.toSeconds(lengthHours)
                                    + TimeUnit.MINUTES.toSeconds(lengthMinutes) + lengthSeconds)) * 1000L;
                            programDurationMs = durationMs;
                            progress = epgProgressCalc.percent(elapsedTotalSeconds * 1000L, durationMs);
                        }
                        // Only progressBar2 moves here. progressBar is set when an EPG response
                        // arrives, through updateEpgProgress.
                        progressBar2.setProgress(progress);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The re-post sits outside the try, so a parse error in one pass does not end the
            // refresh chain.
            if (!destroyed) {
                new Handler().postDelayed(epgRefreshTask, 8000L);
            }
        }
    };
    /**
     * Armed by the first BACK outside full screen and cleared 3 s later by a posted Runnable. A
     * second BACK while it is true exits.
     */
    public Boolean backPressed = false;
    /**
     * Ends the whole process rather than just this activity. onKeyDown posts it 1.5 s after
     * calling finish() on the second BACK press.
     */
    public Runnable exitTask = new Runnable() {
        @Override
        public void run() {
            try {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } catch (Exception e) {
            }
        }
    };

    static {
        // favouritesStore starts null so the first onCreate in the process creates it. Because it
        // is static, later instances reuse that store.
        favouritesStore = null;
        prefsName = "emptyfavhispref_normal_on";
        prefsFlagKey = "emptyfavhispref_name_is_on";
        prefsFlagValue = "is_good";
        datePattern = "yyyy-MM-dd";
        timePattern = "HH:mm";
    }

    /**
     * Creates the SimpleExoPlayer bound to videoView with an adaptive track selector and the
     * default load control. It registers a state listener that queues or clears replayTask, and a
     * video listener that rebuilds the track lists on the first rendered frame. playStream calls
     * this whenever player is null, which is the case on the first play and after releasePlayer in
     * onPause or onDestroy.
     */
    public final void initPlayer() {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

        trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        DefaultLoadControl loadControl = new DefaultLoadControl();

        // EXTENSION_RENDERER_MODE_PREFER puts extension renderers, when the build includes any,
        // ahead of the platform decoders.
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER), trackSelector, loadControl);

        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        player.setVideoSurfaceView(videoView);
        Player.EventListener eventListener = new Player.EventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // STATE_BUFFERING and STATE_ENDED each queue a replay replayDelayMs (5000 ms) ahead,
                // and a later STATE_READY removes all of them. A stall that recovers within 5 s
                // therefore causes no restart. Several posts of the same Runnable can be pending at
                // once, and removeCallbacks clears every one.
                switch (playbackState) {
                    case Player.STATE_ENDED:
                        if (player != null && currentChannel != null) {
                            Log.d(TAG, "state end...: ");

                            handler.postDelayed(replayTask, replayDelayMs);
                        }
                        break;

                    case Player.STATE_BUFFERING:
                        if (player != null && currentChannel != null) {
                            Log.d(TAG, "state buffer...: ");

                            handler.postDelayed(replayTask, replayDelayMs);
                        }
                        break;

                    case Player.STATE_IDLE:
                        break;

                    // STATE_READY removes queued replays, hides the loading layout, and shows
                    // the video format's width and height as "width x height".
                    case Player.STATE_READY:
                        handler.removeCallbacks(replayTask);
                        if (videoViewLayout != null) {
                            videoViewLayout.setVisibility(View.GONE);
                        }
                        if (player != null && resolutionText != null) {
                            try {
                                // getVideoFormat() returns null for a stream with no video track.
                                // The catch then leaves the previous text in place; otherwise the
                                // label reads like "1920 x 1080".
                                resolutionTextValue = player.getVideoFormat().width + " x " + player.getVideoFormat().height;
                                resolutionText.setText(resolutionTextValue);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // A player error briefly shows the info strip when it was hidden, and queues a
                // replay after replayDelayMs. The replay rebuilds the source through playChannel,
                // since the player does not leave the error state without a new prepare.
                Log.d(TAG, "onPlayerError: called ");
                if (player != null && currentChannel != null) {
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);

                        // This timer does not touch lastOverlayTime or overlayHidden, so it runs
                        // apart from overlayHideTask and hides the strip after 2 s even if another
                        // action has shown it again meanwhile.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                                onOverlayHidden();
                            }
                        }, 2000);
                    }
                    handler.postDelayed(replayTask, replayDelayMs);
                }
            }
        };
        player.addListener(eventListener);

        SimpleExoPlayer.VideoListener videoListener = new SimpleExoPlayer.VideoListener() {
            @Override
            public void onRenderedFirstFrame() {

                Log.e(TAG, "play");

                // Does the same removal and hiding as STATE_READY, then rebuilds the track lists from
                // trackSelector.getCurrentMappedTrackInfo().
                handler.removeCallbacks(replayTask);
                if (videoViewLayout != null) {
                    videoViewLayout.setVisibility(View.GONE);
                }
                collectTracks(trackSelector.getCurrentMappedTrackInfo());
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

    /**
     * Fallback load that shows the first real category and plays its first channel. Row 2 of
     * categoryList matches ChannelRegistry.liveCategories.get(0) because rows 0 and 1 are Favourite and
     * History. With an empty ChannelRegistry.liveCategories the get throws, the catch swallows it, and the
     * channel list stays empty.
     */
    public final void loadFirstCategory() {

        try {
            channels.clear();

            categoryList.requestFocus();
            categoryList.setSelection(2);

            ChannelCategory c = ChannelRegistry.liveCategories.get(0);

            channels.addAll(c.channels);
            channelTotal = c.channels.size();
            categoryId = c.id;
            categoryName = c.name;

            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi)) {
                channelAdapter = new ChannelAdapter2(this, R.layout.text_item_androidtv, channels);
            } else {
                channelAdapter = new ChannelAdapter2(this, R.layout.text_item7, channels);
            }
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);

            if (c.channels != null && !c.channels.isEmpty()) {
                // Setting channelIndex to 0 matches the row being played, so UP and DOWN in full
                // screen step from the first channel.
                channelIndex = 0;
                playChannel(c.channels.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stop(false) halts the stream without resetting the player, and release frees its codecs and
     * surface. Setting player to null makes the next playStream build a fresh instance, and makes
     * the listeners' player != null checks skip replay scheduling.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
    }

    /**
     * Resolves the redirect on its own thread, because resolveRedirect opens a network connection
     * and Android forbids that on the main thread. The result is then handed to playStream on the
     * UI thread, since playStream changes views, unless another channel has been chosen meanwhile.
     */
    public class StreamUrlResolver implements Runnable {

        public ONExoTvPlayerActivity activity;
        public String url;

        public StreamUrlResolver(ONExoTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            String resolvedUrl = resolveRedirect(this.url);
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // currentChannel is read when the result reaches the UI thread, not when the
                    // thread started. The test uses the unresolved url, whose last segment is the
                    // stream id, and the leading slash keeps stream 12 from matching a url ending
                    // in /112.
                    if (url.endsWith("/" + currentChannel.streamId)) {
                        playStream(resolvedUrl);
                    }
                }
            });
        }
    }

    /**
     * Reopens the last played channel from lastPlayedStore. "Favourite" and "History" (any case)
     * are rebuilt by name; any other category is looked up with ChannelCategory.byId on the first
     * value. The channel is found by matching channel.name against the third value. A missing
     * category or channel ends in loadFirstCategory.
     */
    public final void restoreLastChannel() {
        try {
            channels.clear();
            String lastPlayedId = lastPlayedStore.getCategoryId();
            if (lastPlayedId != null && !lastPlayedId.isEmpty()) {
                Log.d(TAG, "onCreate: reload...");
                String lastCategoryId = lastPlayedStore.getCategoryId();
                String lastCategoryName = lastPlayedStore.getCategoryName();
                String lastChannelName = lastPlayedStore.getChannelName();

                if (lastCategoryId != null && !lastCategoryId.isEmpty() && lastCategoryName != null && !lastCategoryName.isEmpty()
                        && lastChannelName != null && !lastChannelName.isEmpty()) {

                    Log.d(TAG, "onCreate: " + lastCategoryId);
                    Log.d(TAG, "onCreate: " + lastCategoryName);
                    Log.d(TAG, "onCreate: " + lastChannelName);
                    if (lastCategoryName.equalsIgnoreCase("Favourite")) {
                        loadFavourites(lastChannelName);
                        return;
                    } else if (lastCategoryName.equalsIgnoreCase("History")) {
                        loadHistory(lastChannelName);
                        return;
                    } else {
                        ChannelCategory c = ChannelCategory.byId(lastCategoryId);
                        if (c != null) {

                            channels.addAll(c.channels);
                            channelTotal = c.channels.size();
                            categoryId = c.id;
                            categoryName = c.name;

                            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
                            if (HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi)) {
                                channelAdapter = new ChannelAdapter2(this, R.layout.text_item_androidtv, channels);
                            } else {
                                channelAdapter = new ChannelAdapter2(this, R.layout.text_item7, channels);
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.setAdapter(channelAdapter);

                            int index = -1;

                            if (channels != null) {
                                for (int i = 0; i < channels.size(); i++) {
                                    final Channel channel = channels.get(i);
                                    // The first channel whose name equals the saved name exactly
                                    // is chosen, so a category holding two channels of the same
                                    // name restores to the earlier one.
                                    if (channel.name.equals(lastChannelName)) {
                                        index = i;
                                        break;
                                    }
                                }


                                if (index != -1) {
                                    Log.d(TAG, "onCreate channel index: " + index);
                                    channelIndex = index;
                                    categoryTitle.setText("" + c.name);
                                    try {
                                        channelPosition = index + 1;
                                        channelTotal = channels.size();
                                        if (channelsCount != null) {
                                            channelsCount.setText("(" + channelPosition + " / " + channelTotal + ")");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // ChannelRegistry.getCategoryList() is the same list the category adapters
                                    // are built from, so its index is the category row. -1 leaves
                                    // the selection unchanged.
                                    int catIndex = ChannelRegistry.getCategoryList().indexOf(lastCategoryName);
                                    Log.d(TAG, "onCreate: cat index: " + catIndex);

                                    if (catIndex != -1) {
                                        categoryList.setSelection(catIndex);
                                    }
                                    final Channel channel = channels.get(index);
                                    if (channel != null) {
                                        channelList.setSelection(index);
                                        channelList.requestFocus();
                                        playChannel(channel);
                                        return;
                                    } else {
                                        Log.d(TAG, "Fresh Load: 1");
                                    }
                                } else {
                                    Log.d(TAG, "Fresh Load: 2");
                                }

                            } else {
                                Log.d(TAG, "Fresh Load: 3");
                            }

                        } else {
                            Log.d(TAG, "Fresh Load: 4");
                        }
                    }

                } else {
                    // Reached when a category id is saved but the category name or channel name is
                    // empty. The method returns here without loadFirstCategory, so no list is
                    // filled and nothing plays.
                    return;
                }
            } else {
                Log.d(TAG, "Fresh Load: 5");
            }
            loadFirstCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts every track of the mapped info by player.getRendererType(rendererIndex): C.TRACK_TYPE_AUDIO
     * goes to audioTracks, C.TRACK_TYPE_VIDEO to videoTracks, C.TRACK_TYPE_TEXT to textTracks, and
     * anything else is dropped. The three lists are replaced before the null check, so with no info
     * they are empty, never null.
     */
    public final void collectTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        textTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                TrackGroup trackGroup = trackGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    Format format = trackGroup.getFormat(trackIndex);
                    int rendererType = player.getRendererType(rendererIndex);
                    if (rendererType == C.TRACK_TYPE_AUDIO) {
                        audioTracks.add(new TrackOption(groupIndex, trackGroups, rendererIndex, format.language));
                    } else if (rendererType == C.TRACK_TYPE_VIDEO) {
                        videoTracks.add(new TrackOption(groupIndex, trackGroups, rendererIndex, String.valueOf(format.bitrate)));
                    } else if (rendererType == C.TRACK_TYPE_TEXT && !format.sampleMimeType.equals("application/cea-608")) {
                        textTracks.add(new TrackOption(groupIndex, trackGroups, rendererIndex, format.language));
                    }
                }
            }
        }
        // When at least one text track exists, an entry with group and renderer index -1 and no
        // group array is put first, so the list gets an extra row ahead of the real tracks.
        if (textTracks.size() > 0) {
            textTracks.add(0, new TrackOption(-1, null, -1, "dddddd"));
        }
    }

    /**
     * Requests the short EPG for channel with one 4 s attempt and no cache. On success it keeps
     * the first two listings as now and next, fills the now and next views, the program title and
     * description, sets both progress bars through updateEpgProgress, and writes the now title to
     * channel.epgTitle. The synchronized lock covers only building and queueing the request;
     * Volley calls the listener later on the main thread, outside this lock.
     */
    public final synchronized void fetchEpgLegacy(String url, final Channel channel) {

        try {
            epgCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
            todayText = dateFormat.format(nowCalendar.getTime());

            // The EPG queue is created once and reused by later fetches from either the legacy or
            // the modern path.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(ONExoTvPlayerActivity.this);
            }

            // These are cleared when the request is queued. A response with no usable first
            // listing therefore leaves them null, and the views below are emptied.
            epgCurrentText = null;
            epgDescText = null;
            epgCurrentTitle = null;
            epgCurrentTimes = null;
            epgNextTitle = null;
            epgNextTimes = null;
            channelEpgTitle = "";

            Request request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jobj = new JSONObject(response);
                                JSONArray epgListings = jobj.getJSONArray("epg_listings");
                                epgItems.clear();

                                for (int i = 0; i < epgListings.length(); i++) {
                                    EpgEntry entry = EpgEntry.fromJsonLegacy(epgListings.getJSONObject(i), epgInputFormat);
                                    if (entry == null) {
                                        continue;
                                    }

                                    // i counts positions in the JSON array, not in epgItems. If
                                    // listing 0 yields null, listing 1 is stored as epgItems[0]
                                    // but fills only the next fields, and the now fields stay
                                    // null.
                                    if (i > 1) {
                                        break;
                                    }

                                    epgItems.add(entry);

                                    if (i == 0) {
                                        epgCurrentText = entry.start + " - " + entry.end + "     " + entry.title;
                                        epgDescText = entry.description;


                                        epgCurrentTitle = entry.title;
                                        epgCurrentTimes = entry.start + " - " + entry.end;

                                        updateEpgProgress(entry);
                                    }

                                    if (i == 1) {
                                        epgNextTitle = entry.title;
                                        epgNextTimes = entry.start + " - " + entry.end;
                                    }

                                }

                                // The adapter notified is the one onCreate attached for this
                                // device type. Both of them wrap epgItems.
                                ArrayAdapter epgAdp;

                                if (HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi)) {
                                    epgAdp = epgAdapterTv;
                                } else {
                                    epgAdp = epgAdapter;
                                }

                                epgAdp.notifyDataSetChanged();
                                epgList.invalidate();

                                if (channelProgram != null && currentProgramTime != null && epgCurrentTitle != null && epgCurrentTimes != null) {
                                    channelProgram.setText(epgCurrentTitle);
                                    currentProgramTime.setText(epgCurrentTimes);
                                    channelEpgTitle = epgCurrentTitle;
                                } else {
                                    // Without a current title or its views, the now views are
                                    // blanked and both bars reset to 0. channelEpgTitle takes the
                                    // null title, which is then written to channel.epgTitle.
                                    channelEpgTitle = epgCurrentTitle;
                                    channelProgram.setText("");
                                    currentProgramTime.setText("");
                                    if (progressBar != null) {
                                        progressBar.setProgress(0);
                                    }
                                    if (progressBar2 != null) {
                                        progressBar2.setProgress(0);
                                    }
                                }

                                if (nextProgramName != null && nextProgramTime != null && epgNextTitle != null && epgNextTimes != null) {
                                    nextProgramName.setText(epgNextTitle);
                                    nextProgramTime.setText(epgNextTimes);
                                } else {
                                    nextProgramName.setText("");
                                    nextProgramTime.setText("");
                                }

                                if (programTitle != null && epgCurrentText != null) {
                                    programTitle.setText(epgCurrentText);
                                } else {
                                    programTitle.setText("");
                                }

                                if (programDesc != null && epgDescText != null) {
                                    programDesc.setText(epgDescText);
                                } else {
                                    programDesc.setText("");
                                }

                                // The title is written to channel.epgTitle of the channel passed in. By
                                // the time the response arrives, that may no longer be
                                // currentChannel.
                                try {
                                    if (channel != null) {

                                        if (channelAdapter != null) {
                                            channel.epgTitle = channelEpgTitle;
                                            channelAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
            // A 4 s timeout with zero retries, so a slow server simply leaves the previous EPG on
            // screen.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    4000,
                    0,
                    1.0f));

            request.setShouldCache(false);
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a media source for videoURL and starts it on the shared player, creating the player
     * first when it has been released. The last path segment chooses the source type, and the
     * progressive source's TS extractor accepts non-IDR keyframes and detects access units. While
     * isActive is false the source is built but never prepared.
     */
    public final void playStream(String videoURL) {
        try {
            if (playerVisible && videoViewLayout != null) {
                videoViewLayout.setVisibility(View.VISIBLE);
            }

            if (player == null) {
                initPlayer();
            }

            // The old stream is stopped before the new source is prepared, so two streams never
            // play at once on this player.
            player.stop(false);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

            OkHttpClient okHttpClient = httpClient.build();

            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

            // A new OkHttp client and bandwidth meter are built for every stream start. OkHttp
            // sends the same fixed User-Agent that resolveRedirect uses.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                    bandwidthMeter,
                    new OkHttpDataSourceFactory(okHttpClient, "cardimumtea"));

            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            extractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES
                    | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);
            String lastSegment = Uri.parse(videoURL).getLastPathSegment();

            MediaSource videoSource;

            // Matching is by substring of the last segment in the listed spellings: "index.m3u8"
            // and "list.M3U" go to HLS, "manifest.mpd" to DASH, and a bare id such as "1234", as
            // playChannel builds, goes to the progressive source. A URL without a path gives a
            // null segment, and the catch skips playback.
            if (lastSegment.contains("m3u8") || lastSegment.contains("m3u") || lastSegment.contains("M3U8") || lastSegment.contains("M3U")) {
                videoSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .setExtractorFactory(new DefaultHlsExtractorFactory())
                        .createMediaSource(Uri.parse(videoURL));
            } else if (lastSegment.contains("mpd") || lastSegment.contains("MPD")) {
                videoSource = new DashMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(videoURL));
            } else {
                DefaultLoadErrorHandlingPolicy errorPolicy = new DefaultLoadErrorHandlingPolicy();

                Uri mediaUri = Uri.parse(videoURL);

                videoSource = new ExtractorMediaSource(mediaUri, dataSourceFactory, extractorsFactory, errorPolicy, null, 1024 * 1024, null);
            }

            // prepare with setPlayWhenReady(true) starts playback as soon as enough is buffered.
            // onPlayerStateChanged then reports buffering and ready.
            if (isActive) {
                player.prepare(videoSource);
                player.setPlayWhenReady(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the Favourite list and ChannelRegistry.favouriteNames, selects row 0, and plays the entry whose
     * name equals lastChannelName. An empty list or no match falls back to loadFirstCategory.
     */
    public final void loadFavourites(final String lastChannelName) {
        try {
            favouriteMode = true;
            historyMode = false;
            channels.clear();

            ChannelRegistry.favouriteNames.clear();

            categoryId = "0";
            categoryName = "Favourite";

            categoryTitle.setText("Favourite");

            int index = -1;

            // Without a favourites store the list stays empty and the first real category is
            // loaded instead.
            if (favouritesStore != null) {
                Vector<String> favourites = favouritesStore.getAll();

                for (int i = 0; i < favourites.size(); i++) {

                    try {

                        String fav = favourites.get(i);
                        if (fav.startsWith(AppConstants.serverUrl)) {
                            Channel c = Channel.byName.get(fav.substring(AppConstants.serverUrl.length()));
                            if (c != null) {
                                channels.add(Channel.byName.get(fav.substring(AppConstants.serverUrl.length())));
                                ChannelRegistry.favouriteNames.add(Channel.byName.get(fav.substring(AppConstants.serverUrl.length())).name);
                            }
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }

                }
                if (channels != null && !channels.isEmpty()) {

                    UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
                    if (HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi)) {
                        channelAdapter = new ChannelAdapter2(this, R.layout.text_item_androidtv, channels);
                    } else {
                        channelAdapter = new ChannelAdapter2(this, R.layout.text_item7, channels);
                    }

                    channelAdapter.notifyDataSetChanged();
                    channelList.setAdapter(channelAdapter);

                    // Names are compared exactly, so the saved name must match the channel name in
                    // case and spacing; otherwise the fallback runs.
                    for (int i = 0; i < channels.size(); i++) {
                        final Channel channel = channels.get(i);
                        if (channel.name.equals(lastChannelName)) {
                            index = i;
                            break;
                        }
                    }

                    // On a match, category row 0 (Favourite) is selected and the channel plays
                    // before the counter is set to its one-based position.
                    if (index != -1) {
                        channelIndex = index;
                        categoryList.setSelection(0);
                        final Channel channel = channels.get(index);
                        if (channel != null) {
                            channelList.setSelection(index);
                            channelList.requestFocus();
                            playChannel(channel);
                            try {
                                channelPosition = index + 1;
                                channelTotal = channels.size();
                                if (channelsCount != null) {
                                    channelsCount.setText("(" + channelPosition + " / " + channelTotal + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        } else {
                            Log.d(TAG, "Fav Fresh Load: 1");

                        }
                    } else {
                        Log.d(TAG, "Fav Fresh Load: 2");

                    }

                } else {
                    Log.d(TAG, "Fav Fresh Load: 2");

                }
            } else {
                Log.d(TAG, "Fav Fresh Load: 5");

            }
            loadFirstCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * History counterpart of loadFavourites. It fills channels from historyStore in reverse of
     * getAll's order, leaves ChannelRegistry.favouriteNames alone, selects category row 1 and
     * plays the entry named lastChannelName. A missing store, an empty result or no name match
     * falls back to loadFirstCategory.
     */
    public final void loadHistory(final String lastChannelName) {
        try {
            favouriteMode = false;
            historyMode = true;
            channels.clear();

            categoryId = "1";
            categoryName = "History";

            categoryTitle.setText("History");

            int index = -1;

            if (historyStore != null) {
                Vector<String> history = historyStore.getAll();
                // Entries are read without a per-entry try, so an exception from one entry aborts
                // the whole method through the outer catch, and no fallback runs.
                for (int i = history.size() - 1; i >= 0; i--) {
                    String entry = history.get(i);
                    if (entry.startsWith(AppConstants.serverUrl)) {
                        Channel c = Channel.byName.get(entry.substring(AppConstants.serverUrl.length()));
                        if (c != null) {
                            channels.add(Channel.byName.get(entry.substring(AppConstants.serverUrl.length())));
                        }
                    }
                }
                if (channels != null && !channels.isEmpty()) {
                    UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
                    if (HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi)) {
                        channelAdapter = new ChannelAdapter2(this, R.layout.text_item_androidtv, channels);
                    } else {
                        channelAdapter = new ChannelAdapter2(this, R.layout.text_item7, channels);
                    }
                    channelAdapter.notifyDataSetChanged();
                    channelList.setAdapter(channelAdapter);

                    for (int i = 0; i < channels.size(); i++) {
                        final Channel channel = channels.get(i);
                        if (channel.name.equals(lastChannelName)) {
                            index = i;
                            break;
                        }
                    }

                    if (index != -1) {
                        channelIndex = index;
                        categoryList.setSelection(1);
                        final Channel channel = channels.get(index);
                        if (channel != null) {
                            channelList.setSelection(index);
                            channelList.requestFocus();
                            playChannel(channel);
                            try {
                                channelPosition = index + 1;
                                channelTotal = channels.size();
                                if (channelsCount != null) {
                                    channelsCount.setText("(" + channelPosition + " / " + channelTotal + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        } else {
                            Log.d(TAG, "His Fresh Load: 1");
                        }
                    } else {
                        Log.d(TAG, "His Fresh Load: 2");

                    }

                } else {
                    Log.d(TAG, "His Fresh Load: 2");

                }
            } else {
                Log.d(TAG, "His Fresh Load: 5");

            }
            loadFirstCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the visible list with every channel in ChannelRegistry.allChannels whose name
     * contains query, ignoring case in the default locale. An empty query leaves the current list
     * untouched. The search dialog passes text untrimmed, so " news" only matches names that have
     * a space before "news".
     */
    public final void filterChannels(String query) {
        try {
            if (query.length() == 0) {
                return;
            }

            channels.clear();

            // Keep only the channels whose name contains the search text
            for (final Channel channel : ChannelRegistry.allChannels) {

                if (channel.name.toLowerCase().contains(query.toLowerCase())) {

                    channels.add(channel);
                }
            }

            // Only the adapter is told about the new list. channelTotal, the counter text,
            // channelIndex and the Favourite or History mode keep their old values, so next and
            // previous, and the long-press dialog, act on the filtered list with the old index and
            // mode.
            channelAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds ChannelRegistry.favouriteNames from the names of favourites that still resolve in Channel.byName.
     * Only "yes" (any case) refreshes the channel list. onCreate passes "no" because
     * channelAdapter does not exist until a category is loaded.
     */
    public final void refreshFavouriteNames(String yesNo) {

        try {
            if (favouritesStore != null) {
                ChannelRegistry.favouriteNames.clear();
                Log.d(TAG, "updateFavouriteChNameList: clear...");
                Vector<String> favourites = favouritesStore.getAll();
                for (int i = 0; i < favourites.size(); i++) {
                    try {
                        String fav = favourites.get(i);
                        if (fav.startsWith(AppConstants.serverUrl)) {
                            Channel c = Channel.byName.get(fav.substring(AppConstants.serverUrl.length()));
                            if (c != null) {
                                ChannelRegistry.favouriteNames.add(Channel.byName.get(fav.substring(AppConstants.serverUrl.length())).name);
                                Log.d(TAG, "updateFavouriteChNameList: please...");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            if (yesNo.equalsIgnoreCase("yes")) {
                Log.d(TAG, "updateFavouriteChIdsList: called... " + ChannelRegistry.favouriteNames.size());
                // With "yes" before any category has built channelAdapter, this call throws and
                // the catch swallows it. The names are already rebuilt by then.
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the screen in order: layout by device type, display size, views, stores (favourites
     * once per process), the one-time preference reset, the menu, clock, key and click listeners,
     * the category adapter, a first epgRefreshTask after 3 s, and last restoreLastChannel. The
     * stores must exist before checkPreferenceFlag clears them and before restoreLastChannel reads
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(TAG, "onCreate 11: " + isTablet + " "
                + displayMetrics.densityDpi + " " + displayMetrics.density + " "
                + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // Both layouts are searched for the same view ids below. The TV one is used when
        // HomeActivity.isTv accepts the UI mode manager and screen density.
        setContentView(HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi) ? R.layout.activity_on_exo_tv_player_tv : R.layout.activity_on_exo_tv_player);

        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN));
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            applyFullscreen();
        } else {
            getWindow().addFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // The background drawable loads through Glide. If loading fails or Glide clears the
            // target, a plain colour from colorSettingBackground is used instead.
            Glide.with(this)
                    .load(R.drawable.live_tv_back)
                    .into(new CustomTarget<Drawable>() {

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            topLayout.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(ONExoTvPlayerActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(ONExoTvPlayerActivity.this, R.color.colorSettingBackground));
                        }
                    });
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float logicalDensity = metrics.density;
        Log.d(TAG, "metrics density: " + logicalDensity);

        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        Log.d(TAG, "Height: " + screenHeight);
        // Heights between 1001 and 1399 become 1080 and those between 651 and 799 become 720. For
        // example 1032 is stored as 1080, 768 as 720, and 900 stays 900.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = windowManager.getDefaultDisplay().getWidth();

        Log.d(TAG, "Width: " + screenWidth);
        // Widths between 1851 and 1999 become 1920 and those between 1201 and 1349 become 1280. A
        // width of 1366 is kept as it is.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        epgList = findViewById(R.id.short_epg);
        if (HomeActivity.isTv(uiModeManager, metrics.densityDpi)) {
            epgAdapterTv = new EpgListAdapterTv(epgItems, this);
            epgList.setAdapter(epgAdapterTv);
        } else {
            epgAdapter = new EpgListAdapter(epgItems, this);
            epgList.setAdapter(epgAdapter);
        }

        // The EPG list cannot take focus, so DPAD movement passes between the category list, the
        // channel list, the search button and the menu without landing on it.
        epgList.setFocusable(false);

        playingSampleImage = findViewById(R.id.playing_sample_img);
        epgSampleImage = findViewById(R.id.epg_sample_img);

        try {
            searchButton = findViewById(R.id.search_button);
            // The search button stays invisible for its first 1.3 s, and setupMenu keeps the menu
            // row hidden for 1.5 s.
            searchButton.setVisibility(View.INVISIBLE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchButton.setVisibility(View.VISIBLE);
                }
            }, 1300);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSearchDialog();
                }
            });

            searchButton.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {

                    // LEFT sends focus to the top of the channel list. Returning false still lets
                    // the button's default key handling see the event.
                    if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)) {
                        channelList.setSelection(0);
                        channelList.requestFocus();
                        channelList.requestFocusFromTouch();
                        return false;
                    }

                    // UP hands focus to the settings item, and 100 ms later the search button is
                    // made focusable again and asks for focus back.
                    if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)) {
                        searchButton.setFocusable(false);
                        settingsLayout.setFocusable(true);
                        settingsLayout.requestFocus();
                        settingsLayout.requestFocusFromTouch();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                searchButton.setFocusable(true);
                                searchButton.setFocusableInTouchMode(true);
                                searchButton.requestFocus();
                                searchButton.requestFocusFromTouch();
                            }
                        }, 100);

                        return false;
                    }

                    // Key events less than 300 ms after the previous one are dropped but still
                    // move the timestamp. A held key, whose auto-repeat events come faster than
                    // that, therefore opens the dialog only once.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        long now = SystemClock.uptimeMillis();
                        if ((now - lastSearchTapTime) < 300) {
                            lastSearchTapTime = now;
                            return false;
                        }
                        lastSearchTapTime = now;
                        switch (keyEvent.getKeyCode()) {
                            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                            case KeyEvent.KEYCODE_ENTER:
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                showSearchDialog();
                        }
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        programTitle = findViewById(R.id.viewing_channel_program);
        programDesc = findViewById(R.id.viewing_channel_desc);
        channelText = findViewById(R.id.viewing_channel_text);
        channelsCount = findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);

        channelLogo = findViewById(R.id.channel_full_logo);
        channelName = findViewById(R.id.channel_full_name);
        channelProgram = findViewById(R.id.channel_full_program);
        categoryTitle = findViewById(R.id.channels_category);
        currentProgramTime = findViewById(R.id.current_program_date_time);

        nextProgramName = findViewById(R.id.channel_next_full_program);
        nextProgramTime = findViewById(R.id.next_program_date_time);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        progressBar2 = findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);

        epgProgressCalc = new ProgressCalculator();

        forwardSeconds = 0;
        rewindSeconds = 0;
        forwardPending = false;
        rewindPending = false;

        seekText = findViewById(R.id.sec_forward);
        seekLayout = findViewById(R.id.forward_backward_layout);
        seekLayout.setVisibility(View.GONE);

        try {
            skipSelectionRestore = false;
            restarting = false;

            username = AppConstants.username;
            password = AppConstants.password;

            favouriteMode = false;

            isActive = true;

            if (favouritesStore == null) {
                favouritesStore = new FavouritesDb(this);
            }
            // History and last-played stores are opened anew for each instance, unlike the static
            // favourites store.
            historyStore = new RecentsDb(this);

            lastPlayedStore = new LastPlayedStore(this);

            refreshFavouriteNames("no");
            // Must run after both stores above exist, since the first run clears them.
            checkPreferenceFlag();

            videoView = findViewById(R.id.surfaceView);
            Log.d(TAG, "onCreate: " + (screenWidth * 9) / 16);

            // The surface is not focusable until showFullScreen, so DPAD focus stays in the lists.
            // A tap on it in full screen returns to the lists.
            videoView.clearFocus();
            videoView.setFocusable(false);
            videoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (fullScreen) {
                        showChannelList();
                    }
                }
            });

            categoryList = findViewById(R.id.cat_list);
            channelList = findViewById(R.id.chan_list);

            sampleImage = findViewById(R.id.sample_img);

            resolutionText = findViewById(R.id.channel_resolution);

            videoViewLayout = findViewById(R.id.video_view_rl);
            playerVisible = false;

            catChanLayout = findViewById(R.id.cat_chan_layout);

            setupMenu();

            try {
                clockText = findViewById(R.id.vod_date_time);

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

                clockText.setText(timeFormat.format(calendar.getTime()));

                // The first clockTask run comes 20 s after the time written here, and each run
                // then schedules the next.
                new Handler().postDelayed(clockTask, 20000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            dateFormat = new SimpleDateFormat(datePattern);
            timeFormat = new SimpleDateFormat(timePattern);

            // The zone and java.time formatters exist only from API 26, matching the check that
            // routes EPG fetches to fetchEpgModern. An unknown AppConstants.serverTimeZone makes
            // ZoneId.of throw, and the outer catch then skips everything left in onCreate,
            // including the listeners and the restore.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sourceZone = ZoneId.of(AppConstants.serverTimeZone);
                localZone = ZoneId.of(TimeZone.getDefault().getID());
                timeFormatter = DateTimeFormatter.ofPattern(timePattern);
                dateFormatter = DateTimeFormatter.ofPattern(datePattern);
                Log.d(TAG, "onCreate: " + AppConstants.serverTimeZone + " " + sourceZone + " " + localZone);
            }


            categoryList.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                    // RIGHT makes the search button and menu unfocusable for 500 ms so focus lands
                    // on the channel list's first row instead of jumping past it.
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            searchButton.setFocusable(false);
                            setMenuFocusable(false);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchButton.setFocusable(true);
                                    setMenuFocusable(true);
                                }
                            }, 500);
                            channelList.setSelection(0);
                            channelList.requestFocus();
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }

                    if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                        try {
                            // UP on the Favourite row, the top of the list, moves focus to the
                            // movies item in the menu row.
                            if (categoryList != null && categoryList.getSelectedItemPosition() == 0) {
                                moviesLayout.requestFocus();
                            }
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }

                    return false;
                }
            });

            channelList.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                    if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            categoryList.requestFocus();

                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }

                    if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                        try {
                            // The direction is stored before the visibility test, so a key that
                            // only extends a running chain still sets the bound that
                            // sampleHideTask checks.
                            pendingKeyAction = keyDownAction;
                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                lastKeyTime = SystemClock.uptimeMillis();
                                return false;
                            }
                            sampleHideDone = false;
                            new Handler().postDelayed(sampleHideTask, 100);
                            lastKeyTime = SystemClock.uptimeMillis();
                            epgSampleImage.setVisibility(View.VISIBLE);
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }

                    if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                        try {
                            pendingKeyAction = keyUpAction;
                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                lastKeyTime = SystemClock.uptimeMillis();
                                return false;
                            }
                            sampleHideDone = false;
                            new Handler().postDelayed(sampleHideTask, 100);
                            lastKeyTime = SystemClock.uptimeMillis();
                            epgSampleImage.setVisibility(View.VISIBLE);
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }

                    return false;
                }
            });

            // The category adapter reads ChannelRegistry.getCategoryList(), whose rows line up
            // with the Favourite, History and liveCategories mapping used by the click listener.
            if (HomeActivity.isTv(uiModeManager, metrics.densityDpi)) {
                categoryAdapterTv = new CategoryCountTvFallbackAdapter(this, ChannelRegistry.getCategoryList());
                categoryList.setAdapter(categoryAdapterTv);
            } else {
                categoryAdapter = new CategoryCountAdapter(this, ChannelRegistry.getCategoryList());
                categoryList.setAdapter(categoryAdapter);
            }

            // epgRefreshTask starts here, once per onCreate.
            new Handler().postDelayed(epgRefreshTask, 3000);

            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, final int position, final long id) {
                    try {
                        if (fullScreen) {
                            return;
                        }

                        // Immediate form of categoryLoadTask: selectedCategory records the row so
                        // both paths use the same mapping.
                        selectedCategory = position;
                        loadingChannels = true;
                        channels.clear();

                        // Row 0 is Favourite, row 1 is History, and row n >= 2 is
                        // ChannelRegistry.liveCategories.get(n - 2); for example, row 5 shows
                        // ChannelRegistry.liveCategories.get(3).
                        if (position == 0) {
                            categoryId = "0";
                            categoryName = "Favourite";
                            ChannelRegistry.favouriteNames.clear();
                            favouriteMode = true;
                            historyMode = false;
                            Vector<String> favourites = favouritesStore.getAll();
                            for (int i = 0; i < favourites.size(); i++) {
                                try {
                                    String fav = favourites.get(i);
                                    if (fav.startsWith(AppConstants.serverUrl)) {
                                        Channel c = Channel.byName.get(fav.substring(AppConstants.serverUrl.length()));
                                        if (c != null) {
                                            channels.add(Channel.byName.get(fav.substring(AppConstants.serverUrl.length())));
                                            ChannelRegistry.favouriteNames.add(Channel.byName.get(fav.substring(AppConstants.serverUrl.length())).name);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else if (position == 1) {
                            categoryId = "1";
                            categoryName = "History";
                            favouriteMode = false;
                            historyMode = true;
                            Vector<String> history = historyStore.getAll();
                            for (int i = history.size() - 1; i >= 0; i--) {
                                String entry = history.get(i);
                                if (entry.startsWith(AppConstants.serverUrl)) {
                                    Channel c = Channel.byName.get(entry.substring(AppConstants.serverUrl.length()));
                                    if (c != null) {
                                        channels.add(Channel.byName.get(entry.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            favouriteMode = false;
                            historyMode = false;
                            Log.d(TAG, "run: else called...");
                            ChannelCategory c = ChannelRegistry.liveCategories.get(position - 2);
                            categoryId = c.id;
                            categoryName = c.name;
                            if (categoryName.toLowerCase().contains("adults") || categoryName.toLowerCase().contains("adult") || categoryName.toLowerCase().contains("top xxx")) {
                                showPinDialog(c);
                            } else {
                                channels.addAll(c.channels);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }
                        try {
                            if (!channels.isEmpty()) {
                                selectedChannel = channels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            channelTotal = channels.size();
                            if (channelsCount != null) {
                                channelsCount.setText("(" + channelPosition + " / " + channelTotal + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {

                    try {
                        if (fullScreen) {
                            return;
                        }

                        // A click during a long press, or while the blocked-category toast window
                        // is open, is ignored.
                        if (longPressBusy) {
                            return;
                        }

                        channelIndex = position;

                        final Channel channel = channels.get(position);
                        playChannel(channel);

                        showFullScreen();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, final int position, final long id) {
                    try {
                        // Selection only updates the highlighted channel, the counter and
                        // channelText. Playback starts only from a click.
                        final Channel selected = channels.get(position);
                        selectedChannel = selected;
                        try {
                            channelPosition = position + 1;
                            if (channelsCount != null) {
                                channelsCount.setText("(" + channelPosition + " / " + channelTotal + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        channelText.setText(selected.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent,
                                               View view, final int position, long id) {
                    longPressBusy = true;
                    // "adult" and "xxx" match in any case, as in the category click's lock; the
                    // other spellings match as listed, plus an any-case match of the whole name
                    // "FOR ADULTS" or "ADULTS". The same list guards lastPlayedStore in
                    // playChannel and addToHistory.
                    if (categoryName.contains("adults") || categoryName.toLowerCase().contains("adult") || categoryName.contains("ADULT") || categoryName.contains("ADULTS") || categoryName.toLowerCase().contains("xxx") || categoryName.contains("XXX")
                            || categoryName.contains("porn") || categoryName.contains("PORN") || categoryName.contains("18+") || categoryName.equalsIgnoreCase("FOR ADULTS") || categoryName.equalsIgnoreCase("ADULTS")) {
                        Toast.makeText(ONExoTvPlayerActivity.this, getResources().getString(R.string.cannot_add_to_fav), Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                longPressBusy = false;
                            }
                        }, 800);
                        return true;
                    }

                    final Channel channel = channels.get(position);
                    if (channel == null) {
                        return false;
                    }

                    selectedChannelName = channel.name;
                    final Dialog dialog = new Dialog(ONExoTvPlayerActivity.this);

                    LayoutInflater inflater = ONExoTvPlayerActivity.this.getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.app_fav_dialog, null);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogLayout);

                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    final TextView dialogText = dialogLayout.findViewById(R.id.fav_text);
                    final Button okButtonDlg = dialogLayout.findViewById(R.id.dialog_okay);
                    final Button cancelButtonDlg = dialogLayout.findViewById(R.id.dialog_cancel);

                    // The dialog depends on the list shown. In History or Favourite the OK button
                    // only removes the channel; in any other list it adds or removes it, depending
                    // on whether the favourites store already holds AppConstants.serverUrl + name.
                    if (historyMode) {
                        okButtonDlg.setText(getResources().getString(R.string.remove));
                        dialogText.setText(ONExoTvPlayerActivity.this.getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + ONExoTvPlayerActivity.this.getResources().getString(R.string.from_recents));
                        dialog.setCancelable(false);

                        okButtonDlg.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    // History and favourite entries are keyed as AppConstants.serverUrl +
                                    // channel name, the same form addToHistory and the add path
                                    // write.
                                    historyStore.remove(AppConstants.serverUrl + selectedChannelName);
                                    // The history list is rebuilt from the store in reverse order,
                                    // and the counter restarts at "(1 / n)" for the new size n.
                                    channels.clear();
                                    Vector<String> history = historyStore.getAll();
                                    for (int i = history.size() - 1; i >= 0; i--) {
                                        String entry = history.get(i);
                                        if (entry.startsWith(AppConstants.serverUrl)) {
                                            Channel c = Channel.byName.get(entry.substring(AppConstants.serverUrl.length()));
                                            if (c != null) {
                                                channels.add(Channel.byName.get(entry.substring(AppConstants.serverUrl.length())));
                                            }
                                        }
                                    }
                                    channelAdapter.notifyDataSetChanged();
                                    channelList.invalidate();
                                    channelList.setSelection(0);
                                    refreshAdapters();

                                    try {
                                        channelPosition = 1;
                                        channelTotal = channels.size();
                                        if (channelsCount != null) {
                                            channelsCount.setText("(" + channelPosition + " / " + channelTotal + ")");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    longPressBusy = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        cancelButtonDlg.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressBusy = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else if (favouriteMode) {
                        okButtonDlg.setText(getResources().getString(R.string.remove));
                        dialogText.setText(ONExoTvPlayerActivity.this.getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + ONExoTvPlayerActivity.this.getResources().getString(R.string.from_favourites));
                        dialog.setCancelable(false);

                        okButtonDlg.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    // After removal both channels and
                                    // ChannelRegistry.favouriteNames are rebuilt from what the
                                    // store still holds, so the list and the favourite marks
                                    // agree.
                                    favouritesStore.remove(AppConstants.serverUrl + selectedChannelName);

                                    channels.clear();
                                    ChannelRegistry.favouriteNames.clear();
                                    Vector<String> favourites = favouritesStore.getAll();
                                    for (int i = 0; i < favourites.size(); i++) {
                                        String fav = favourites.get(i);
                                        if (fav.startsWith(AppConstants.serverUrl)) {
                                            Channel c = Channel.byName.get(fav.substring(AppConstants.serverUrl.length()));
                                            if (c != null) {
                                                channels.add(Channel.byName.get(fav.substring(AppConstants.serverUrl.length())));
                                                ChannelRegistry.favouriteNames.add(Channel.byName.get(fav.substring(AppConstants.serverUrl.length())).name);
                                            }
                                        }
                                    }
                                    Log.d(TAG, "onClick: " + channels.size());
                                    channelAdapter.notifyDataSetChanged();
                                    channelList.invalidate();
                                    categoryList.clearFocus();
                                    refreshAdapters();
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                    longPressBusy = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        cancelButtonDlg.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressBusy = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        // The label is chosen when the dialog opens. The OK handler checks the
                        // store again when clicked.
                        Vector<String> favourites = favouritesStore.getAll();
                        if (favourites.contains(AppConstants.serverUrl + selectedChannelName)) {
                            okButtonDlg.setText(getResources().getString(R.string.remove));
                            dialogText.setText(ONExoTvPlayerActivity.this.getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + ONExoTvPlayerActivity.this.getResources().getString(R.string.from_favourites));
                        } else {
                            okButtonDlg.setText(ONExoTvPlayerActivity.this.getResources().getString(R.string.add));
                            dialogText.setText(ONExoTvPlayerActivity.this.getResources().getString(R.string.do_you_want_to_add_channel) + selectedChannelName + ONExoTvPlayerActivity.this.getResources().getString(R.string.to_favourite));
                        }
                        dialog.setCancelable(false);

                        okButtonDlg.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    Toast toast;
                                    // The store is queried again at click time, so the action
                                    // matches its current contents even if it changed while the
                                    // dialog was open.
                                    if (favouritesStore.getAll().contains(AppConstants.serverUrl + selectedChannelName)) {
                                        favouritesStore.remove(AppConstants.serverUrl + selectedChannelName);
                                        toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG);
                                    } else {
                                        Log.d("Robin",
                                                "channel is added to Db " + AppConstants.serverUrl.length() + " " + AppConstants.serverUrl + selectedChannelName);
                                        favouritesStore.add(AppConstants.serverUrl + selectedChannelName);
                                        toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG);
                                    }

                                    toast.show();

                                    // ChannelRegistry.favouriteNames is rebuilt after every add or remove, and
                                    // "yes" also refreshes the channel list.
                                    refreshFavouriteNames("yes");
                                    refreshAdapters();
                                    longPressBusy = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        cancelButtonDlg.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressBusy = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    dialog.show();
                    return false;
                }
            });

            // Runs last, after the category adapter and list listeners exist, because it selects
            // rows and may start playback.
            restoreLastChannel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First of two POSTs to AppConstants.serverUrl + AppConstants.apiPath. It sends whatever requestParams holds
     * when getParams() runs (openMovies sets get_vod_categories). Each parsed VodMovie goes into
     * ChannelRegistry.movieCategories unless AppConstants.playlistPrefix + its categoryId is
     * listed in the LocalDb table "movieptable". requestParams is then switched to get_vod_streams
     * and openMoviesList sends the second request.
     */
    public final void loadMovieCategories() {

        // Each call makes its own RequestQueue instead of reusing requestQueue.
        RequestQueue queue = Volley.newRequestQueue(this);
        Request sr = new StringRequest(Request.Method.POST, AppConstants.serverUrl + AppConstants.apiPath, new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            LocalDb localDb = new LocalDb(ONExoTvPlayerActivity.this);
                            Vector excludeMovie = localDb.readKeys("movieptable");

                            JSONArray jCatArray = new JSONArray(response);
                            for (int i = 0; i < jCatArray.length(); i++) {

                                JSONObject jItem = jCatArray.getJSONObject(i);

                                VodMovie vodMovie = VodMovie.fromJson(jItem);
                                if (!excludeMovie.contains(AppConstants.playlistPrefix + vodMovie.categoryId)) {
                                    ChannelRegistry.movieCategories.add(vodMovie);
                                }

                            }

                            // Replaced before openMoviesList because that request's getParams() reads the
                            // requestParams field at the time it is called, not a copy taken when
                            // the request was built.
                            requestParams = new HashMap<>();
                            requestParams.put("username", AppConstants.username);
                            requestParams.put("password", AppConstants.password);
                            requestParams.put("action", "get_vod_streams");

                            openMoviesList();
                        } catch (Exception e) {
                            // A malformed response lands here before openMoviesList, so the
                            // connecting indicator stays visible and no screen opens.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideConnecting();
                Log.d("mylog", "Volley error : " + error);
            }

        }
        ) {
            // Declares a form-encoded body; Volley builds that body from getParams.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // With no requestParams the request is sent without form fields.
                if (requestParams == null) {
                    return null;
                }

                Map<String, String> params = new HashMap<String, String>();

                for (String k : requestParams.keySet()) {
                    params.put(k, requestParams.get(k));
                }
                return params;
            }
        };

        // A 10 s timeout with one retry.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));

        sr.setShouldCache(false);

        queue.add(sr);
    }

    /**
     * Second step: each item goes through MovieInfoParser.parse with an English-locale Calendar. The
     * connecting indicator is then hidden and the movies screen opens with 1221, using the same
     * screen choice as openMovies.
     */
    public final void openMoviesList() {

        RequestQueue queue = Volley.newRequestQueue(this);
        Request sr = new StringRequest(Request.Method.POST, AppConstants.serverUrl + AppConstants.apiPath, new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An English-locale Calendar is handed to every MovieInfoParser.parse call
                        // of this response.
                        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);

                        try {
                            JSONArray jCatArray = new JSONArray(response);
                            for (int i = 0; i < jCatArray.length(); i++) {

                                JSONObject jItem = jCatArray.getJSONObject(i);

                                MovieInfoParser.parse(jItem, calendar);
                            }

                            // Reached only when every item has parsed; an exception earlier skips
                            // both the hide and the screen start, leaving the indicator on.
                            hideConnecting();

                            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
                            if (HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi)) {
                                Intent intent = new Intent(ONExoTvPlayerActivity.this, MoviesOneActivity.class);
                                startActivityForResult(intent, 1221);
                            } else if (isTablet) {
                                Intent intent = new Intent(ONExoTvPlayerActivity.this, MoviesOneActivity.class);
                                startActivityForResult(intent, 1221);
                            } else {
                                Intent intent = new Intent(ONExoTvPlayerActivity.this, MoviesMobileActivity.class);
                                startActivityForResult(intent, 1221);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideConnecting();
                Log.d("mylog", "Volley error : " + error);
            }

        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) {
                    return null;
                }

                Map<String, String> params = new HashMap<String, String>();

                for (String k : requestParams.keySet()) {
                    params.put(k, requestParams.get(k));
                }
                return params;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));

        sr.setShouldCache(false);

        queue.add(sr);
    }

    /**
     * Series counterpart of loadMovieCategories, against AppConstants.serverUrl + AppConstants.seriesApiPath. SeriesItem
     * entries are excluded via the "seriesptable" table, and get_series_categories is followed by
     * get_series.
     */
    public final void loadSeriesCategories() {

        RequestQueue queue = Volley.newRequestQueue(this);
        Request sr = new StringRequest(Request.Method.POST, AppConstants.serverUrl + AppConstants.seriesApiPath, new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            LocalDb localDb = new LocalDb(ONExoTvPlayerActivity.this);
                            Vector excludeSeries = localDb.readKeys("seriesptable");

                            JSONArray jCatArray = new JSONArray(response);
                            for (int i = 0; i < jCatArray.length(); i++) {

                                JSONObject jItem = jCatArray.getJSONObject(i);

                                SeriesItem seriesItem = SeriesItem.fromJson(jItem);
                                if (!excludeSeries.contains(AppConstants.playlistPrefix + seriesItem.categoryId)) {
                                    ChannelRegistry.seriesCategories.add(seriesItem);
                                }
                            }

                            // As for movies, the second request's fields replace the first before
                            // openSeriesList sends it.
                            requestParams = new HashMap<>();
                            requestParams.put("username", AppConstants.username);
                            requestParams.put("password", AppConstants.password);
                            requestParams.put("action", "get_series");

                            openSeriesList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideConnecting();
                Log.d("mylog", "Volley error : " + error);
            }

        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) {
                    return null;
                }

                Map<String, String> params = new HashMap<String, String>();

                for (String k : requestParams.keySet()) {
                    params.put(k, requestParams.get(k));
                }
                return params;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));

        sr.setShouldCache(false);

        queue.add(sr);
    }

    /**
     * Second series step: each item goes through SeriesDetail.parse, then the series screen opens with
     * 1221.
     */
    public final void openSeriesList() {

        RequestQueue queue = Volley.newRequestQueue(this);
        Request sr = new StringRequest(Request.Method.POST, AppConstants.serverUrl + AppConstants.seriesApiPath, new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);

                        try {
                            JSONArray jCatArray = new JSONArray(response);
                            for (int i = 0; i < jCatArray.length(); i++) {

                                JSONObject jItem = jCatArray.getJSONObject(i);

                                SeriesDetail.parse(jItem, calendar);
                            }

                            // As with movies, a parse failure above skips this hide and the screen
                            // start.
                            hideConnecting();
                            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
                            if (HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi)) {
                                Intent intent = new Intent(ONExoTvPlayerActivity.this, TvSeriesOneActivity.class);
                                startActivityForResult(intent, 1221);
                            } else if (isTablet) {
                                Intent intent = new Intent(ONExoTvPlayerActivity.this, TvSeriesOneActivity.class);
                                startActivityForResult(intent, 1221);
                            } else {
                                Intent intent = new Intent(ONExoTvPlayerActivity.this, TvSeriesMobileActivity.class);
                                startActivityForResult(intent, 1221);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("mylog", "Volley error : " + error);
                hideConnecting();
            }

        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) {
                    return null;
                }

                Map<String, String> params = new HashMap<String, String>();

                for (String k : requestParams.keySet()) {
                    params.put(k, requestParams.get(k));
                }
                return params;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));

        sr.setShouldCache(false);

        queue.add(sr);
    }

    /**
     * API 26+ counterpart of fetchEpgLegacy. EpgEntry.fromJson also receives sourceZone (from
     * AppConstants.serverTimeZone), the device zone, epgCalendar, both formatters and today's date text. The
     * rest of the response handling matches the legacy path.
     */
    public final synchronized void fetchEpgModern(String url, final Channel channel) {

        try {
            epgCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
            todayText = dateFormat.format(nowCalendar.getTime());

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(ONExoTvPlayerActivity.this);
            }

            epgCurrentText = null;
            epgDescText = null;
            epgCurrentTitle = null;
            epgCurrentTimes = null;
            epgNextTitle = null;
            epgNextTimes = null;
            channelEpgTitle = "";

            Request request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            try {
                                // The listener checks the SDK again, so the java.time based
                                // EpgEntry.fromJson is reached only on API 26 and later.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    JSONObject jobj = new JSONObject(response);
                                    JSONArray epgListings = jobj.getJSONArray("epg_listings");
                                    epgItems.clear();

                                    for (int i = 0; i < epgListings.length(); i++) {
                                        EpgEntry entry = EpgEntry.fromJson(epgListings.getJSONObject(i), sourceZone, localZone, epgCalendar, timeFormatter, todayText, dateFormatter);
                                        if (entry == null) {
                                            continue;
                                        }

                                        // As in the legacy path, i counts JSON positions, so only
                                        // listings 0 and 1 can be kept.
                                        if (i > 1) {
                                            break;
                                        }

                                        epgItems.add(entry);

                                        if (i == 0) {
                                            epgCurrentText = entry.start + " - " + entry.end + "     " + entry.title;
                                            epgDescText = entry.description;

                                            epgCurrentTitle = entry.title;
                                            epgCurrentTimes = entry.start + " - " + entry.end;

                                            updateEpgProgress(entry);
                                        }

                                        if (i == 1) {
                                            epgNextTitle = entry.title;
                                            epgNextTimes = entry.start + " - " + entry.end;
                                        }

                                    }

                                    ArrayAdapter epgAdp;

                                    if (HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi)) {
                                        epgAdp = epgAdapterTv;
                                    } else {
                                        epgAdp = epgAdapter;
                                    }

                                    epgAdp.notifyDataSetChanged();
                                    epgList.invalidate();

                                    if (channelProgram != null && currentProgramTime != null && epgCurrentTitle != null && epgCurrentTimes != null) {
                                        channelProgram.setText(epgCurrentTitle);
                                        currentProgramTime.setText(epgCurrentTimes);
                                        channelEpgTitle = epgCurrentTitle;
                                    } else {
                                        channelEpgTitle = epgCurrentTitle;
                                        channelProgram.setText("");
                                        currentProgramTime.setText("");
                                        if (progressBar != null) {
                                            progressBar.setProgress(0);
                                        }
                                        if (progressBar2 != null) {
                                            progressBar2.setProgress(0);
                                        }
                                    }

                                    if (nextProgramName != null && nextProgramTime != null && epgNextTitle != null && epgNextTimes != null) {
                                        nextProgramName.setText(epgNextTitle);
                                        nextProgramTime.setText(epgNextTimes);
                                    } else {
                                        nextProgramName.setText("");
                                        nextProgramTime.setText("");
                                    }

                                    if (programTitle != null && epgCurrentText != null) {
                                        programTitle.setText(epgCurrentText);
                                    } else {
                                        programTitle.setText("");
                                    }

                                    if (programDesc != null && epgDescText != null) {
                                        programDesc.setText(epgDescText);
                                    } else {
                                        programDesc.setText("");
                                    }

                                    try {
                                        if (channel != null) {

                                            if (channelAdapter != null) {
                                                channel.epgTitle = channelEpgTitle;
                                                channelAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
            request.setRetryPolicy(new DefaultRetryPolicy(
                    4000,
                    0,
                    1.0f));

            request.setShouldCache(false);
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Switches playback to channel: clears queued replays, saves it as last played, starts a
     * resolver thread that ends in playStream, makes it currentChannel, debounces the EPG load,
     * records history and shows its name and logo. currentChannel is assigned after the thread
     * starts, yet the resolver's check runs on the UI thread only after this method returns, so it
     * always sees the new value. A null channel does nothing, which covers replayTask with no
     * current channel.
     */
    public void playChannel(final Channel channel) {
        if (channel == null) {
            return;
        }
        if (progressBar2 != null) {
            progressBar2.setProgress(0);
        }
        // Removing queued replays here keeps an older stall from restarting the channel just
        // chosen.
        handler.removeCallbacks(replayTask);

        final String chanName = channel.name;

        // Remember the last played channel, except for adult categories
        try {
            // Names matched by the adult list (as in the long-press check) are not
            // written to lastPlayedStore. Nothing is written while categoryId, categoryName or the
            // channel name is null.
            if (lastPlayedStore != null && categoryId != null && categoryName != null && chanName != null
                    && !categoryName.contains("adults") && !categoryName.toLowerCase().contains("adult")
                    && !categoryName.contains("ADULT") && !categoryName.contains("ADULTS")
                    && !categoryName.toLowerCase().contains("xxx") && !categoryName.contains("XXX")
                    && !categoryName.contains("porn") && !categoryName.contains("PORN")
                    && !categoryName.contains("18+") && !categoryName.equalsIgnoreCase("FOR ADULTS")
                    && !categoryName.equalsIgnoreCase("ADULTS")) {
                lastPlayedStore.save(categoryId, categoryName, chanName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String streamId = channel.streamId;
        // The stream URL is AppConstants.streamBaseUrl/username/password/channel.streamId. Each switch starts its own
        // resolver thread.
        String streamUrl = AppConstants.streamBaseUrl + "/" + username + "/" + password + "/" + streamId;
        // username and password were copied from AppConstants in onCreate, so later changes to
        // AppConstants reach stream URLs only in a new instance.
        new Thread(new StreamUrlResolver(this, streamUrl)).start();
        Log.d("Robin", "ijkVideoView Actually Starts ");
        currentChannel = channel;

        try {
            // While the placeholder image is visible an EPG chain is already waiting, so only its
            // deadline moves.
            if (playingSampleImage.getVisibility() == View.VISIBLE) {
                lastEpgTapTime = SystemClock.uptimeMillis();
            } else {
                epgLoadDone = false;
                new Handler().postDelayed(epgLoadTask, 100L);
                lastEpgTapTime = SystemClock.uptimeMillis();
                playingSampleImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            addToHistory(channel.name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shown as number, dot, name, for example "12. News".
        channelName.setText(channel.number + ". " + channel.name);

        try {
            RequestBuilder<Drawable> logoRequest;
            // An empty channel.logoUrl loads R.drawable.placefinal2 instead of a URL. A null logoUrl throws
            // into the catch.
            if (channel.logoUrl.isEmpty()) {
                logoRequest = Glide.with(this).load(R.drawable.placefinal2);
            } else {
                logoRequest = Glide.with(this).load(channel.logoUrl).placeholder(R.drawable.placefinal2)
                        .error(R.drawable.placefinal2);
            }
            logoRequest.into(channelLogo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("Robin", "at the end of play LiveChannels ");
    }

    /**
     * Sets both progress bars from the entry's start and end against the current minute, using the same
     * arithmetic as epgRefreshTask. A null entry does nothing.
     */
    public final void updateEpgProgress(EpgEntry entry) {
        if (entry == null) {
            return;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            programStartTime = String.valueOf(entry.start);
            programNowTime = epgTimeFormat.format(calendar.getTime());
            programEndTime = String.valueOf(entry.end);
            Date startDate = epgTimeFormat.parse(programStartTime);
            Date nowDate = epgTimeFormat.parse(programNowTime);
            Date endDate = epgTimeFormat.parse(programEndTime);
            int progress;
            if (!programStartTime.contains("PM") && !programStartTime.contains("pm")
                    || !programNowTime.contains("AM") && !programNowTime.contains("am")) {
                long elapsedMs = nowDate.getTime() - startDate.getTime();
                int elapsedHours = (int) (elapsedMs / 3600000L);
                int elapsedMinutes = (int) (elapsedMs / 60000L) % 60;
                long elapsedSeconds = (int) (elapsedMs / 1000L) % 60;
                long elapsedTotalSeconds = TimeUnit.HOURS.toSeconds(elapsedHours)
                        + TimeUnit.MINUTES.toSeconds(elapsedMinutes) + elapsedSeconds;
                long lengthMs = endDate.getTime() - startDate.getTime();
                int lengthHours = (int) (lengthMs / 3600000L);
                int lengthMinutes = (int) (lengthMs / 60000L) % 60;
                long lengthSeconds = (int) (lengthMs / 1000L) % 60;
                long durationMs = (TimeUnit.HOURS.toSeconds(lengthHours)
                        + TimeUnit.MINUTES.toSeconds(lengthMinutes) + lengthSeconds) * 1000L;
                long elapsedTotalMs = elapsedTotalSeconds * 1000L;
                if (durationMs < 0L) {
                    // The program runs past midnight; after midnight the start lies on the day before.
                    if (elapsedTotalMs < 0L) elapsedTotalMs += TimeUnit.HOURS.toMillis(24);
                    Date dayEnd = epgTimeFormat.parse("24:00");
                    Date dayStart = epgTimeFormat.parse("00:00");
                    long beforeMidnightMs = dayEnd.getTime() - startDate.getTime();
                    long wrappedDurationMs = endDate.getTime() - dayStart.getTime() + beforeMidnightMs;
                    progress = epgProgressCalc.percent(elapsedTotalMs, wrappedDurationMs);
                    progressBar.setProgress(progress);
                } else {
                    progress = epgProgressCalc.percent(elapsedTotalMs, durationMs);
                    progressBar.setProgress(progress);
                }
            } else {
                long elapsedMs = startDate.getTime() - nowDate.getTime();
                int elapsedHours = (int) (elapsedMs / 3600000L);
                int elapsedMinutes = (int) (elapsedMs / 60000L) % 60;
                long elapsedSeconds = (int) (elapsedMs / 1000L) % 60;
                long elapsedTotalSeconds = 86400L - (TimeUnit.HOURS.toSeconds(elapsedHours)
                        + TimeUnit.MINUTES.toSeconds(elapsedMinutes) + elapsedSeconds);
                long lengthMs = endDate.getTime() - startDate.getTime();
                int lengthHours = (int) (lengthMs / 3600000L);
                int lengthMinutes = (int) (lengthMs / 60000L) % 60;
                long lengthSeconds = (int) (lengthMs / 1000L) % 60;
                long durationMs = (86400L - (TimeUnit.HOURS.toSeconds(lengthHours)
                        + TimeUnit.MINUTES.toSeconds(lengthMinutes) + lengthSeconds)) * 1000L;
                progress = epgProgressCalc.percent(elapsedTotalSeconds * 1000L, durationMs);
                progressBar.setProgress(progress);
            }
            // Both bars end with the same value. Unlike epgRefreshTask, this path does not store
            // programDurationMs.
            progressBar2.setProgress(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes one request to urlArg without following redirects. For 301, 302 or 303 it returns the
     * Location target, turning a path-only target into an absolute URL on the same scheme, host
     * and port. Any other status, a missing Location or any exception returns urlArg unchanged.
     * Only one hop is resolved, and the call blocks on the network, which is why StreamUrlResolver
     * runs it on its own thread.
     */
    public String resolveRedirect(String urlArg) {
        String url = urlArg;
        HttpURLConnection conn = null;
        try {
            URL real = new URL(url);
            conn = (HttpURLConnection) real.openConnection();
            conn.setRequestProperty("User-Agent", "cardimumtea");
            conn.setInstanceFollowRedirects(false);
            conn.connect();
            conn.setReadTimeout(5000);
            int status = conn.getResponseCode();
            Log.v(TAG, " - Status: " + status);
            String newUrl;
            if (status != HttpURLConnection.HTTP_OK) {
                switch (status) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        // getAuthority keeps the port, so a target "/hls/x.m3u8" from a request on
                        // port 8080 keeps port 8080 in front of that path.
                        newUrl = conn.getHeaderField("Location");
                        if (newUrl.startsWith("/")) {
                            // New URL is relative to the old one
                            newUrl = real.getProtocol() + "://" + real.getAuthority() + newUrl;
                        }
                        break;
                    default:
                        Log.d(TAG, "- default call...");
                        newUrl = urlArg;
                        break;
                }
            } else {
                newUrl = urlArg;
            }

            url = newUrl;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }

        return url;
    }

    /**
     * Every screen opened from this one uses 1221. When one returns, the stream released in
     * onPause starts again from currentChannel, and playChannel ignores a null channel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if ((requestCode == 1221)) {
            restarting = false;
            isActive = true;
            playChannel(currentChannel);
        }
    }


    @Override
    public void onDestroy() {
        // destroyed is set first so clockTask and epgRefreshTask stop re-posting at their next
        // run.
        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * In full screen UP plays the next list entry and DOWN the previous one. BACK in full screen
     * first hides a visible info strip, otherwise returns to the lists. Outside full screen the
     * first BACK shows a toast and arms a 3 s window, and a second BACK within it finishes the
     * activity and posts exitTask.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullScreen) {
            nextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullScreen) {
            previousChannel();
        }

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    showChannelList();
                }
                return true;
            }
            // backPressed is cleared 3 s after the first press, so a second press later than that
            // counts as a new first press.
            if (!backPressed) {
                Toast.makeText(this, getResources().getString(R.string.press_back_again_to_exit),
                        Toast.LENGTH_SHORT).show();
                backPressed = true;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        backPressed = false;
                    }
                }, 3000);
                return true;
            }
            finish();
            new Handler().postDelayed(exitTask, 1500);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The player is released rather than paused, so every return builds a new player. isActive
     * false keeps a resolver result that arrives after this from preparing a source.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            isActive = false;
            handler.removeCallbacks(replayTask);
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays currentChannel when returning from the background, unless restarting is set. A
     * channel from a category named exactly "FOR ADULTS" or "ADULTS" (any case) is not resumed;
     * the first real category loads instead.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        try {
            if (!restarting && currentChannel != null) {

                if (categoryName != null) {
                    if (categoryName.equalsIgnoreCase("FOR ADULTS") || categoryName.equalsIgnoreCase("ADULTS")) {
                        loadFirstCategory();
                    } else {
                        isActive = true;
                        playChannel(currentChannel);
                    }
                } else {
                    isActive = true;
                    playChannel(currentChannel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
    }

    /**
     * Steps channelIndex forward in channels and plays that entry. At the last entry it replays
     * currentChannel instead, for example index 9 of a 10-entry list. With channelIndex -1 the
     * first step plays entry 0.
     */
    public void nextChannel() {
        try {
            Channel channel = currentChannel;

            if (channelIndex + 1 < channels.size()) {
                channelIndex++;
                channel = channels.get(channelIndex);
            }

            playChannel(channel);

            // In full screen the info strip is shown with a fresh 5 s timer, or its deadline is
            // moved when it is already visible.
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastOverlayTime = SystemClock.uptimeMillis();
                } else {
                    overlayHidden = false;
                    new Handler().postDelayed(overlayHideTask, 1000);
                    lastOverlayTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of nextChannel: it steps back, and at row 0 or with channelIndex -1 it replays
     * currentChannel, which playChannel ignores when null.
     */
    public void previousChannel() {
        try {
            Channel channel = currentChannel;

            if (channelIndex - 1 >= 0) {
                channelIndex--;
                channel = channels.get(channelIndex);
            }

            playChannel(channel);

            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastOverlayTime = SystemClock.uptimeMillis();
                } else {
                    overlayHidden = false;
                    new Handler().postDelayed(overlayHideTask, 1000);
                    lastOverlayTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the reset until the flag has been written once. While prefsFlagKey does not hold
     * prefsFlagValue, clear() is called on both stores and then the flag is written. commit() writes
     * synchronously, so the flag is stored before onCreate continues. If either clear() throws, the
     * flag stays unset and the reset runs again on the next launch.
     */
    public final void checkPreferenceFlag() {
        try {
            SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
            String flag = settings.getString(prefsFlagKey, "");

            if (!flag.equalsIgnoreCase(prefsFlagValue)) {

                // We need to reset
                historyStore.clear();
                favouritesStore.clear();

                SharedPreferences.Editor editor = settings.edit();
                editor.putString(prefsFlagKey, prefsFlagValue);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves full screen: restores the list selection to channelIndex unless skipSelectionRestore
     * was set for this call, shows the lists, gives focus to channelList, hides the info strip and
     * redraws the category list.
     */
    public void showChannelList() {
        try {
            if (skipSelectionRestore == false) {
                try {
                    // Only an index below the list size is restored, since the list may have
                    // shrunk since the channel was played.
                    if (channelIndex < channels.size()) {
                        channelList.setSelection(channelIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            skipSelectionRestore = false;
            catChanLayout.setVisibility(View.VISIBLE);

            categoryList.setFocusable(true);
            channelList.setFocusable(true);
            fullScreen = false;
            channelList.requestFocus();
            videoView.setFocusable(false);

            channelInfoLayout.setVisibility(View.GONE);

            applyFullscreen();

            refreshAdapters();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the lists and takes focus away from them, lets the surface take focus, and shows the
     * info strip with a fresh 5 s hide timer, or just moves the timer when the strip is already
     * visible.
     */
    public void showFullScreen() {
        videoView.setFocusable(true);
        catChanLayout.setVisibility(View.GONE);
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullScreen = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastOverlayTime = SystemClock.uptimeMillis();
        } else {
            overlayHidden = false;
            new Handler().postDelayed(overlayHideTask, 1000);
            lastOverlayTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        applyFullscreen();
    }

    public final void onOverlayHidden() {
    }

    /**
     * Same rule as showFullScreen: restart the hide chain only when the strip is hidden, otherwise
     * just move its deadline.
     */
    public final void resetOverlayTimer() {
        try {
            if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                lastOverlayTime = SystemClock.uptimeMillis();
            } else {
                overlayHidden = false;
                new Handler().postDelayed(overlayHideTask, 1000);
                lastOverlayTime = SystemClock.uptimeMillis();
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

    public void hideConnecting() {
        try {
            findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyFullscreen() {
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Inflates the TV or touch search dialog. OK with blank or whitespace-only text shows a toast
     * and keeps the dialog open; otherwise the dialog closes and the typed text goes to
     * filterChannels.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);

            View dialogLayout = null;
            if (HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi)) {
                LayoutInflater inflater = getLayoutInflater();
                dialogLayout = inflater.inflate(R.layout.live_tv_search_dialog, null);
            } else {
                LayoutInflater inflater = getLayoutInflater();
                dialogLayout = inflater.inflate(R.layout.live_search_dialog, null);
            }

            final EditText searchInput = dialogLayout.findViewById(R.id.search_et);
            final Button okButtonDlg = dialogLayout.findViewById(R.id.search_ok_button);
            final Button cancelButtonDlg = dialogLayout.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogLayout);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButtonDlg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (searchInput != null && searchInput.getText().toString().trim().equalsIgnoreCase("")) {
                        Toast.makeText(ONExoTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        filterChannels(searchInput.getText().toString());
                    }
                }
            });
            cancelButtonDlg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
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
     * Redraws whichever category adapter onCreate built for this device type, and returns quietly
     * when it is still null.
     */
    public final void refreshAdapters() {
        try {
            if (HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi)) {
                if (categoryAdapterTv == null) {
                    return;
                }
                categoryAdapterTv.notifyDataSetChanged();
            } else {
                if (categoryAdapter == null) {
                    return;
                }
                categoryAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlocks a protected category. The text must equal AppConstants.parentalPin exactly and is not trimmed,
     * while the emptiness test is done after trimming, so surrounding spaces make an otherwise
     * matching entry fail. A wrong entry shows a toast and keeps the dialog open. Cancel leaves
     * the channel list empty.
     */
    public void showPinDialog(final ChannelCategory c) {
        try {
            final Dialog dialog = new Dialog(this);

            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.lock_dialog, null);

            final EditText pinInput = dialogLayout.findViewById(R.id.lock_et);

            final Button okButtonDlg = dialogLayout.findViewById(R.id.lock_ok_button);
            final Button cancelButtonDlg = dialogLayout.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogLayout);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButtonDlg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (pinInput.getText().toString().equals("") || pinInput.getText().toString().trim().equalsIgnoreCase("")) {
                        Toast.makeText(ONExoTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        if (AppConstants.parentalPin.equals(pinInput.getText().toString())) {
                            // The caller has already cleared channels, so this fills the list with
                            // just the unlocked category. channelTotal and the counter were set
                            // while the list was still empty, and they stay at 0 until the next
                            // selection or reload.
                            channels.addAll(c.channels);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {

                            Toast.makeText(ONExoTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            cancelButtonDlg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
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
     * Wires the top menu row: focus links between the lists, the search button and the menu items,
     * the red or white focus colouring, and the click targets. Movies and series choose the M3U
     * screens or the API path, while playlist and settings open their screens. Every target uses
     * 1221 so onActivityResult restarts playback on return.
     */
    public final void setupMenu() {

        try {
            categoryList.setNextFocusRightId(R.id.chan_list);
            channelList.setNextFocusLeftId(R.id.cat_list);
            channelList.setNextFocusRightId(R.id.search_button);

            moviesLayout = findViewById(R.id.movies_layout);
            seriesLayout = findViewById(R.id.series_layout);

            playlistLayout = findViewById(R.id.playlist_layout);

            settingsLayout = findViewById(R.id.setting_layout);

            // Left from movies goes to settings and right from settings goes to movies, so focus
            // wraps around the menu row.
            moviesLayout.setNextFocusLeftId(R.id.setting_layout);
            settingsLayout.setNextFocusRightId(R.id.movies_layout);

            // The four items start hidden and become visible after 1.5 s.
            moviesLayout.setVisibility(View.GONE);
            seriesLayout.setVisibility(View.GONE);
            playlistLayout.setVisibility(View.GONE);
            settingsLayout.setVisibility(View.GONE);


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    moviesLayout.setVisibility(View.VISIBLE);
                    seriesLayout.setVisibility(View.VISIBLE);
                    playlistLayout.setVisibility(View.VISIBLE);
                    settingsLayout.setVisibility(View.VISIBLE);
                }
            }, 1500);

            moviesIcon = findViewById(R.id.movies_icon);
            seriesIcon = findViewById(R.id.series_icon);
            playlistIcon = findViewById(R.id.playlist_icon);
            settingsIcon = findViewById(R.id.settings_icon);

            movieLabel = findViewById(R.id.movies_tv);
            seriesLabel = findViewById(R.id.series_tv);
            playlistLabel = findViewById(R.id.playlist_tv);
            settingsLabel = findViewById(R.id.settings_tv);

            // A focused item shows its icon and label in colorMainRed, and an unfocused one in
            // white.
            moviesLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        moviesIcon.setColorFilter(getResources().getColor(R.color.colorMainRed));
                        movieLabel.setTextColor(getResources().getColor(R.color.colorMainRed));
                    } else {
                        moviesIcon.setColorFilter(Color.WHITE);
                        movieLabel.setTextColor(Color.WHITE);
                    }
                }
            });

            seriesLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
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
                public void onFocusChange(View v, boolean hasFocus) {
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
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        settingsIcon.setColorFilter(getResources().getColor(R.color.colorMainRed));
                        settingsLabel.setTextColor(getResources().getColor(R.color.colorMainRed));
                    } else {
                        settingsIcon.setColorFilter(Color.WHITE);
                        settingsLabel.setTextColor(Color.WHITE);
                    }
                }
            });

            moviesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The M3U screens are used only when both AppConstants.username and
                        // AppConstants.password are null. If just one is null, the normal path runs.
                        if (AppConstants.username == null && AppConstants.password == null) {
                            openM3uMovies();
                        } else {
                            openMovies();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            seriesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (AppConstants.username == null && AppConstants.password == null) {
                            openM3uSeries();
                        } else {
                            openSeries();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


            // Playlist opens SettingsActivity and the settings item opens SettingActivity, both
            // with request code 1221.
            playlistLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(ONExoTvPlayerActivity.this, SettingsActivity.class);
                        startActivityForResult(intent, 1221);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            settingsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(ONExoTvPlayerActivity.this, SettingActivity.class);
                        startActivityForResult(intent, 1221);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TV devices and tablets get the same M3U movie screen, and phones get the mobile one.
     */
    public final void openM3uMovies() {
        try {
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            Intent intent;
            if (HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi)) {
                intent = new Intent(this, M3uMoviesActivity.class);
            } else if (isTablet) {
                intent = new Intent(this, M3uMoviesActivity.class);
            } else {
                intent = new Intent(ONExoTvPlayerActivity.this, M3uMoviesMobileActivity.class);
            }

            startActivityForResult(intent, 1221);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same device split as openM3uMovies, for the M3U series screens.
     */
    public final void openM3uSeries() {
        try {
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            Intent intent;
            if (HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi)) {
                intent = new Intent(this, M3uTvSeriesActivity.class);
            } else if (isTablet) {
                intent = new Intent(this, M3uTvSeriesActivity.class);
            } else {
                intent = new Intent(ONExoTvPlayerActivity.this, M3uTvSeriesMobileActivity.class);
            }

            startActivityForResult(intent, 1221);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the movies screen straight away while VodMovie.allMovies has entries. Otherwise it shows the
     * connecting indicator and starts the two-request fetch with get_vod_categories.
     */
    public void openMovies() {
        try {
            if (!VodMovie.allMovies.isEmpty()) {
                UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
                Intent intent;
                if (HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi)) {
                    intent = new Intent(this, MoviesOneActivity.class);
                } else if (isTablet) {
                    intent = new Intent(this, MoviesOneActivity.class);
                } else {
                    intent = new Intent(ONExoTvPlayerActivity.this, MoviesMobileActivity.class);
                }

                startActivityForResult(intent, 1221);
            } else {
                showConnecting();
                requestParams = new HashMap<>();

                requestParams.put("username", AppConstants.username);
                requestParams.put("password", AppConstants.password);
                requestParams.put("action", "get_vod_categories");

                loadMovieCategories();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the series screen straight away while SeriesItem.allSeries has entries. Otherwise it fetches,
     * starting with get_series_categories.
     */
    public void openSeries() {
        try {
            if (!SeriesItem.allSeries.isEmpty()) {
                UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
                Intent intent;
                if (HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi)) {
                    intent = new Intent(this, TvSeriesOneActivity.class);
                } else if (isTablet) {
                    intent = new Intent(this, TvSeriesOneActivity.class);
                } else {
                    intent = new Intent(ONExoTvPlayerActivity.this, TvSeriesMobileActivity.class);
                }

                startActivityForResult(intent, 1221);
            } else {
                showConnecting();
                requestParams = new HashMap<>();

                requestParams.put("username", AppConstants.username);
                requestParams.put("password", AppConstants.password);
                requestParams.put("action", "get_series_categories");

                loadSeriesCategories();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setMenuFocusable(boolean focusable) {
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

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(b.d.a.a.j1.f_2.l(newBase));
    }

    /**
     * Adds AppConstants.serverUrl + chName only if it is not already present, so replaying a channel
     * neither duplicates it nor moves it. Categories matched by the adult list are skipped. A null
     * categoryName throws into the catch and nothing is added.
     */
    public final void addToHistory(String chName) {
        try {
            if (historyStore == null) {
                return;
            }
            if (categoryName.contains("adults") || categoryName.toLowerCase().contains("adult") || categoryName.contains("ADULT") || categoryName.contains("ADULTS") || categoryName.toLowerCase().contains("xxx") || categoryName.contains("XXX")
                    || categoryName.contains("porn") || categoryName.contains("PORN") || categoryName.contains("18+") || categoryName.equalsIgnoreCase("FOR ADULTS") || categoryName.equalsIgnoreCase("ADULTS")) {
                return;
            }

            // Membership is tested on the full key, so the same channel name stored under a
            // different AppConstants.serverUrl counts as a separate entry.
            if (historyStore.getAll().contains(AppConstants.serverUrl + chName)) {
                return;
            } else {
                historyStore.add(AppConstants.serverUrl + chName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
