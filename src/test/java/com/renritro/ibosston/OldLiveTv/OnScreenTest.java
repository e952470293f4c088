/*
 * Drives the old live-TV screen, ONExoTvPlayerActivity, through Robolectric against the local
 * panel server that StartHelper starts. The tests assert on the screen's lists, texts, dialogs,
 * toasts and the activities it starts. Each test gets a fresh HomeActivity start with the
 * old-screen flag, and the screen is built from the Intent that start records. The finger, key and
 * dialog helpers below sit between the tests and the screen's views. Static state (the favourites
 * store, fetched VOD lists, category labels) outlives a test, so setup and teardown reset it.
 * Robolectric pauses the main looper: idleFor advances virtual time, and waitFor also lets the
 * real worker threads finish.
 */
package com.renritro.ibosston.OldLiveTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renritro.ibosston.HomeActivity;
import com.renritro.ibosston.MoviesMobileActivity;
import com.renritro.ibosston.MoviesOneActivity;
import com.renritro.ibosston.M3uVod.M3uMoviesMobileActivity;
import com.renritro.ibosston.M3uVod.M3uTvSeriesMobileActivity;
import com.renritro.ibosston.R;
import com.renritro.ibosston.StartHelper;
import com.renritro.ibosston.TvSeriesMobileActivity;
import com.renritro.ibosston.TvSeriesOneActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import app.ChannelRegistry;
import app.db.FavouritesDb;
import app.db.KeyStore;
import app.db.LastPlayedStore;
import app.db.RecentsDb;
import app.model.VodMovie;
import app.tv.core.AppConstants;
import com.google.android.exoplayer2.Player;

/** The old live screen, opened by HomeActivity with the old-screen flag from the panel stand-in's Xtream playlist. */
@RunWith(RobolectricTestRunner.class)
public class OnScreenTest {
    /**
     * The News category's channels, in list order, which the screen lists on start before any
     * category is chosen.
     */
    private static final List<String> NEWS = Arrays.asList("World News 24", "City Local News", "Parliament Live");
    private StartHelper start;
    private ONExoTvPlayerActivity screen;

    @Before
    public void open() throws Exception {
        // Cleared so the new screen builds its own favourites store instead of reusing one that a
        // previous test left in the static field.
        ONExoTvPlayerActivity.favouritesStore = null;
        // The movie and series assertions count categories, so lists filled by another test's
        // fetch must be emptied first.
        StartHelper.clearFetchedVod();
        start = new StartHelper();
        screen = screen();
    }

    private ONExoTvPlayerActivity screen() throws InterruptedException {
        // HomeActivity loads the Xtream playlist with that password and, with the old-screen flag
        // set, starts ONExoTvPlayerActivity; start() waits for that start or for a load failure.
        HomeActivity home = start.start(start.xtream("demo123").putExtra(HomeActivity.EXTRA_OLD_SCREEN, true));
        // Builds the screen from the Intent HomeActivity recorded; that Intent is consumed, so
        // each start can be opened only once.
        return StartHelper.open(home, ONExoTvPlayerActivity.class);
    }

    @After
    public void close() {
        // These labels are static, so they are reset here; a change made by one test would
        // otherwise carry into the next.
        ChannelRegistry.favouritesLabel = "Favourites";
        ChannelRegistry.recentsLabel = "Recents";
        // Stops the panel server and any front server, and frees a held stream.
        start.close();
    }

    /** Each row's texts of those views, joined by spaces. */
    private static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row is bound fresh from the adapter, with no view to reuse and a throwaway
            // parent, so rows scrolled out of the ListView are read too. For example, the News row
            // read with cat_name and cat_items gives "News 3".
            View row = list.getAdapter().getView(i, null, new FrameLayout(list.getContext()));
            StringBuilder text = new StringBuilder();
            for (int id : ids) {
                // A space goes only between texts, never before the first one.
                text.append(text.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    private List<String> channelRows() {
        return rows(screen.channelList, R.id.chan_name);
    }

    private void clickRow(int category) {
        // Category positions, from the start assertion: 0 Favourite, 1 History, 2 News, 3 Sports,
        // 4 Movies HD, 5 Kids, 6 Adults.
        StartHelper.tap(screen, screen.categoryList, category);
    }

    private void tap(int channel) {
        StartHelper.tap(screen, screen.channelList, channel);
    }

    private Dialog longPress(int position) {
        StartHelper.longPress(screen, screen.channelList, position);
        // Returns the latest dialog Robolectric saw, which is an older one when the long press
        // opens none; the adult-channel check relies on that.
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private void unlockAdults() {
        // Row 6 is the adult category, which opens the PIN dialog instead of listing its channels.
        clickRow(6);
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.lock_et)).setText(AppConstants.parentalPin);
        click(pin, R.id.lock_ok_button);
    }

    private void key(int keyCode) {
        // Calls the screen's handler directly, so focus and the view tree's dispatch play no part.
        screen.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String startedScreen() {
        // getNextStartedActivity removes the Intent it returns, so successive calls see successive
        // starts in order.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startListsTheRowsWithCountsAndPlaysTheFirstChannelThenTheLastPlayed() {
        // The counts show that the channel played on start already sits in History, while
        // Favourite is empty.
        assertEquals(Arrays.asList("Favourite 0", "History 1", "News 3", "Sports 3", "Movies HD 3", "Kids 3", "Adults 3"),
                rows(screen.categoryList, R.id.cat_name, R.id.cat_items));
        assertEquals(NEWS, channelRows());
        // The shown name carries the channel's 1-based number in the list.
        assertEquals("1. World News 24", screen.channelName.getText().toString());

        // With a last-played channel saved, a second screen built without an Intent restores it:
        // Tennis Channel is the second of three Sports channels, hence "(2 / 3)".
        new LastPlayedStore(screen).save("2", "Sports", "Tennis Channel");
        ONExoTvPlayerActivity again = Robolectric.buildActivity(ONExoTvPlayerActivity.class).setup().get();
        assertEquals("Tennis Channel", again.currentChannel.name);
        assertEquals("Sports", again.categoryTitle.getText().toString());
        assertEquals("(2 / 3)", again.channelsCount.getText().toString());
    }

    @Test
    @Config(qualifiers = "television-tvdpi")
    public void startOnTvShowsTheSameRowsAndTheShortEpg() throws Exception {
        assertEquals(Arrays.asList("Favourite 0", "History 1", "News 3", "Sports 3", "Movies HD 3", "Kids 3", "Adults 3"),
                rows(screen.categoryList, R.id.cat_name, R.id.cat_items));
        assertEquals(NEWS, channelRows());
        // Runs virtual time past the delay before the short EPG is requested; waitFor then lets
        // the HTTP answer reach the list.
        StartHelper.idleFor(800);
        assertTrue(StartHelper.waitFor(() -> screen.epgList.getAdapter().getCount() == 2));
        // The first EPG row is the programme the channel shows now.
        assertEquals(screen.channelProgram.getText().toString(), rows(screen.epgList, R.id.program_name).get(0));

        // On a TV, the row is chosen with the D-pad OK key instead of a touch, and it plays at
        // once.
        StartHelper.ok(screen, screen.channelList, 1);
        assertEquals("City Local News", screen.currentChannel.name);
    }

    @Test
    public void aChannelOfALockedCategoryIsNeitherReplayedOnTheNextStartNorInTheHistory() throws Exception {
        start.close();
        // Swapped for a helper whose data names the locked category "Adult Channels", so this test
        // runs with that name.
        start = StartHelper.withTitleCasedAdults();
        screen = screen();
        unlockAdults();
        tap(0);
        assertEquals("Late Night One", screen.currentChannel.name);
        // Leaves full screen so the category list shows again for the next tap.
        screen.videoView.performClick();
        clickRow(1);
        // Only the channel played on start is in History, and a fresh screen replays that channel,
        // not the adult one played last.
        assertEquals(Arrays.asList("World News 24"), channelRows());
        assertEquals("World News 24", Robolectric.buildActivity(ONExoTvPlayerActivity.class).setup().get().currentChannel.name);
    }

    @Test
    public void choosingACategoryListsItsChannelsAndTheCounterFollowsTheSelection() {
        clickRow(3);
        assertEquals(Arrays.asList("Sports One", "Tennis Channel", "Motor Racing"), channelRows());
        screen.channelList.setSelection(2);
        // The selection listener runs on the looper, so the looper must idle before the texts are
        // read; the counter is 1-based, so row 2 gives "(3 / 3)".
        StartHelper.idleFor(100);
        assertEquals("(3 / 3)", screen.channelsCount.getText().toString());
        assertEquals("Motor Racing", screen.channelText.getText().toString());
    }

    @Test
    public void anAdultCategoryAsksForThePin() {
        clickRow(6);
        // Nothing is listed until the PIN is accepted.
        assertEquals(0, screen.channelList.getAdapter().getCount());
        Dialog pin = ShadowDialog.getLatestDialog();
        // An empty PIN is refused with a toast; a wrong one also gets a toast and keeps the dialog
        // open; the right one closes it and lists the category.
        click(pin, R.id.lock_ok_button);
        assertEquals(screen.getString(R.string.field_cannot_empty), toast());
        ((EditText) pin.findViewById(R.id.lock_et)).setText("1234");
        click(pin, R.id.lock_ok_button);
        assertEquals(screen.getString(R.string.incorrect_pin), toast());
        assertTrue(pin.isShowing());
        ((EditText) pin.findViewById(R.id.lock_et)).setText("0000");
        click(pin, R.id.lock_ok_button);
        assertFalse(pin.isShowing());
        assertEquals(Arrays.asList("Late Night One", "Late Night Two", "Late Night Three"), channelRows());
    }

    @Test
    public void playingFollowsTheRedirectShowsTheSizeAndThenTheShortEpg() throws Exception {
        // resolveRedirect follows the panel's redirect for stream 101 to the HLS master playlist
        // it points at.
        assertTrue(screen.resolveRedirect(start.panel.address() + "/live/demo/demo123/101").endsWith("/master.m3u8"));
        // The resolution text is filled from the player's video format once the stream has
        // started.
        assertTrue(StartHelper.waitFor(() -> "640 x 360".equals(screen.resolutionText.getText().toString())));
        // The programme title stays empty until the delayed short EPG request has run and its
        // answer has come back.
        assertEquals("", screen.programTitle.getText().toString());
        StartHelper.idleFor(800);
        assertTrue(StartHelper.waitFor(() -> screen.programTitle.getText().length() > 0));

        JSONArray listings;
        // The same short EPG is fetched directly from the panel, so the expected texts come from
        // the data rather than from the screen's code.
        try (InputStream in = new URL(start.panel.address()
                + "/player_api.php?username=demo&password=demo123&action=get_short_epg&stream_id=101").openStream()) {
            listings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("epg_listings");
        }
        // The first listing is the programme on now, and the second is the next one.
        String[] now = programme(listings.getJSONObject(0));
        String[] next = programme(listings.getJSONObject(1));
        assertEquals(now[0], screen.channelProgram.getText().toString());
        assertEquals(now[1], screen.currentProgramTime.getText().toString());
        // The title strip joins the time range and the title with five spaces.
        assertEquals(now[1] + "     " + now[0], screen.programTitle.getText().toString());
        assertEquals(now[2], screen.programDesc.getText().toString());
        assertEquals(next[0], screen.nextProgramName.getText().toString());
        assertEquals(next[1], screen.nextProgramTime.getText().toString());
        // The first channel row shows the current title after a fixed prefix.
        assertEquals("  - " + now[0], rows(screen.channelList, R.id.chan_epg).get(0));
        // Expected progress is the elapsed share of the current programme in whole minutes. A
        // programme from minute 1000 to minute 1060 is 60 long, so at minute 1015 it is 15 * 100 /
        // 60 = 25 percent.
        long startMinute = listings.getJSONObject(0).getLong("start_timestamp") / 60;
        long length = listings.getJSONObject(0).getLong("stop_timestamp") / 60 - startMinute;
        long percent = (System.currentTimeMillis() / 60000 - startMinute) * 100 / length;
        // Four points of slack cover minute rounding and the time that has passed since the screen
        // computed its value.
        assertTrue(Math.abs(percent - screen.progressBar.getProgress()) <= 4);
        assertEquals(screen.progressBar.getProgress(), screen.progressBar2.getProgress());
    }

    /** Title, "start - end" in the device's zone, description. */
    private static String[] programme(JSONObject listing) {
        // The panel gives epoch seconds; formatting them in the JVM's default zone matches what
        // the screen shows on the same JVM.
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault());
        // optString and optLong return empty text and 0 for a missing key instead of throwing.
        return new String[] {decode(listing.optString("title")),
                hhmm.format(Instant.ofEpochSecond(listing.optLong("start_timestamp"))) + " - "
                        + hhmm.format(Instant.ofEpochSecond(listing.optLong("stop_timestamp"))),
                decode(listing.optString("description"))};
    }

    private static String decode(String base64) {
        // Titles and descriptions arrive Base64-encoded; the decoder throws
        // IllegalArgumentException on text that is not Base64.
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    @Test
    public void longPressAddsAndRemovesFavouritesAndRecentsButRefusesAdultChannels() {
        // Row 1 is City Local News, which is not yet a favourite, so the dialog offers to add it.
        Dialog add = longPress(1);
        assertEquals("Do you want to add City Local News to favourites?",
                ((TextView) add.findViewById(R.id.fav_text)).getText().toString());
        click(add, R.id.dialog_okay);
        assertEquals(screen.getString(R.string.added_to_favourites), toast());
        // Only the new favourite's row shows fav_icon, and the Favourite row's count goes to 1.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE), favouriteMarks());
        assertEquals("1", rows(screen.categoryList, R.id.cat_items).get(0));

        clickRow(0);
        // In the Favourite category the same long press offers Remove, and removing empties both
        // the list and the database.
        Dialog remove = longPress(0);
        assertEquals(screen.getString(R.string.remove), ((Button) remove.findViewById(R.id.dialog_okay)).getText().toString());
        click(remove, R.id.dialog_okay);
        assertEquals(0, screen.channelList.getCount());
        assertTrue(new FavouritesDb(screen).getAll().isEmpty());

        clickRow(1);
        // The History row lists the channel played on start; removing it leaves both rows at 0.
        assertEquals("Do you want to remove World News 24 from recents?",
                ((TextView) longPress(0).findViewById(R.id.fav_text)).getText().toString());
        click(ShadowDialog.getLatestDialog(), R.id.dialog_okay);
        assertEquals("(1 / 0)", screen.channelsCount.getText().toString());
        assertEquals(Arrays.asList("Favourite 0", "History 0"), rows(screen.categoryList, R.id.cat_name, R.id.cat_items).subList(0, 2));

        // With the adult category unlocked, a long press opens no dialog, so the latest dialog is
        // still the PIN dialog, and a toast refuses the favourite.
        unlockAdults();
        Dialog pin = ShadowDialog.getLatestDialog();
        assertEquals(pin, longPress(0));
        assertEquals(screen.getString(R.string.cannot_add_to_fav), toast());
    }

    private List<Integer> favouriteMarks() {
        List<Integer> marks = new ArrayList<>();
        for (int i = 0; i < screen.channelList.getCount(); i++) {
            // Reads the fav_icon visibility of each row, with every row built fresh as in rows().
            marks.add(screen.channelList.getAdapter().getView(i, null, new FrameLayout(screen)).findViewById(R.id.fav_icon).getVisibility());
        }
        return marks;
    }

    @Test
    public void favouriteAndHistoryRowsListTheirChannelsHistoryNewestFirstEachOnce() {
        // Plays City Local News, then Sports One, then World News 24, which was already in History
        // from the start. Each video click leaves full screen so that the next category can be
        // tapped.
        tap(1);
        screen.videoView.performClick();
        clickRow(3);
        tap(0);
        screen.videoView.performClick();
        clickRow(2);
        tap(0);
        screen.videoView.performClick();
        clickRow(1);
        // History is newest first by when a channel entered it: World News 24, played again last,
        // keeps its place at the end and appears only once.
        assertEquals(Arrays.asList("Sports One", "City Local News", "World News 24"), channelRows());

        // Favourites are stored as the server URL followed by the channel name, and the Favourite
        // row lists them in the order they were added, across categories.
        new FavouritesDb(screen).add(AppConstants.serverUrl + "Motor Racing");
        new FavouritesDb(screen).add(AppConstants.serverUrl + "Cartoon Time");
        clickRow(0);
        assertEquals(Arrays.asList("Motor Racing", "Cartoon Time"), channelRows());
    }

    @Test
    public void searchFiltersTheChannelsIgnoringCase() {
        screen.searchButton.performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        // The search dialog refuses empty text with a toast and stays open for input.
        click(search, R.id.search_ok_button);
        assertEquals(screen.getString(R.string.no_text_found_to_search), toast());
        ((EditText) search.findViewById(R.id.search_et)).setText("NEWS");
        click(search, R.id.search_ok_button);
        assertFalse(search.isShowing());
        // Matching ignores case: "NEWS" finds the two channels whose names contain "News" and
        // leaves out Parliament Live.
        assertEquals(Arrays.asList("World News 24", "City Local News"), channelRows());
    }

    @Test
    public void moviesAndSeriesFetchThenOpenTheirScreens() throws Exception {
        new KeyStore(screen, "movieptable").add(AppConstants.playlistPrefix + "11");
        screen.moviesLayout.performClick();
        // The connecting indicator shows while the movie fetch runs on a worker thread, and it
        // hides once the movies screen has started.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.connecting_indicator).getVisibility());
        assertTrue(StartHelper.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals(MoviesMobileActivity.class.getName(), startedScreen());
        assertEquals(View.GONE, screen.findViewById(R.id.connecting_indicator).getVisibility());
        // The fetch fills the static lists the movies screen reads: one category, Drama, and a
        // non-empty movie list.
        assertEquals("Drama", ChannelRegistry.movieCategories.get(0).name);
        assertEquals(1, ChannelRegistry.movieCategories.size());
        assertFalse(VodMovie.allMovies.isEmpty());

        screen.seriesLayout.performClick();
        assertTrue(StartHelper.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals(TvSeriesMobileActivity.class.getName(), startedScreen());
        // The series fetch fills two categories.
        assertEquals(2, ChannelRegistry.seriesCategories.size());

        // Without Xtream credentials the screen starts the M3U movie and series screens at once,
        // with no fetch, so no waitFor comes before these checks.
        AppConstants.username = null;
        AppConstants.password = null;
        screen.moviesLayout.performClick();
        assertEquals(M3uMoviesMobileActivity.class.getName(), startedScreen());
        screen.seriesLayout.performClick();
        assertEquals(M3uTvSeriesMobileActivity.class.getName(), startedScreen());
    }

    @Test
    @Config(qualifiers = "television-tvdpi")
    public void moviesAndSeriesOpenTheTvScreensOnTv() throws Exception {
        // On a TV the same fetches end in the TV movie and series screens.
        screen.moviesLayout.performClick();
        assertTrue(StartHelper.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals(MoviesOneActivity.class.getName(), startedScreen());
        screen.seriesLayout.performClick();
        assertTrue(StartHelper.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals(TvSeriesOneActivity.class.getName(), startedScreen());
    }

    @Test
    public void fullScreenZapsWithUpAndDownHidesTheStripAndBackLeaves() {
        // Tapping a channel plays it full screen: the category and channel lists hide, and the
        // channel info strip shows.
        tap(0);
        assertEquals(View.GONE, screen.catChanLayout.getVisibility());
        assertEquals(View.VISIBLE, screen.channelInfoLayout.getVisibility());
        // Up zaps to the next channel in the list, and Down zaps back to the previous one.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("City Local News", screen.currentChannel.name);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("World News 24", screen.currentChannel.name);
        // The info strip still shows 4.5 s of virtual time later and is gone 2 s after that, so it
        // hides somewhere between those two points.
        StartHelper.idleFor(4500);
        assertEquals(View.VISIBLE, screen.channelInfoLayout.getVisibility());
        StartHelper.idleFor(2000);
        assertEquals(View.GONE, screen.channelInfoLayout.getVisibility());
        // Back in full screen returns to the lists and does not finish the screen.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, screen.catChanLayout.getVisibility());
        assertFalse(screen.fullScreen);
    }

    @Test
    public void reconnectsAfterBufferingEndOrErrorUntilReady() throws Exception {
        // Waits until playback has started, so the listeners are registered.
        assertTrue(StartHelper.waitFor(() -> screen.resolutionText.getText().length() > 0));
        // Each registered listener is driven through ExoPlayer's states: buffering (2) schedules
        // replayTask, ready (3) cancels it, and ended (4) schedules it again.
        for (Player.EventListener listener : screen.player.listeners) {
            listener.onPlayerStateChanged(true, 2);
            assertTrue(screen.handler.hasCallbacks(screen.replayTask));
            listener.onPlayerStateChanged(true, 3);
            assertFalse(screen.handler.hasCallbacks(screen.replayTask));
            listener.onPlayerStateChanged(true, 4);
            assertTrue(screen.handler.hasCallbacks(screen.replayTask));
        }

        tap(2);
        // After zapping to the third channel, that channel's own start schedules the replay.
        // Running 5 s of virtual time lets it run, as lastEpgTapTime moving on shows, and
        // Parliament Live stays chosen.
        assertTrue(StartHelper.waitFor(() -> screen.handler.hasCallbacks(screen.replayTask)));
        long played = screen.lastEpgTapTime;
        StartHelper.idleFor(5000);
        assertTrue(screen.lastEpgTapTime > played);
        assertEquals("Parliament Live", screen.currentChannel.name);
    }

    @Test
    public void aLookupThatEndsLateDoesNotReplaceTheChosenChannel() throws Exception {
        assertTrue(StartHelper.waitFor(() -> "640 x 360".equals(screen.resolutionText.getText().toString())));
        // The second channel's lookup ends only after the user has zapped back to the first.
        AppConstants.streamBaseUrl = start.holdStream("102") + "/live";
        tap(1);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("World News 24", screen.currentChannel.name);
        // Once the held answer arrives, the player still has the first channel's 640 x 360 format,
        // so the late lookup did not take over.
        start.release();
        assertTrue(StartHelper.waitFor(() -> screen.player.getVideoFormat() != null));
        assertEquals("640 x 360", screen.resolutionText.getText().toString());
    }

    @Test
    public void backTwiceOutsideFullScreenFinishes() {
        // The first Back outside full screen only warns; the second finishes the activity.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(screen.getString(R.string.press_back_again_to_exit), toast());
        assertFalse(screen.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theOneTimeWipeEmptiesBothStoresOnTheFirstRunOnly() {
        // Clearing this preferences file makes the next screen treat its start as the first run.
        screen.getSharedPreferences("emptyfavhispref_normal_on", 0).edit().clear().commit();
        new FavouritesDb(screen).add(AppConstants.serverUrl + "Motor Racing");
        new RecentsDb(screen).add(AppConstants.serverUrl + "Motor Racing");
        // The first-run start wipes the favourite. For recents, only the stored entry is checked,
        // because the start itself adds the channel it plays.
        Robolectric.buildActivity(ONExoTvPlayerActivity.class).setup();
        assertTrue(new FavouritesDb(screen).getAll().isEmpty());
        assertFalse(new RecentsDb(screen).getAll().contains(AppConstants.serverUrl + "Motor Racing"));

        // The flag is now set, so a second start keeps a newly added favourite.
        new FavouritesDb(screen).add(AppConstants.serverUrl + "Motor Racing");
        Robolectric.buildActivity(ONExoTvPlayerActivity.class).setup();
        assertEquals(1, new FavouritesDb(screen).getAll().size());
    }
}
