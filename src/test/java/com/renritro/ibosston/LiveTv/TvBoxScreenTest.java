/*
 * Drives the TV box live screen under Robolectric on a television configuration, with the device
 * clock in Tokyo so that EPG times from the panel must be converted. Each test starts HomeActivity
 * with Xtream credentials through the helper, and open() then takes the launched screen, drains
 * its first started-for-result entry and idles 1.5 s. Screen state is read through the screen's
 * fields, list adapters, Robolectric's latest dialog and toast, and the started-for-result queue.
 * Stored keys, the category and channel databases and static AppConstants fields carry state from
 * one open() to the next within a test.
 */
package com.renritro.ibosston.LiveTv;

import static com.renritro.ibosston.StartHelper.idleFor;
import static com.renritro.ibosston.StartHelper.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.db.KeyStore;
import app.model.VodMovie;
import app.tv.core.AppConstants;
import app.tv.core.db.CategoryDatabase;
import app.tv.core.db.ChannelDatabase;
import app.tv.core.model.LiveCategory;
import app.tv.core.model.LiveChannel;

import com.google.android.exoplayer2.Player;

import com.renritro.ibosston.HomeActivity;
import com.renritro.ibosston.M3uVod.M3uMoviesActivity;
import com.renritro.ibosston.MoviesOneActivity;
import com.renritro.ibosston.R;
import com.renritro.ibosston.StartHelper;
import com.renritro.ibosston.TvSeriesOneActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** The TV box live screen, started by HomeActivity on a TV from the panel stand-in's Xtream playlist. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvBoxScreenTest {
    /**
     * The application context, used for string resources, KeyStore and the two databases.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StartHelper start;
    /**
     * The zone that was in force before setUp, put back in tearDown so other tests keep their
     * clock.
     */
    private TimeZone deviceZone;

    @Before
    public void setUp() throws Exception {
        // The device is in another zone than the panel (Europe/London), so EPG times are converted.
        deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // Drops VOD lists fetched by earlier tests, so the movie and series tests fetch afresh.
        StartHelper.clearFetchedVod();
        // The qualifier sets the configuration's UI mode; Robolectric's UiModeManager needs telling.
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        start = new StartHelper();
    }

    @After
    public void tearDown() {
        start.close();
        TimeZone.setDefault(deviceZone);
    }

    private HomeActivity home(String password) throws Exception {
        return start.start(start.xtream(password));
    }

    /**
     * Logs in with the right password, checks that HomeActivity chose the TV box screen, and opens
     * it. Every later call gives a new screen that reads what earlier ones stored.
     */
    private TvBoxExoNormalTvPlayerActivity open() throws Exception {
        HomeActivity home = home("demo123");
        assertEquals(TvBoxExoNormalTvPlayerActivity.class.getName(), shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
        TvBoxExoNormalTvPlayerActivity screen = StartHelper.open(home, TvBoxExoNormalTvPlayerActivity.class);
        // Robolectric also lists the start among the started-for-result ones.
        shadowOf(screen).getNextStartedActivityForResult();
        // The channel list shows 1.5 s after the start.
        idleFor(1500);
        return screen;
    }

    /**
     * Builds each category row through the adapter and reads its name cell, so the result is the
     * text shown on screen rather than the model list.
     */
    private static List<String> rows(TvBoxExoNormalTvPlayerActivity screen) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < screen.categoryList.getAdapter().getCount(); i++) {
            rows.add(StartHelper.rowText(screen.categoryList, i, R.id.cat_name));
        }
        return rows;
    }

    private static List<String> names(List<LiveChannel> channels) {
        List<String> names = new ArrayList<>();
        for (LiveChannel channel : channels) {
            names.add(channel.name);
        }
        return names;
    }

    /**
     * Builds a fresh row view, with no recycled view, so icons set by the adapter can be
     * inspected.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** D-pad OK on the row. */
    private static void click(ListView list, int position) {
        StartHelper.ok((Activity) list.getContext(), list, position);
    }

    /** OK held on the row. */
    private static void longClick(ListView list, int position) {
        StartHelper.holdOk((Activity) list.getContext(), list, position);
    }

    /**
     * Calls the activity's onKeyDown directly, which skips focus dispatch; the screen handles the
     * key whatever view has focus.
     */
    private static void key(TvBoxExoNormalTvPlayerActivity screen, int keyCode) {
        screen.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * Types into the newest dialog and presses its OK button. It returns that dialog so callers
     * can check whether it closed; after a rejected entry the same dialog is still the newest one.
     */
    private static Dialog dialog(int textId, String text, int okId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(textId)).setText(text);
        dialog.findViewById(okId).performClick();
        return dialog;
    }

    /**
     * Local minute of the day under the default zone. Example in Tokyo (+9 h): a time 5,400,000 ms
     * after a UTC midnight gives (5,400,000 + 32,400,000) / 60000 = 630, which is 10:30.
     */
    private static long minuteOfDay(long millis) {
        return (millis + TimeZone.getDefault().getOffset(millis)) / 60000 % 1440;
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Pops the next started-for-result entry as "class requestCode", or returns null when nothing
     * was started. Because it consumes the entry, repeated calls each see one new start.
     */
    private String startedScreen(TvBoxExoNormalTvPlayerActivity screen) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        return started == null ? null : started.intent.getComponent().getClassName() + " " + started.requestCode;
    }

    @Test
    public void startListsTheRowsAndPlaysTheFirstCategorysFirstChannel() throws Exception {
        // With this key stored under catptable, Kids is left out of the rows and held in
        // adultCategories, as the next two assertions show.
        new KeyStore(context, "catptable").add(start.panel.address() + "Kids");
        TvBoxExoNormalTvPlayerActivity screen = open();
        // Two fixed rows come first, then the panel's categories, with the Adults row last.
        assertEquals(asList("Favourite", "History", "News", "Sports", "Movies HD", "Adults"), rows(screen));
        assertEquals("Kids", screen.adultCategories.get(0).categoryName);
        assertEquals("World News 24", screen.currentChannel.name);
        // Position of the playing channel within its category, then the category's channel count.
        assertEquals("(1 / 3)", screen.channelCountText.getText().toString());
        assertTrue(waitFor(() -> "640 x 360".equals(screen.resolutionView.getText().toString())));

        // A wrong password leaves HomeActivity on its status text and starts no screen.
        HomeActivity wrong = home("wrong");
        assertTrue(wrong.statusText.getText().toString().contains(wrong.getString(R.string.login_failed)));
        assertNull(shadowOf(wrong).peekNextStartedActivity());
    }

    @Test
    public void nextStartReplaysTheLastChannelInItsCategory() throws Exception {
        TvBoxExoNormalTvPlayerActivity first = open();
        // Row 3 is Sports; channel 1 in it is Tennis Channel, which the next start must replay
        // with row 3 selected.
        click(first.categoryList, 3);
        click(first.channelList, 1);

        TvBoxExoNormalTvPlayerActivity second = open();
        assertEquals("Tennis Channel", second.currentChannel.name);
        assertEquals("Sports", second.categoryTitleText.getText().toString());
        assertEquals(3, second.categoryList.getSelectedPosition());
        // Marks Tennis Channel as a favourite and plays it from the Favourite row, so the third
        // start resumes in favourite mode.
        second.favouriteButton.performClick();
        click(second.categoryList, 0);
        click(second.channelList, 0);

        TvBoxExoNormalTvPlayerActivity third = open();
        assertTrue(third.isFavouriteMode);
        assertEquals("Tennis Channel", third.currentChannel.name);
        assertEquals(asList("Tennis Channel"), names(third.channels));
    }

    @Test
    public void aChannelOfALockedCategoryIsNotReplayedOnTheNextStart() throws Exception {
        // Swaps the default helper for one whose adult category is title-cased; that category is
        // row 6.
        start.close();
        start = StartHelper.withTitleCasedAdults();
        TvBoxExoNormalTvPlayerActivity first = open();
        click(first.categoryList, 6);
        dialog(R.id.lock_et, "0000", R.id.lock_ok_button);
        click(first.channelList, 1);
        assertEquals("Late Night Two", first.currentChannel.name);

        // A channel played after the PIN was entered is not kept, so the next start falls back to
        // the first category's first channel.
        assertEquals("World News 24", open().currentChannel.name);
    }

    @Test
    public void choosingACategoryListsItsChannels() throws Exception {
        TvBoxExoNormalTvPlayerActivity screen = open();
        click(screen.categoryList, 3);
        assertEquals(asList("Sports One", "Tennis Channel", "Motor Racing"), names(screen.channels));
        assertEquals("Sports One", StartHelper.rowText(screen.channelList, 0, R.id.chan_name));
        assertEquals("(1 / 3)", screen.channelCountText.getText().toString());
    }

    @Test
    public void adultCategoryAsksForThePin() throws Exception {
        TvBoxExoNormalTvPlayerActivity screen = open();
        click(screen.categoryList, 6);
        // An empty PIN and a wrong PIN each only raise a toast; the channel list stays empty until
        // the right PIN closes the dialog.
        dialog(R.id.lock_et, "", R.id.lock_ok_button);
        assertEquals(context.getString(R.string.field_cannot_empty), toast());
        dialog(R.id.lock_et, "1234", R.id.lock_ok_button);
        assertEquals(context.getString(R.string.incorrect_pin), toast());
        assertTrue(screen.channels.isEmpty());
        Dialog lock = dialog(R.id.lock_et, "0000", R.id.lock_ok_button);
        assertFalse(lock.isShowing());
        assertEquals(asList("Late Night One", "Late Night Two", "Late Night Three"), names(screen.channels));
    }

    @Test
    public void playingFollowsTheRedirectAndShowsTheShortEpg() throws Exception {
        TvBoxExoNormalTvPlayerActivity screen = open();
        // The stream base URL redirects to the panel's HLS master playlist, and resolveRedirect
        // returns the final address.
        assertEquals(start.panel.address() + "/hls/demo/demo123/101/master.m3u8",
                screen.resolveRedirect(AppConstants.streamBaseUrl + "/demo/demo123/101"));
        assertTrue(waitFor(() -> "640 x 360".equals(screen.resolutionView.getText().toString())));
        idleFor(800);
        assertTrue(waitFor(() -> screen.channelProgramText.getText().length() > 0));

        // Fetches the same two short-EPG listings straight from the panel and decodes their base64
        // title and description. This builds the expected texts independently of the screen.
        JSONArray listings;
        try (InputStream in = new URL(start.panel.address() + "/player_api.php?username=demo&password=demo123"
                + "&action=get_short_epg&stream_id=101&limit=2").openStream()) {
            listings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("epg_listings");
        }
        // Formats in the default zone, which setUp set to Tokyo, so the expected times are the
        // converted device times.
        SimpleDateFormat local = new SimpleDateFormat("HH:mm");
        // Even slots hold the start time or the title and odd slots the stop time or the
        // description; slots 0–1 are the current programme and 2–3 the next one.
        String[] texts = new String[4];
        long[] times = new long[4];
        for (int i = 0; i < 2; i++) {
            JSONObject listing = listings.getJSONObject(i);
            texts[i * 2] = new String(Base64.getDecoder().decode(listing.getString("title")), StandardCharsets.UTF_8);
            texts[i * 2 + 1] = new String(Base64.getDecoder().decode(listing.getString("description")), StandardCharsets.UTF_8);
            // The panel's timestamps are in seconds, and Date needs milliseconds.
            times[i * 2] = listing.getLong("start_timestamp") * 1000;
            times[i * 2 + 1] = listing.getLong("stop_timestamp") * 1000;
        }
        String now = local.format(new Date(times[0])) + " - " + local.format(new Date(times[1]));
        assertEquals(texts[0], screen.channelProgramText.getText().toString());
        assertEquals(now, screen.currentProgramTimeText.getText().toString());
        assertEquals(texts[2], screen.nextProgramNameText.getText().toString());
        assertEquals(local.format(new Date(times[2])) + " - " + local.format(new Date(times[3])),
                screen.nextProgramTimeText.getText().toString());
        // The viewing banner joins the current time range and its title with five spaces.
        assertEquals(now + "     " + texts[0], screen.viewingProgramText.getText().toString());
        assertEquals(texts[1], screen.viewingDescText.getText().toString());

        // Minutes since the start by the device's "HH:mm" clock, of the programme's minutes, within 0..100.
        long elapsed = minuteOfDay(System.currentTimeMillis()) - minuteOfDay(times[0]);
        // Example: for a 60-minute programme 15 minutes in, 15 * 100 / 60 = 25. Before the start,
        // or after crossing midnight, the value is negative and clamps to 0; past the end it
        // clamps to 100.
        long percent = Math.max(0, Math.min(100, elapsed * 100 / ((times[1] - times[0]) / 60000)));
        // A difference of one point is accepted.
        assertTrue(Math.abs(percent - screen.programProgressBar.getProgress()) <= 1);
        // The full-screen progress bar and the channel-list progress bar must agree.
        assertEquals(screen.programProgressBar.getProgress(), screen.channelProgressBar.getProgress());
    }

    @Test
    public void favouriteButtonAddsAndRemovesTheChannel() throws Exception {
        TvBoxExoNormalTvPlayerActivity screen = open();
        screen.favouriteButton.performClick();
        assertEquals("World News 24 added to favourites", toast());
        screen.favouriteButton.performClick();
        assertEquals("World News 24 removed from favourites", toast());
        // Adds the channel again, so the Favourite row lists it with its favourite icon shown.
        screen.favouriteButton.performClick();
        click(screen.categoryList, 0);
        assertEquals(asList("World News 24"), names(screen.channels));
        assertEquals(View.VISIBLE, row(screen.channelList, 0).findViewById(R.id.fav_icon).getVisibility());
        // Removing the channel while the Favourite row is open also drops it from the listed
        // channels.
        screen.favouriteButton.performClick();
        assertEquals("World News 24 removed from favourites", toast());
        assertTrue(screen.channels.isEmpty());
    }

    @Test
    public void historyListsEachPlayedChannelOnce() throws Exception {
        TvBoxExoNormalTvPlayerActivity screen = open();
        // World News 24 plays at start and again here, yet the History row lists it only once.
        click(screen.channelList, 1);
        screen.exitOverlayMode();
        click(screen.channelList, 0);
        screen.exitOverlayMode();
        click(screen.categoryList, 1);
        assertEquals(asList("World News 24", "City Local News"), names(screen.channels));
    }

    @Test
    public void searchFiltersTheCategorysChannels() throws Exception {
        TvBoxExoNormalTvPlayerActivity screen = open();
        screen.searchButton.performClick();
        // The search ignores case: "NEWS" matches both News channels in the current category.
        dialog(R.id.search_et, "NEWS", R.id.search_ok_button);
        assertEquals(asList("World News 24", "City Local News"), names(screen.channels));
        screen.searchButton.performClick();
        // Text that is only whitespace counts as empty and gives a toast instead of a search.
        dialog(R.id.search_et, " ", R.id.search_ok_button);
        assertEquals(context.getString(R.string.no_text_found_to_search), toast());
    }

    @Test
    public void moviesAndSeriesAreFetchedThenOpened() throws Exception {
        // A key stored under movieptable before the start; after the fetch only one movie
        // category, Drama, is registered.
        new KeyStore(context, "movieptable").add(start.panel.address() + "11");
        TvBoxExoNormalTvPlayerActivity screen = open();
        View connecting = screen.findViewById(R.id.connecting_indicator);
        screen.moviesLayout.performClick();
        // The connecting indicator shows while the fetch runs and hides once the movies screen is
        // started.
        assertEquals(View.VISIBLE, connecting.getVisibility());
        assertTrue(waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null));
        assertEquals(MoviesOneActivity.class.getName() + " 1221", startedScreen(screen));
        assertEquals(View.GONE, connecting.getVisibility());
        assertEquals(1, app.ChannelRegistry.movieCategories.size());
        assertEquals("Drama", app.ChannelRegistry.movieCategories.get(0).name);
        // The second press starts the movies screen without waiting, using the lists already
        // fetched.
        screen.moviesLayout.performClick();
        assertEquals(MoviesOneActivity.class.getName() + " 1221", startedScreen(screen));

        screen.seriesLayout.performClick();
        assertTrue(waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null));
        assertEquals(TvSeriesOneActivity.class.getName() + " 1221", startedScreen(screen));
        assertEquals("Crime", app.ChannelRegistry.seriesCategories.get(0).name);

        // Clears the fetched movies and points the server at an unreachable port. The fetch then
        // fails, the indicator hides, and no screen starts.
        VodMovie.allMovies.clear();
        AppConstants.serverUrl = "http://127.0.0.1:1";
        screen.moviesLayout.performClick();
        assertTrue(waitFor(() -> connecting.getVisibility() == View.GONE));
        assertNull(startedScreen(screen));

        // Without Xtream credentials, the movies button opens the M3U movies screen at once.
        AppConstants.username = null;
        AppConstants.password = null;
        screen.moviesLayout.performClick();
        assertEquals(M3uMoviesActivity.class.getName() + " 1221", startedScreen(screen));
    }

    @Test
    public void rearrangedOrderIsSavedForTheNextStart() throws Exception {
        TvBoxExoNormalTvPlayerActivity screen = open();
        // OK held on row 2 (News) enters rearrange mode; D-pad down moves it one place, and OK at
        // row 3 drops it there and leaves the mode.
        longClick(screen.categoryList, 2);
        assertTrue(screen.categoryList.isReArrangeMode());
        screen.categoryList.setSelectedPosition(2);
        screen.categoryList.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        click(screen.categoryList, 3);
        assertFalse(screen.categoryList.isReArrangeMode());

        // Row 3 is News after the move. Its first channel is then moved down one place, so City
        // Local News leads.
        click(screen.categoryList, 3);
        longClick(screen.channelList, 0);
        screen.channelList.setSelectedPosition(0);
        screen.channelList.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        click(screen.channelList, 1);
        String prefix = start.panel.address();
        // The new order is written to the two databases asynchronously, so the test polls until
        // both show the move.
        assertTrue(waitFor(() -> {
            List<LiveCategory> stored = new CategoryDatabase(context).getCategories(prefix);
            List<String> channels = new ChannelDatabase(context).getChannelNames(prefix + "_1");
            return stored.size() > 2 && "Sports".equals(stored.get(2).categoryName)
                    && !channels.isEmpty() && channels.get(0).equals("City Local News");
        }));

        TvBoxExoNormalTvPlayerActivity next = open();
        // Kids is listed here because nothing hides it in this test.
        assertEquals(asList("Favourite", "History", "Sports", "News", "Movies HD", "Kids", "Adults"), rows(next));
        assertEquals(asList("City Local News", "World News 24", "Parliament Live"), names(next.channels));
    }

    @Test
    public void fullScreenZapsWithUpAndDownAndBackLeaves() throws Exception {
        TvBoxExoNormalTvPlayerActivity screen = open();
        click(screen.channelList, 0);
        // OK on a channel enters channel navigation full screen with the info panel shown.
        assertTrue(screen.inChannelNavigation);
        assertEquals(View.VISIBLE, screen.channelInfoLayout.getVisibility());
        // Up moves to the next channel in the list, and down moves back.
        key(screen, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("City Local News", screen.currentChannel.name);
        key(screen, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("World News 24", screen.currentChannel.name);
        // After 6 s with no key, the info panel has hidden.
        idleFor(6000);
        assertEquals(View.GONE, screen.channelInfoLayout.getVisibility());
        // Back leaves channel navigation and brings the category and channel lists back.
        key(screen, KeyEvent.KEYCODE_BACK);
        assertFalse(screen.inChannelNavigation);
        assertEquals(View.VISIBLE, screen.catChanLayout.getVisibility());
    }

    @Test
    public void stalledOrFailedPlaybackIsRetriedAfterFiveSeconds() throws Exception {
        TvBoxExoNormalTvPlayerActivity screen = open();
        assertTrue(waitFor(() -> "640 x 360".equals(screen.resolutionView.getText().toString())));
        // While the first channel plays, no reconnect is pending.
        assertFalse(screen.reconnectHandler.hasCallbacks(screen.reconnectTask));
        // Channel row 2 does not come up, so a reconnect gets scheduled.
        click(screen.channelList, 2);
        assertTrue(waitFor(() -> screen.reconnectHandler.hasCallbacks(screen.reconnectTask)));
        Player.EventListener events = screen.player.listeners.get(0);
        // ExoPlayer state 3 is READY, which cancels the pending reconnect; state 2 (BUFFERING)
        // schedules it again.
        events.onPlayerStateChanged(true, 3);
        assertFalse(screen.reconnectHandler.hasCallbacks(screen.reconnectTask));
        events.onPlayerStateChanged(true, 2);
        assertTrue(screen.reconnectHandler.hasCallbacks(screen.reconnectTask));
        // READY and then ENDED (4). The retry set by the end has not run at 4.9 s, and the overlay
        // shows once 5 s have passed.
        events.onPlayerStateChanged(true, 3);
        events.onPlayerStateChanged(true, 4);
        idleFor(4900);
        assertEquals(View.GONE, screen.playingOverlayImage.getVisibility());
        idleFor(100);
        assertEquals(View.VISIBLE, screen.playingOverlayImage.getVisibility());
    }

    @Test
    public void backTwiceFinishes() throws Exception {
        TvBoxExoNormalTvPlayerActivity screen = open();
        // The first back only toasts; a second back finishes the screen.
        key(screen, KeyEvent.KEYCODE_BACK);
        assertEquals(context.getString(R.string.press_back_again_to_exit), toast());
        assertFalse(screen.isFinishing());
        key(screen, KeyEvent.KEYCODE_BACK);
        assertTrue(screen.isFinishing());
    }
}
