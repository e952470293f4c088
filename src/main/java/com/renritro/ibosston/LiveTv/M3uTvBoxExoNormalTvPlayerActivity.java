/*
 * Runs a live-TV screen with a category list, a channel list and an ExoPlayer video surface, and
 * switches between this browsing layout and a fullscreen player. Choosing a channel calls
 * playChannel, which records it in recents, fills the info panel and starts a StreamResolver
 * thread. That thread follows at most one HTTP redirect, then, back on the UI thread, calls
 * preparePlayer only if that channel is still current. Category rows 0 and 1 list favourites and
 * history from the two stores, later rows map to ChannelRegistry.liveCategories shifted by two,
 * and adult-named categories ask for a PIN first. Several self-rescheduling Runnables hide
 * overlays once a stored timestamp goes stale, and the lifecycle methods release the player on
 * pause and replay currentChannel on restart or on return from a launched activity.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import app.ChannelRegistry;
import app.TrackOption;
import app.adapter.CategoryCountAdapter2;
import app.adapter.CategoryCountTvAdapter;
import app.adapter.EpgListAdapter;
import app.adapter.EpgListAdapterTv;
import app.adapter.ChannelAdapter2;
import app.tv.listeners.DpadLeftKeyListener;
import app.tv.listeners.FavouriteToggleListener;
import app.tv.listeners.NormalPlaybackStartListener;
import app.tv.listeners.NormalPlayerEventListener;
import app.tv.listeners.SearchClickListener;
import app.tv.listeners.ShowControlsRunnable;
import app.model.ChannelCategory;
import app.model.Channel;
import app.model.EpgEntry;
import app.db.FavouritesDb;
import app.db.RecentsDb;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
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

import com.renritro.ibosston.HomeActivity;
import com.renritro.ibosston.M3uVod.M3uMoviesActivity;
import com.renritro.ibosston.M3uVod.M3uTvSeriesActivity;
import com.renritro.ibosston.R;
import com.renritro.ibosston.SettingActivity;
import com.renritro.ibosston.SettingsActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Fields are public, and the listener objects from app.tv.listeners are built with a reference to
 * this activity, so this state is reachable from those classes as well as from the methods below.
 */
public class M3uTvBoxExoNormalTvPlayerActivity extends AppCompatActivity {
    /**
     * Static display size, written in onCreate from the default display and snapped to standard
     * values. A reported height of 1200 is stored as 1080. Because the fields are static, every
     * reader sees the values set by the most recently created instance.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Shared by all instances: onCreate builds it only while it is null, so a second instance
     * reuses the first one's store. The static block sets it to null when the class loads.
     */
    public static FavouritesDb favouritesStore;
    /**
     * syncFavouritePrefs uses these three values. If the string stored under prefsFlagKey in the
     * prefs file prefsName differs from prefsFlagValue, both stores are wiped and the flag is
     * written. The wipe therefore runs once, until the flag value changes.
     */
    public static String prefsName;
    public static String prefsFlagKey;
    public static String prefsFlagValue;
    public static String datePattern;
    public static String timePattern;

    private static final String TAG = "NormalExoTvAPlayerct";
    /**
     * One request code for every activity started from this screen (movies, series, playlist and
     * settings). onActivityResult replays the current channel whenever this code comes back,
     * whatever the result code is.
     */
    private static final int ACTIVITY_SETTINGS = 1221;

    public UiModeManager uiModeManager;
    public DisplayMetrics displayMetrics;
    public ImageView sampleImage;
    public ImageView epgSampleImage;
    public ImageView playingSampleImage;
    public TextView channelResolutionText;

    public LinearLayout moviesLayout;
    public LinearLayout seriesLayout;
    public LinearLayout playlistLayout;
    public LinearLayout settingsLayout;

    public ImageView moviesIcon;
    public ImageView seriesIcon;
    public ImageView playlistIcon;
    public ImageView settingsIcon;

    public TextView moviesLabel;
    public TextView seriesLabel;
    public TextView playlistLabel;
    public TextView settingsLabel;
    public LinearLayout catChanLayout;

    public Button searchButton;
    public Button favouriteButton;

    public SurfaceView videoSurface;
    /**
     * Created lazily by preparePlayer and set back to null by releasePlayer. The next
     * preparePlayer after a release builds a fresh player together with a fresh trackSelector.
     */
    public SimpleExoPlayer player;

    public ImageView channelFullLogo;
    public TextView channelFullName;

    public ListView categoryList;
    public ListView channelList;
    public ListView shortEpgList;
    public EpgListAdapter shortEpgAdapter;
    public EpgListAdapterTv shortEpgAdapterTv;
    public CategoryCountAdapter2 categoryAdapter;
    public CategoryCountTvAdapter categoryAdapterTv;

    public RelativeLayout topLayout;
    public RelativeLayout videoViewLayout;

    /**
     * displayedChannels is the list handed to the channel adapter and is what the rows, clicks and
     * index-based zapping use. allChannels keeps the whole current category, so filterChannels can
     * narrow displayedChannels and a later search still covers every channel of that category.
     */
    public Vector<Channel> displayedChannels = new Vector<>();
    public Vector<Channel> allChannels = new Vector<>();

    public boolean isTablet;
    public boolean fullscreenMode;
    public boolean channelListLoading;

    /**
     * onRestart replays currentChannel only while this is false. onCreate and onActivityResult
     * reset it to false.
     */
    public boolean stoppedByUser;

    /**
     * When true, the next exitFullscreen skips moving the list selection back to the playing
     * channel and then clears the flag, so it applies to one exit only.
     */
    public boolean suppressSelection = false;

    /**
     * Set to false in onCreate. preparePlayer makes videoViewLayout visible only while this is
     * true.
     */
    public boolean videoLayoutVisible;
    /**
     * Position in displayedChannels of the channel being played, -1 before anything has played.
     * nextChannel and previousChannel step from it, and playChannel shows it plus one as the
     * channel number.
     */
    public int currentChannelIndex = -1;
    /**
     * While true, clicking a channel row is ignored, in the same way as in fullscreen.
     */
    public boolean channelSelectLocked = false;
    /**
     * currentChannel is the channel being played. playChannel sets it, and StreamResolver checks
     * against it. focusedChannel is only the highlighted row and can differ from it while the user
     * browses.
     */
    public Channel currentChannel;
    public Channel focusedChannel;

    public TextView viewingChannelText;

    public RecentsDb recentStore;
    /**
     * Set by each category load: favourites sets the first flag, history sets the second, and any
     * other category clears both.
     */
    public boolean favouritesCategorySelected = false;
    public boolean historyCategorySelected;

    public TextView vodDateTimeText;

    /**
     * preparePlayer prepares and starts the source only while resumed is true. onPause clears it,
     * and onResume, onRestart and onActivityResult set it. destroyed stops the clock loop from
     * rescheduling.
     */
    public boolean resumed;
    public boolean destroyed;

    /**
     * Category list row chosen last: 0 is favourites, 1 is history, and n from 2 up maps to
     * ChannelRegistry.liveCategories.get(n - 2). channelLoadRunnable reads it.
     */
    public int selectedCategoryIndex;

    public TextView channelsCountText;
    /**
     * channelCount is the size of displayedChannels after a load. selectedChannelNumber is the
     * 1-based row from onItemSelected and stays 0 until a row has been selected. Both are shown as
     * "(number / count)".
     */
    public int channelCount;
    public int selectedChannelNumber = 0;

    /**
     * State for playingSampleRunnable. playChannel refreshes the timestamp on each call while the
     * image is shown.
     */
    public boolean playingSampleHidden;
    public long lastPlayingSampleTime;

    /**
     * State for epgScrollRunnable. The channel list key listener refreshes lastKeyTime on each up
     * or down key.
     */
    public boolean epgHidden;
    public long lastKeyTime;

    /**
     * lastKeyAction holds one of these two tags and records whether the last D-pad key in the
     * channel list was up or down.
     */
    public String keyUpTag = "keyUpPress";
    public String keyDownTag = "keyDownPress";
    public String lastKeyAction = "";

    /**
     * The one Handler whose pending callbacks are removed: playChannel and onPause cancel
     * retryPlaybackRunnable on it. The other loops are posted on new Handler objects, so this
     * field cannot cancel them.
     */
    public Handler handler = new Handler();
    /**
     * Replays currentChannel when run. Because playChannel and onPause first remove it from
     * handler, a retry queued before a channel change or a pause is dropped.
     */
    public Runnable retryPlaybackRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    /**
     * State for channelLoadRunnable: the category reload waits until 500 ms have passed since
     * sampleImageTime.
     */
    public boolean sampleImageHidden;
    public long sampleImageTime;

    /**
     * Time the channel info panel was last shown or refreshed. channelInfoRunnable hides the panel
     * 5000 ms after it.
     */
    public long lastInfoTime;
    public View channelInfoLayout;
    public ChannelAdapter2 channelListAdapter;

    public String resolutionLabel;

    /**
     * Both bars run from 0 to 100, set in onCreate. playChannel resets the secondary bar to 0 on
     * each channel change.
     */
    public SeekBar progressBar;
    public SeekBar secondaryProgressBar;
    /**
     * seekRunnable applies the queued jump only after 1000 ms pass without this being refreshed.
     */
    public long lastSeekTime;

    public TextView secForwardText;
    public LinearLayout forwardBackwardLayout;
    /**
     * Seconds queued for one jump forward or backward. seekRunnable turns them into milliseconds,
     * applies the jump once, then resets both counts and flags.
     */
    public int forwardSeconds;
    public int backwardSeconds;
    public boolean forwardPending;
    public boolean backwardPending;
    /**
     * Rebuilt from scratch by buildTrackLists each time it runs.
     */
    public ArrayList<TrackOption> videoTracks;
    public ArrayList<TrackOption> audioTracks;
    public ArrayList<TrackOption> subtitleTracks;

    public DefaultTrackSelector trackSelector;

    public Vector<EpgEntry> epgEntriesList = new Vector<>();
    /**
     * Filled only on API 26 and later, where java.time.ZoneId exists. On older systems both stay
     * null.
     */
    public ZoneId serverZone;
    public ZoneId localZone;

    /**
     * Opens a 3000 ms window after the first back press in browse mode. A second press inside it
     * finishes the activity.
     */
    public Boolean backPressedOnceFlag;
    /**
     * Built in the constructor and posted 1500 ms after finish on a confirmed back press. It ends
     * the whole process, not only this activity.
     */
    public Runnable killAppRunnable;

    /**
     * Hides the EPG sample image once D-pad scrolling stops, polling every 100 ms. With a last key
     * at 1000 ms, a poll at 1400 ms reschedules, and the first poll after 1500 ms hides the image.
     */
    public Runnable epgScrollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The image hides only when more than 500 ms have passed since lastKeyTime, so
                // each new key press pushes hiding back.
                if (SystemClock.uptimeMillis() - lastKeyTime > 500L) {
                    epgHidden = true;
                    epgSampleImage.setVisibility(View.GONE);
                } else if (!epgHidden) {
                    // The loop stops once epgHidden is true. The key listener sets it back to
                    // false before posting a new loop, so only one loop runs at a time.
                    new Handler().postDelayed(epgScrollRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Uses the same 100 ms poll and 500 ms idle rule as epgScrollRunnable, but on
     * lastPlayingSampleTime. playChannel starts it when the image is not already visible.
     */
    public Runnable playingSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastPlayingSampleTime > 500L) {
                    playingSampleHidden = true;
                    playingSampleImage.setVisibility(View.GONE);
                } else if (!playingSampleHidden) {
                    new Handler().postDelayed(playingSampleRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Waits until more than 500 ms have passed since sampleImageTime, then hides sampleImage and
     * rebuilds the channel lists for selectedCategoryIndex. It uses the same three branches as the
     * category click listener in onCreate, so a change to one should be repeated in the other.
     */
    public Runnable channelLoadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - sampleImageTime > 500L) {
                    try {
                        sampleImageHidden = true;
                        sampleImage.setVisibility(View.GONE);

                        // In fullscreen the image is still hidden, but the lists are kept so
                        // zapping continues over the channels already shown.
                        if (fullscreenMode) {
                            return;
                        }

                        channelListLoading = true;
                        displayedChannels.clear();
                        allChannels.clear();

                        // Favourites row: favouriteNames is rebuilt together with the two lists,
                        // so the adapter's favourite marks match the store.
                        if (selectedCategoryIndex == 0) {
                            ChannelRegistry.favouriteNames.clear();
                            favouritesCategorySelected = true;
                            historyCategorySelected = false;
                            // Channels are added in the order the store returns its entries.
                            Iterator<String> it = favouritesStore.getAll().iterator();

                            while (it.hasNext()) {
                                String key = it.next();
                                try {
                                    // Stored entries are AppConstants.channelPrefix followed by a
                                    // channel name. The prefix is stripped to look up
                                    // Channel.byName. Entries without the prefix, or
                                    // naming a channel not in the current playlist, are skipped
                                    // without notice.
                                    if (key.startsWith(AppConstants.channelPrefix)) {
                                        if (Channel.byName.get(key.substring(AppConstants.channelPrefix.length())) != null) {
                                            displayedChannels.add(Channel.byName.get(key.substring(AppConstants.channelPrefix.length())));
                                            allChannels.add(Channel.byName.get(key.substring(AppConstants.channelPrefix.length())));
                                            ChannelRegistry.favouriteNames.add(Channel.byName.get(key.substring(AppConstants.channelPrefix.length())).name);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Notifying first lets the adapter see the new rows before the
                            // selection moves to row 0.
                            channelListAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else if (selectedCategoryIndex == 1) {
                            favouritesCategorySelected = false;
                            historyCategorySelected = true;
                            Vector<String> recents = recentStore.getAll();
                            // Walks the stored list from its end to its start, so the entry stored
                            // last appears at the top of the history list.
                            for (int i = recents.size() - 1; i >= 0; i--) {
                                String key = recents.get(i);
                                if (key.startsWith(AppConstants.channelPrefix)) {
                                    if (Channel.byName.get(key.substring(AppConstants.channelPrefix.length())) != null) {
                                        displayedChannels.add(Channel.byName.get(key.substring(AppConstants.channelPrefix.length())));
                                        allChannels.add(Channel.byName.get(key.substring(AppConstants.channelPrefix.length())));
                                    }
                                }
                            }
                            channelListAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else {
                            favouritesCategorySelected = false;
                            historyCategorySelected = false;
                            Log.d(TAG, "run: else called...");
                            // The two fixed rows shift the index: row 5 reads
                            // liveCategories.get(3). An index past the end throws, the outer catch
                            // logs it, and the lists stay empty.
                            ChannelCategory category = ChannelRegistry.liveCategories.get(selectedCategoryIndex - 2);
                            // Names are compared in lower case. A name containing "adult" or "top
                            // xxx" opens showLockDialog, which fills the lists only after a
                            // correct PIN. Until then the lists stay empty because they were
                            // cleared above.
                            if (category.name.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult") || category.name.toLowerCase().contains("top xxx")) {
                                showLockDialog(category);
                            } else {
                                displayedChannels.addAll(category.channels);
                                allChannels.addAll(category.channels);

                                channelListAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }

                        // With an empty result, focusedChannel keeps its previous value.
                        try {
                            if (!displayedChannels.isEmpty())
                                focusedChannel = displayedChannels.get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // selectedChannelNumber is not reset here and keeps the value from the
                            // last onItemSelected, so only the count part reflects the new
                            // category until a row is selected.
                            channelCount = displayedChannels.size();
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + selectedChannelNumber + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!sampleImageHidden) {
                    new Handler().postDelayed(channelLoadRunnable, 100L);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    };

    /**
     * Writes the current HH:mm every 20 s, so the shown minute can lag the real one by up to 20 s.
     * onCreate sets the first value at once and posts the first run, and the loop ends once
     * destroyed is true.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                if (vodDateTimeText != null)
                    vodDateTimeText.setText(sdf.format(cal.getTime()));
                if (!destroyed)
                    new Handler().postDelayed(clockRunnable, 20000L);
            } catch (Exception e) {
                Log.d("Norvik", "Exception in setTime");
            }
        }
    };

    public boolean channelInfoHidden = false;
    /**
     * Polls every 1000 ms and hides the info panel once more than 5000 ms have passed since
     * lastInfoTime. Shown at 0 ms, it survives the polls up to 5000 ms (not more than 5000) and
     * hides at about 6000 ms.
     */
    public Runnable channelInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastInfoTime > 5000L) {
                    channelInfoHidden = true;
                    if (channelInfoLayout != null)
                        channelInfoLayout.setVisibility(View.GONE);

                    emptyHook();
                    return;
                }

                // Reschedules only while the panel is marked shown. Callers set channelInfoHidden
                // to false before posting, so only one loop runs at a time.
                if (!channelInfoHidden) {
                    new Handler().postDelayed(channelInfoRunnable, 1000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public boolean seekLoopDone;
    /**
     * Applies one queued seek once more than 1000 ms have passed since lastSeekTime, so repeated
     * presses add up into a single jump.
     */
    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The jump and the reset of the counters run only when secForwardText exists.
                // Otherwise seekLoopDone still ends the loop and the queued counts remain.
                if (SystemClock.uptimeMillis() - lastSeekTime > 1000L) {
                    seekLoopDone = true;
                    if (secForwardText != null) {
                        if (forwardPending) {
                            if (player != null) {
                                long currentPos = player.getCurrentPosition();
                                // Adds forwardSeconds in milliseconds to the position, capped at
                                // the duration. At 60000 ms with 10 s queued and a duration of
                                // 3600000 ms, playback moves to 70000 ms. At 3595000 ms it moves
                                // to the duration instead.
                                if (currentPos + forwardSeconds * 1000 <= player.getDuration()) {
                                    forwardSeconds = forwardSeconds * 1000;
                                    player.seekTo(currentPos + forwardSeconds);
                                } else {
                                    player.seekTo(player.getDuration());
                                }
                            }
                        }

                        if (backwardPending) {
                            if (player != null) {
                                long currentPos = player.getCurrentPosition();
                                // Uses the same add-and-cap formula as the forward branch, with
                                // backwardSeconds in place of forwardSeconds.
                                if (currentPos + backwardSeconds * 1000 <= player.getDuration()) {
                                    backwardSeconds = backwardSeconds * 1000;
                                    player.seekTo(currentPos + backwardSeconds);
                                } else {
                                    player.seekTo(player.getDuration());
                                }
                            }
                        }
                        // Clears both directions and hides the overlay, then showChannelInfo
                        // brings the info panel up with its 5 s timer.
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        forwardPending = false;
                        backwardPending = false;
                        forwardBackwardLayout.setVisibility(View.GONE);

                        showChannelInfo();
                    }
                    return;
                }
                if (!seekLoopDone)
                    new Handler().postDelayed(seekRunnable, 100L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    static {
        favouritesStore = null;
        prefsName = "emptyfavhispref_nonstalker";
        prefsFlagKey = "emptyfavhispref_name_is_nonstalker";
        prefsFlagValue = "is_good";
        datePattern = "yyyy-MM-dd";
        timePattern = "HH:mm";
    }

    /**
     * Builds killAppRunnable and clears the double-back flag before any lifecycle method runs.
     */
    public M3uTvBoxExoNormalTvPlayerActivity() {
        backPressedOnceFlag = false;
        killAppRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    int pid = android.os.Process.myPid();
                    android.os.Process.killProcess(pid);
                    System.exit(0);
                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * Moves the redirect lookup off the UI thread and hands the result back to preparePlayer on
     * the UI thread, unless another channel has been chosen meanwhile.
     */
    public class StreamResolver implements Runnable {
        public M3uTvBoxExoNormalTvPlayerActivity activity;
        public String streamUrl;

        public StreamResolver(M3uTvBoxExoNormalTvPlayerActivity activity, String streamUrl) {
            this.activity = activity;
            this.streamUrl = streamUrl;
        }

        @Override
        public void run() {
            // A blocking network call, which is why this runs on its own thread and not on the UI
            // thread.
            final String redirectUrl = resolveRedirect(streamUrl);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Drops the result if another channel became current while the lookup ran. If
                    // A is chosen and then B before A's lookup returns, A's URL no longer matches
                    // currentChannel.url and only B's result prepares the player.
                    if (streamUrl.equals(currentChannel.url)) {
                        preparePlayer(redirectUrl);
                    }
                }
            });
        }
    }

    /**
     * Stops and releases the player and then clears the field, so the next preparePlayer builds a
     * new player. onPause and onDestroy both call this.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
    }

    /**
     * Sorts every track of every renderer into audio, video or text lists by the player's renderer
     * type. Each entry keeps its group index, group array and renderer index for later selection.
     * A null mapping leaves all three lists empty. Otherwise player must be set, because each
     * renderer's type is read from it.
     */
    public final void buildTrackLists(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        subtitleTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();

        if (mappedTrackInfo == null)
            return;

        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
                TrackGroup trackGroup = trackGroupArray.get(groupIndex);
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    Format format = trackGroup.getFormat(trackIndex);

                    switch (player.getRendererType(rendererIndex)) {
                        case C.TRACK_TYPE_AUDIO:
                            // Audio entries are labelled with the format's language, which can be
                            // null when the stream does not declare one.
                            audioTracks.add(new TrackOption(groupIndex, trackGroupArray, rendererIndex, format.language));
                            break;
                        case C.TRACK_TYPE_VIDEO:
                            // Video tracks are labelled with String.valueOf(format.bitrate), so the
                            // label is a number in text form.
                            videoTracks.add(new TrackOption(groupIndex, trackGroupArray, rendererIndex, String.valueOf(format.bitrate)));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            // Tracks with the CEA-608 closed-caption MIME type are left out of the
                            // subtitle list.
                            if (!format.sampleMimeType.equals("application/cea-608")) {
                                subtitleTracks.add(new TrackOption(groupIndex, trackGroupArray, rendererIndex, format.language));
                            }
                            break;
                    }
                }
            }
        }
        // Only when real subtitles exist, an extra entry with -1 indices and no group is put at
        // position 0, so real subtitles start at index 1. With no subtitles the list stays empty
        // and gets no such entry.
        if (subtitleTracks.size() > 0) {
            TrackOption disableSubtitles = new TrackOption(-1, null, -1, "dddddd");
            subtitleTracks.add(0, disableSubtitles);
        }
    }

    /**
     * Builds the player on first use, stops whatever is playing, picks an HLS, DASH or plain
     * extractor source from the URL's last path segment, and starts it only while the activity is
     * resumed.
     */
    public final void preparePlayer(String streamUrl) {
        if (videoLayoutVisible) {
            if (videoViewLayout != null)
                videoViewLayout.setVisibility(View.VISIBLE);
        }

        if (player == null) {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            DefaultLoadControl loadControl = new DefaultLoadControl();
            // The renderers factory prefers extension renderers over the platform ones when both
            // can decode a format.
            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER), trackSelector, loadControl);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            // The listeners are added only when the player is created, so one pair is attached per
            // player instance and not per channel.
            player.setVideoSurfaceView(videoSurface);

            player.addListener(new NormalPlayerEventListener(this));
            player.addVideoListener(new NormalPlaybackStartListener(this));
        }
        // Stops the previous stream before the new source is built, so two channels do not play at
        // once.
        player.stop(false);

        // A new OkHttp client and bandwidth meter are created on each call. The data source sends
        // the same user-agent string as resolveRedirect.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(okHttpClient, "cardimumtea"));
        // The TS flags treat non-IDR keyframes as sync points and split H.264 samples where a
        // stream has no access unit delimiters, for transport streams that would otherwise not
        // start or decode cleanly.
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(
                DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);

        // The type is chosen from the last path segment only, so a query string does not count. A
        // segment ending ".m3u8" selects HLS, ".mpd" selects DASH, and anything else, such as
        // ".ts" or no extension, uses ExtractorMediaSource.
        String lastPathSegment = Uri.parse(streamUrl).getLastPathSegment();
        MediaSource source;
        // The test matches all lower case or all upper case only. A segment such as "Live.M3u8"
        // matches neither and falls through to the extractor source.
        if (lastPathSegment.contains("m3u8") || lastPathSegment.contains("m3u") || lastPathSegment.contains("M3U8") || lastPathSegment.contains("M3U")) {
            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
            source = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(hlsExtractorFactory).createMediaSource(Uri.parse(streamUrl));
        } else {
            if (lastPathSegment.contains("mpd") || lastPathSegment.contains("MPD")) {
                source = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(streamUrl));
            } else {
                DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
                source = new ExtractorMediaSource(Uri.parse(streamUrl), dataSourceFactory, extractorsFactory, loadErrorPolicy, null, 1048576, null);
            }
        }
        // While paused, the source is built and then discarded. A later playChannel from onRestart
        // or onActivityResult runs the whole path again.
        if (resumed) {
            player.prepare(source);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Rebuilds displayedChannels from allChannels with a case-insensitive substring test, so
     * "news" matches "BBC News HD". An empty filter returns at once and leaves the current list,
     * even a filtered one, unchanged.
     */
    public final void filterChannels(String filter) {
        try {
            if (filter.length() != 0) {
                displayedChannels.clear();
                for (Channel channel : allChannels) {
                    if (channel.name.toLowerCase().contains(filter.toLowerCase())) {
                        displayedChannels.add(channel);
                    }
                }

                channelListAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds ChannelRegistry.favouriteNames from the store, keeping only entries with the
     * channel prefix whose channel exists in Channel.byName. Passing "yes" in any case also
     * refreshes the channel list. With no store, the names are not cleared and only the optional
     * refresh runs.
     */
    public final void refreshFavourites(String doUi) {
        try {
            if (favouritesStore != null) {
                ChannelRegistry.favouriteNames.clear();
                Log.d(TAG, "updateFavouriteChNameList: clear...");
                Iterator<String> it = favouritesStore.getAll().iterator();

                while (it.hasNext()) {
                    String key = it.next();
                    try {
                        if (key.startsWith(AppConstants.channelPrefix) && Channel.byName.get(key.substring(AppConstants.channelPrefix.length())) != null) {
                            ChannelRegistry.favouriteNames.add(Channel.byName.get(key.substring(AppConstants.channelPrefix.length())).name);
                            Log.d(TAG, "updateFavouriteChNameList: please...");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (doUi.equalsIgnoreCase("yes")) {
                Log.d(TAG, "updateFavouriteChIdsList: called... " + ChannelRegistry.favouriteNames.size());

                channelListAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == ACTIVITY_SETTINGS) {
            stoppedByUser = false;
            resumed = true;
            playChannel(currentChannel);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        Log.d(TAG, "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // The TV test with HomeActivity.isTv and the density is repeated for the EPG adapter,
        // category adapter, channel adapter and search dialog, so each uses its TV or its standard
        // layout.
        if (HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_m3u_tv_box_exo_normal_tv_player_tv);
        } else {
            setContentView(R.layout.activity_m3u_tv_box_exo_normal_tv_player);
        }
        // Tablets also hide the action bar and system UI here. Both paths keep the screen on and
        // set the fullscreen window flag.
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
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Snaps near-standard sizes: heights from 1001 to 1399 become 1080, 651 to 799 become 720,
        // widths 1851 to 1999 become 1920 and 1201 to 1349 become 1280. Any other value, such as a
        // width of 1440, is kept as reported.
        M3uTvBoxExoNormalTvPlayerActivity.screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + M3uTvBoxExoNormalTvPlayerActivity.screenHeight);
        if (M3uTvBoxExoNormalTvPlayerActivity.screenHeight > 1000 && M3uTvBoxExoNormalTvPlayerActivity.screenHeight < 1400) {
            M3uTvBoxExoNormalTvPlayerActivity.screenHeight = 1080;
        } else if (M3uTvBoxExoNormalTvPlayerActivity.screenHeight > 650 && M3uTvBoxExoNormalTvPlayerActivity.screenHeight < 800) {
            M3uTvBoxExoNormalTvPlayerActivity.screenHeight = 720;
        }

        M3uTvBoxExoNormalTvPlayerActivity.screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + M3uTvBoxExoNormalTvPlayerActivity.screenWidth);
        if (M3uTvBoxExoNormalTvPlayerActivity.screenWidth > 1850 && M3uTvBoxExoNormalTvPlayerActivity.screenWidth < 2000) {
            M3uTvBoxExoNormalTvPlayerActivity.screenWidth = 1920;
        } else if (M3uTvBoxExoNormalTvPlayerActivity.screenWidth > 1200 && M3uTvBoxExoNormalTvPlayerActivity.screenWidth < 1350) {
            M3uTvBoxExoNormalTvPlayerActivity.screenWidth = 1280;
        }

        shortEpgList = (ListView) findViewById(R.id.short_epg);
        if (HomeActivity.isTv(uiModeManager, metrics.densityDpi)) {
            shortEpgAdapterTv = new EpgListAdapterTv(epgEntriesList, this);
            shortEpgList.setAdapter(shortEpgAdapterTv);
        } else {
            shortEpgAdapter = new EpgListAdapter(epgEntriesList, this);
            shortEpgList.setAdapter(shortEpgAdapter);
        }
        // The EPG list cannot take focus, so up and down keys stay with the channel list.
        shortEpgList.setFocusable(false);
        playingSampleImage = (ImageView) findViewById(R.id.playing_sample_img);
        epgSampleImage = (ImageView) findViewById(R.id.epg_sample_img);

        try {
            searchButton = (Button) findViewById(R.id.search_button);
            favouriteButton = (Button) findViewById(R.id.favourite_button);
            // Both buttons start invisible and ShowControlsRunnable is posted for 1300 ms later.
            searchButton.setVisibility(View.INVISIBLE);
            favouriteButton.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new ShowControlsRunnable(this), 1300L);
            searchButton.setOnClickListener(new SearchClickListener(this));
            searchButton.setOnKeyListener(new DpadLeftKeyListener(this));

            favouriteButton.setOnClickListener(new FavouriteToggleListener(this));

        } catch (Exception e) {
            e.printStackTrace();
        }

        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelsCountText = (TextView) findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullName = (TextView) findViewById(R.id.channel_full_name);
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        secondaryProgressBar = (SeekBar) findViewById(R.id.progressBar2);
        secondaryProgressBar.setProgress(0);
        secondaryProgressBar.setMax(100);

        forwardSeconds = 0;
        backwardSeconds = 0;
        forwardPending = false;
        backwardPending = false;
        secForwardText = (TextView) findViewById(R.id.sec_forward);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);
        try {
            suppressSelection = false;
            stoppedByUser = false;
            favouritesCategorySelected = false;
            resumed = true;
            // Reuses the store a previous instance created, because the field is static.
            if (favouritesStore == null) {
                favouritesStore = new FavouritesDb(this);
            }
            recentStore = new RecentsDb(this);

            // Passes "no" because channelListAdapter is not created until initChannelList runs
            // further down.
            refreshFavourites("no");

            // Must come after recentStore is assigned, because a first run clears both stores.
            syncFavouritePrefs();
            videoSurface = (SurfaceView) findViewById(R.id.surfaceView);

            Log.d(TAG, "onCreate: " + M3uTvBoxExoNormalTvPlayerActivity.screenWidth * 9 / 16);

            // The surface takes focus only in fullscreen, where enterFullscreen makes it
            // focusable. A tap on it then returns to the lists.
            videoSurface.clearFocus();
            videoSurface.setFocusable(false);
            videoSurface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fullscreenMode)
                        exitFullscreen();
                }
            });
            categoryList = (ListView) findViewById(R.id.cat_list);

            channelList = (ListView) findViewById(R.id.chan_list);

            sampleImage = (ImageView) findViewById(R.id.sample_img);
            channelResolutionText = (TextView) findViewById(R.id.channel_resolution);
            videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);
            videoLayoutVisible = false;

            try {
                vodDateTimeText = (TextView) findViewById(R.id.vod_date_time);
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                vodDateTimeText.setText(format.format(calendar.getTime()));
                // The first time is written at once, and the loop repeats every 20 s from here.
                new Handler().postDelayed(clockRunnable, 20000L);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serverZone = ZoneId.of(AppConstants.serverTimeZone);
                localZone = ZoneId.of(TimeZone.getDefault().getID());
                Log.d(TAG, "onCreate: " + AppConstants.serverTimeZone + " " + serverZone + " " + localZone);
            }

            // On D-pad right, the nav items and buttons lose focusability for 500 ms, so focus
            // lands on row 0 of the channel list and not on a nav item. Returning false keeps the
            // default key handling.
            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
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
                                }, 500L);
                                Log.d(TAG, "onKey: calls");
                                channelList.setSelection(0);
                                channelList.requestFocus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    return false;
                }
            });
            // Left moves focus back to the categories. Up and down show the EPG sample image and
            // refresh lastKeyTime. The hide loop is posted only when the image was not yet
            // visible, so repeated keys do not start extra loops. Returning false lets the list
            // still move its selection.
            channelList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    try {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                categoryList.requestFocus();
                            }

                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                lastKeyAction = keyDownTag;
                                if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                    lastKeyTime = SystemClock.uptimeMillis();
                                } else {
                                    epgHidden = false;
                                    new Handler().postDelayed(epgScrollRunnable, 100L);
                                    lastKeyTime = SystemClock.uptimeMillis();
                                    epgSampleImage.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                lastKeyAction = keyUpTag;
                                if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                    lastKeyTime = SystemClock.uptimeMillis();
                                } else {
                                    epgHidden = false;
                                    new Handler().postDelayed(epgScrollRunnable, 100L);
                                    lastKeyTime = SystemClock.uptimeMillis();
                                    epgSampleImage.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return false;
                }
            });

            displayedChannels.clear();
            allChannels.clear();
            // The category adapters read ChannelRegistry.getCategoryList(), whose first two rows
            // match the favourites and history branches below.
            if (HomeActivity.isTv(uiModeManager, metrics.densityDpi)) {
                categoryAdapterTv = new CategoryCountTvAdapter(this, ChannelRegistry.getCategoryList());
                categoryList.setAdapter(categoryAdapterTv);
            } else {
                categoryAdapter = new CategoryCountAdapter2(this, ChannelRegistry.getCategoryList());
                categoryList.setAdapter(categoryAdapter);
            }
            Log.d(TAG, "Fresh Load: 5");
            // Selects the first registry category and plays its first channel before any listener
            // on the channel list is attached.
            initChannelList();
            // The index is into displayedChannels, which may be a filtered list, so
            // currentChannelIndex and later zapping follow the rows that are shown.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                    try {
                        if (fullscreenMode) {
                            return;
                        }
                        if (channelSelectLocked) {
                            return;
                        }
                        currentChannelIndex = index;
                        Channel channelToPlay = displayedChannels.get(index);
                        playChannel(channelToPlay);
                        enterFullscreen();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Tracks the highlighted row and shows its 1-based number: row 4 in a list of 30 shows
            // "(5 / 30)".
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        Channel entry = displayedChannels.get(position);

                        focusedChannel = entry;
                        try {
                            selectedChannelNumber = position + 1;
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + selectedChannelNumber + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        viewingChannelText.setText(entry.name);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // Returning true consumes long presses, so they do nothing and no click follows.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
                    return true;
                }
            });

            // Repeats the branches of channelLoadRunnable at once, without the 500 ms wait, and
            // also stores the row in selectedCategoryIndex.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (fullscreenMode) {
                            return;
                        }
                        selectedCategoryIndex = position;
                        channelListLoading = true;
                        displayedChannels.clear();
                        allChannels.clear();
                        if (position == 0) {
                            ChannelRegistry.favouriteNames.clear();
                            favouritesCategorySelected = true;
                            historyCategorySelected = false;
                            Iterator<String> it = favouritesStore.getAll().iterator();

                            while (it.hasNext()) {
                                String key = it.next();
                                try {
                                    if (key.startsWith(AppConstants.channelPrefix)) {
                                        if (Channel.byName.get(key.substring(AppConstants.channelPrefix.length())) != null) {
                                            displayedChannels.add(Channel.byName.get(key.substring(AppConstants.channelPrefix.length())));
                                            allChannels.add(Channel.byName.get(key.substring(AppConstants.channelPrefix.length())));
                                            ChannelRegistry.favouriteNames.add(Channel.byName.get(key.substring(AppConstants.channelPrefix.length())).name);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelListAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else if (position == 1) {
                            favouritesCategorySelected = false;
                            historyCategorySelected = true;
                            Vector<String> recents = recentStore.getAll();
                            for (int i = recents.size() - 1; i >= 0; i--) {
                                String key = recents.get(i);
                                if (key.startsWith(AppConstants.channelPrefix)) {
                                    if (Channel.byName.get(key.substring(AppConstants.channelPrefix.length())) != null) {
                                        displayedChannels.add(Channel.byName.get(key.substring(AppConstants.channelPrefix.length())));
                                        allChannels.add(Channel.byName.get(key.substring(AppConstants.channelPrefix.length())));
                                    }
                                }
                            }
                            channelListAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else {
                            favouritesCategorySelected = false;
                            historyCategorySelected = false;
                            Log.d(TAG, "run: else called...");
                            // Row 2 reads liveCategories.get(0), so the list rows and the registry
                            // list must stay in that order.
                            ChannelCategory category = ChannelRegistry.liveCategories.get(position - 2);
                            if (category.name.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult") || category.name.toLowerCase().contains("top xxx")) {
                                showLockDialog(category);
                            } else {
                                displayedChannels.addAll(category.channels);
                                allChannels.addAll(category.channels);

                                channelListAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }

                        try {
                            if (!displayedChannels.isEmpty())
                                focusedChannel = displayedChannels.get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            channelCount = displayedChannels.size();
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + selectedChannelNumber + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Runs last, because setupNavigation links focus between categoryList, channelList and
            // the search button, which must exist by then.
            catChanLayout = (LinearLayout) findViewById(R.id.cat_chan_layout);
            setupNavigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates channelListAdapter over displayedChannels, so it must run before anything calls the
     * adapter. With an empty liveCategories, get(0) throws, the catch logs it, and the adapter
     * stays null.
     */
    public final void initChannelList() {
        try {
            displayedChannels.clear();
            allChannels.clear();
            categoryList.requestFocus();
            // The category list has two fixed rows before the registry categories (see the
            // position handling below), so ChannelRegistry.liveCategories index 0, loaded here,
            // appears at list row 2. Keep this selection and the get(0) below in step.
            categoryList.setSelection(2);

            ChannelCategory category = ChannelRegistry.liveCategories.get(0);
            displayedChannels.addAll(category.channels);
            allChannels.addAll(category.channels);
            channelCount = category.channels.size();

            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if (HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi)) {
                channelListAdapter = new ChannelAdapter2(this, R.layout.text_item_androidtv, displayedChannels);
            } else {
                channelListAdapter = new ChannelAdapter2(this, R.layout.text_item7, displayedChannels);
            }
            channelListAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelListAdapter);
            // Plays the first channel and sets the index to 0, so the first zap from here moves to
            // row 1.
            if (category.channels != null && !category.channels.isEmpty()) {
                currentChannelIndex = 0;
                playChannel(category.channels.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not play directly. It starts a resolver thread that later calls preparePlayer, then
     * updates the overlays, recents and info panel at once. A null channel is ignored.
     */
    public void playChannel(Channel channel) {
        if (null == channel)
            return;

        if (secondaryProgressBar != null) {
            secondaryProgressBar.setProgress(0);
        }
        // Callers set currentChannelIndex before calling, so the panel shows the right number:
        // index 2 shows "3. Name". onRestart and onActivityResult reuse the index already stored.
        int playedChannelNumber = currentChannelIndex + 1;

        handler.removeCallbacks(retryPlaybackRunnable);

        String url = channel.url;

        // A new thread is started on each call and never cancelled. StreamResolver discards the
        // results of channels that are no longer current.
        Thread checkUrlThread = new Thread(new StreamResolver(this, url));
        checkUrlThread.start();

        Log.d("Norvik", "ijkVideoView Actually Starts ");
        // The resolver reads currentChannel on the UI thread through runOnUiThread. While this
        // method runs on the UI thread, that read cannot happen before this assignment.
        currentChannel = channel;

        try {
            // If the image is already visible, only the timestamp moves. Otherwise the image is
            // shown and a hide loop is started.
            if (playingSampleImage.getVisibility() == View.VISIBLE) {
                lastPlayingSampleTime = SystemClock.uptimeMillis();
            } else {
                playingSampleHidden = false;
                new Handler().postDelayed(playingSampleRunnable, 100L);
                lastPlayingSampleTime = SystemClock.uptimeMillis();
                playingSampleImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Adds all watched channels to recents
        try {
            addToRecent(channel.name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        channelFullName.setText(playedChannelNumber + ". " + channel.name);
        try {
            RequestBuilder<Drawable> imageRequest;
            // An empty logo URL loads the placeholder drawable directly. Otherwise the placeholder
            // is shown while loading and again if loading fails.
            if (channel.logoUrl.isEmpty()) {
                imageRequest = Glide.with(this).load(R.drawable.placefinal2);
            } else {
                imageRequest = Glide.with(this).load(channel.logoUrl).placeholder(R.drawable.placefinal2)
                        .error(R.drawable.placefinal2);
            }
            imageRequest.into(channelFullLogo);
        } catch (Exception logEx) {
            logEx.printStackTrace();
        }
    }

    /**
     * Stores the prefixed name only if it is not already present, so replaying a channel does not
     * add a duplicate or change where it sits in the stored list.
     */
    public final void addToRecent(String name) {
        try {
            if (recentStore != null && !recentStore.getAll().contains(AppConstants.channelPrefix + name)) {
                recentStore.add(AppConstants.channelPrefix + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes one request with redirects turned off and returns either the URL to play or the URL it
     * was given. Only 301, 302 and 303 are followed, and only one hop. Every other status, and any
     * exception, returns the input unchanged.
     */
    public String resolveRedirect(String url) {
        HttpURLConnection conn = null;
        try {
            URL urlNew = new URL(url);
            conn = (HttpURLConnection) urlNew.openConnection();
            conn.setRequestProperty("User-Agent", "cardimumtea");
            conn.setInstanceFollowRedirects(false);
            conn.connect();
            conn.setReadTimeout(5000);
            int status = conn.getResponseCode();
            Log.v(TAG, " - Status: " + status);

            String newUrl;
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                    newUrl = url;
                    break;
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    // get redirect url from "location" header field
                    newUrl = conn.getHeaderField("Location");
                    // A Location that starts with a slash is made absolute from the request's
                    // protocol and authority. For a request over http to host:8080, "/hls/1.m3u8"
                    // becomes that path on the same scheme and authority. Other relative forms are
                    // returned as they are.
                    if (newUrl.startsWith("/")) {
                        newUrl = urlNew.getProtocol() + "://" + urlNew.getAuthority() + newUrl;
                    }
                    break;
                default:
                    Log.d(TAG, "- default call...");
                    newUrl = url;
                    break;
            }
            // url is overwritten only after a status was read, so an exception anywhere above
            // leaves the original URL as the result.
            url = newUrl;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return url;
    }

    /**
     * If the flag is missing or different, both stores are wiped and the flag is written with
     * commit, which writes before returning. Later launches find the flag and keep their data.
     */
    public final void syncFavouritePrefs() {
        try {
            SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            String oldValue = prefs.getString(prefsFlagKey, "");
            if (!oldValue.equalsIgnoreCase(prefsFlagValue)) {
                recentStore.clear();
                favouritesStore.clear();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(prefsFlagKey, prefsFlagValue);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Started for a result, so returning here replays the channel through onActivityResult.
     */
    public final void openMoviesActivity() {
        try {
            Intent i = new Intent(this, M3uMoviesActivity.class);
            startActivityForResult(i, ACTIVITY_SETTINGS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openSeriesActivity() {
        try {
            Intent i = new Intent(this, M3uTvSeriesActivity.class);
            startActivityForResult(i, ACTIVITY_SETTINGS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets focus links so D-pad moves from categories to channels to the search button, with the
     * bar wrapping from movies left to settings and from settings right to movies. The bar items
     * are hidden for 1500 ms, tint red on focus and white off focus, and each starts an activity
     * with ACTIVITY_SETTINGS.
     */
    public final void setupNavigation() {
        try {
            categoryList.setNextFocusRightId(R.id.chan_list);
            channelList.setNextFocusLeftId(R.id.cat_list);
            channelList.setNextFocusRightId(R.id.search_button);

            moviesLayout = (LinearLayout) findViewById(R.id.movies_layout);
            seriesLayout = (LinearLayout) findViewById(R.id.series_layout);
            playlistLayout = (LinearLayout) findViewById(R.id.playlist_layout);
            settingsLayout = (LinearLayout) findViewById(R.id.setting_layout);

            moviesLayout.setNextFocusLeftId(R.id.setting_layout);

            settingsLayout.setNextFocusRightId(R.id.movies_layout);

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
            }, 1500L);

            moviesIcon = (ImageView) findViewById(R.id.movies_icon);
            seriesIcon = (ImageView) findViewById(R.id.series_icon);
            playlistIcon = (ImageView) findViewById(R.id.playlist_icon);
            settingsIcon = (ImageView) findViewById(R.id.settings_icon);

            moviesLabel = (TextView) findViewById(R.id.movies_tv);
            seriesLabel = (TextView) findViewById(R.id.series_tv);
            playlistLabel = (TextView) findViewById(R.id.playlist_tv);
            settingsLabel = (TextView) findViewById(R.id.settings_tv);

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
            moviesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        openMoviesActivity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            seriesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        openSeriesActivity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The playlist item opens SettingsActivity, while the settings item below opens
            // SettingActivity, a different class.
            playlistLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent i = new Intent(M3uTvBoxExoNormalTvPlayerActivity.this, SettingsActivity.class);
                        startActivityForResult(i, ACTIVITY_SETTINGS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            settingsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent i = new Intent(M3uTvBoxExoNormalTvPlayerActivity.this, SettingActivity.class);
                        startActivityForResult(i, ACTIVITY_SETTINGS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            resumed = false;
            handler.removeCallbacks(retryPlaybackRunnable);
            releasePlayer();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreenMode) {
            nextChannel();

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreenMode) {
            previousChannel();

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreenMode) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            } else {
                if (!backPressedOnceFlag) {
                    Toast.makeText(this, getResources().getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();
                    backPressedOnceFlag = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backPressedOnceFlag = false;
                        }
                    }, 3000L);
                    return true;
                } else {
                    finish();
                    new Handler().postDelayed(killAppRunnable, 1500L);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (!stoppedByUser) {
            if (currentChannel != null) {
                resumed = true;
                playChannel(currentChannel);
            }
            Log.d(TAG, "onRestart: called");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(b.d.a.a.j1.f_2.l(base));
    }

    /**
     * Moves one row down in displayedChannels, or replays the current channel at the last row.
     * With 10 rows and index 9, the index stays 9. From -1, before anything played, it moves to
     * row 0.
     */
    public void nextChannel() {
        try {
            Channel channelToPlay;

            if (currentChannelIndex + 1 < displayedChannels.size()) {
                currentChannelIndex = currentChannelIndex + 1;
                channelToPlay = displayedChannels.get(currentChannelIndex);
            } else {
                channelToPlay = currentChannel;
            }
            playChannel(channelToPlay);

            // In fullscreen the info panel is shown, or its 5 s timer refreshed, after each zap.
            if (fullscreenMode) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTime = SystemClock.uptimeMillis();
                } else {
                    channelInfoHidden = false;
                    new Handler().postDelayed(channelInfoRunnable, 1000L);
                    lastInfoTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves one row up. At row 0, or with index -1, it replays the current channel and leaves the
     * index unchanged.
     */
    public void previousChannel() {
        try {
            Channel channelToPlay;
            if (currentChannelIndex - 1 >= 0) {
                currentChannelIndex = currentChannelIndex - 1;
                channelToPlay = displayedChannels.get(currentChannelIndex);
            } else {
                channelToPlay = currentChannel;
            }
            playChannel(channelToPlay);

            if (fullscreenMode) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTime = SystemClock.uptimeMillis();
                } else {
                    channelInfoHidden = false;
                    new Handler().postDelayed(channelInfoRunnable, 1000L);
                    lastInfoTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the browse layout, takes focus away from both lists so D-pad keys reach onKeyDown, and
     * shows the info panel with its 5 s timer.
     */
    public void enterFullscreen() {
        videoSurface.setFocusable(true);
        catChanLayout.setVisibility(View.GONE);
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullscreenMode = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInfoTime = SystemClock.uptimeMillis();
        } else {
            channelInfoHidden = false;
            new Handler().postDelayed(channelInfoRunnable, 1000L);
            lastInfoTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        hideSystemUi();
    }

    public void hideSystemUi() {
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Moves the list back to the playing row unless suppressSelection is set, restores focus to
     * the channel list and hides the info panel. Only the upper bound of the index is checked
     * here.
     */
    public void exitFullscreen() {
        if (!suppressSelection) {
            try {
                if (currentChannelIndex < displayedChannels.size()) {
                    channelList.setSelection(currentChannelIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        suppressSelection = false;

        catChanLayout.setVisibility(View.VISIBLE);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        fullscreenMode = false;
        channelList.requestFocus();
        videoSurface.setFocusable(false);
        channelInfoLayout.setVisibility(View.GONE);
        hideSystemUi();
        notifyListAdapter();
    }

    /**
     * Refreshes whichever category adapter the TV test created. If that adapter is not created
     * yet, it returns without doing anything.
     */
    public final void notifyListAdapter() {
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
     * The same show-or-refresh step as in enterFullscreen and the zap methods, used after a seek.
     */
    public final void showChannelInfo() {
        try {
            if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                lastInfoTime = SystemClock.uptimeMillis();
            } else {
                channelInfoHidden = false;
                new Handler().postDelayed(channelInfoRunnable, 1000L);
                lastInfoTime = SystemClock.uptimeMillis();
                channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public final void emptyHook() {
    }

    /**
     * The OK button closes the dialog and filters the current category by the typed text. Because
     * filterChannels searches allChannels, each new search starts from the full category and not
     * from the previous result.
     */
    public void showSearchDialog() {
        try {
            Dialog dialog = new Dialog(this);
            View dialogView;
            if (HomeActivity.isTv(uiModeManager, displayMetrics.densityDpi)) {
                dialogView = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                dialogView = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }
            EditText searchText = (EditText) dialogView.findViewById(R.id.search_et);
            Button searchOkButton = (Button) dialogView.findViewById(R.id.search_ok_button);
            Button searchCancelButton = (Button) dialogView.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);

            try {
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent
                );
            } catch (Exception e) {
                e.printStackTrace();
            }

            searchOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchText != null && b.b.a.a.a.a(searchText)) {
                        Toast.makeText(M3uTvBoxExoNormalTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    filterChannels(searchText.getText().toString());
                }
            });
            searchCancelButton.setOnClickListener(new View.OnClickListener() {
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
     * Turns focusability of all four nav bar items on or off together. The category key listener
     * switches it off for 500 ms.
     */
    public final void setNavFocusable(boolean value) {
        try {
            if (value) {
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
     * Fills the lists with the category's channels only when the typed text equals
     * AppConstants.parentalPin exactly. A wrong PIN shows a toast and keeps the dialog open.
     * Cancel closes it and leaves the lists empty, as the caller cleared them.
     */
    public void showLockDialog(ChannelCategory category) {
        try {
            Dialog dialog = new Dialog(this);
            View dialogView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            EditText lockText = (EditText) dialogView.findViewById(R.id.lock_et);
            Button lockOkButton = (Button) dialogView.findViewById(R.id.lock_ok_button);
            Button lockCancelButton = (Button) dialogView.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent
                );
            } catch (Exception e) {
                e.printStackTrace();
            }

            lockOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lockText.getText().toString().equals("") || b.b.a.a.a.a(lockText)) {
                        Toast.makeText(M3uTvBoxExoNormalTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (AppConstants.parentalPin.equals(lockText.getText().toString())) {
                        displayedChannels.addAll(category.channels);
                        allChannels.addAll(category.channels);

                        channelListAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);
                        if (!displayedChannels.isEmpty())
                            focusedChannel = displayedChannels.get(0);
                        channelCount = displayedChannels.size();
                        // Writes channelsCountText without the null check the other count updates
                        // use.
                        channelsCountText.setText("(" + selectedChannelNumber + " / " + channelCount + ")");
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(M3uTvBoxExoNormalTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            lockCancelButton.setOnClickListener(new View.OnClickListener() {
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
}
