/*
 * Drives the phone live TV screen end to end. StartHelper launches HomeActivity from an Xtream
 * login, and open builds ExoMobileChannelsActivity from the intent HomeActivity started, so open
 * must follow startHome. The tests then click the category and channel lists and rows, send keys
 * and fill dialogs, and check the lists, toasts, playback panels and started screens. Playback,
 * EPG loading and the tile screens finish asynchronously or after delays, so those checks use
 * StartHelper.idleFor or poll with waitFor. The @After hook closes the helper's servers.
 */
package com.renritro.ibosston;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.ChannelRegistry;
import app.db.FavouritesDb;
import app.db.RecentsDb;
import app.model.VodMovie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/** The phone's live screen, started by HomeActivity from an Xtream playlist on the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExoMobileScreenTest {
    /**
     * Set in startHome and closed after every test.
     */
    private StartHelper start;
    private HomeActivity home;
    /**
     * Kept so tests can pause, stop, restart and resume the same screen.
     */
    private ActivityController<ExoMobileChannelsActivity> controller;
    private ExoMobileChannelsActivity screen;

    @Before
    public void startHome() throws Exception {
        // Static state of an earlier test's application.
        ExoMobileChannelsActivity.favouritesDb = null;
        StartHelper.clearFetchedVod();
        start = new StartHelper();
        // HomeActivity logs in with the panel's password and starts the live screen; that start
        // intent is read later by open.
        home = start.start(start.xtream(start.panel.password()));
    }

    @After
    public void close() {
        start.close();
    }

    private void open() {
        // getNextStartedActivity removes the intent from the queue, so open can run only once per
        // test.
        controller = Robolectric.buildActivity(ExoMobileChannelsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        screen = controller.get();
    }

    private String row(ListView list, int position, int id) {
        return StartHelper.rowText(list, position, id);
    }

    /**
     * Reads the name view of every rendered row, so it checks what the list shows rather than the
     * adapter's data.
     */
    private List<String> channelRows() {
        Vector<String> names = new Vector<>();
        for (int i = 0; i < screen.channelList.getCount(); i++) {
            names.add(row(screen.channelList, i, R.id.chan_name));
        }
        return names;
    }

    private void clickCategory(int position) {
        StartHelper.tap(screen, screen.categoryList, position);
    }

    /** Plays the channel and goes back to the list (back hides the info panel, then shows the list). */
    private void play(int position) {
        tap(position);
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_BACK);
    }

    private void tap(int position) {
        StartHelper.tap(screen, screen.channelList, position);
    }

    private void key(int keyCode) {
        // Calls onKeyDown directly, bypassing dispatchKeyEvent, so only the screen's own key
        // handling is tested.
        screen.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private Dialog longPress(int position) {
        StartHelper.longPress(screen, screen.channelList, position);
        // Long-pressing a row opens a confirmation dialog; the newest dialog is that one.
        return ShadowDialog.getLatestDialog();
    }

    private void press(Dialog dialog, int button, String text) {
        // A null text leaves the PIN field as it is, for dialogs that have no PIN field.
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.lock_et)).setText(text);
        }
        dialog.findViewById(button).performClick();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private boolean showsResolution(String size) throws InterruptedException {
        // The resolution text is set only once the player knows the video size, so polling
        // confirms playback really started.
        return StartHelper.waitFor(() -> size.equals(screen.channelResolutionText.getText().toString()));
    }

    @Test
    public void startListsFavouritesRecentsAndCountedCategoriesAndPlaysTheFirstChannel() throws Exception {
        open();
        // Seven rows: Favourites, Recents, then the playlist's groups, with Adults last at
        // position 6.
        assertEquals(7, screen.categoryList.getCount());
        assertEquals("Favourites", row(screen.categoryList, 0, R.id.cat_name));
        assertEquals("0", row(screen.categoryList, 0, R.id.cat_items));
        assertEquals("Recents", row(screen.categoryList, 1, R.id.cat_name));
        // Recents already counts 1 because the first channel is played as soon as the screen
        // opens.
        assertEquals("1", row(screen.categoryList, 1, R.id.cat_items));
        assertEquals("News", row(screen.categoryList, 2, R.id.cat_name));
        assertEquals("3", row(screen.categoryList, 2, R.id.cat_items));
        assertEquals("Adults", row(screen.categoryList, 6, R.id.cat_name));
        assertEquals(Arrays.asList("World News 24", "City Local News", "Parliament Live"), channelRows());
        assertEquals("World News 24", screen.currentChannel.name);
        // The first stream's size, 640 x 360, proves the first channel is the one playing.
        assertTrue(showsResolution("640 x 360"));
    }

    @Test
    public void choosingACategoryListsItsChannels() {
        open();
        clickCategory(3);
        assertEquals(Arrays.asList("Sports One", "Tennis Channel", "Motor Racing"), channelRows());
    }

    @Test
    public void adultCategoryAsksForThePin() {
        open();
        clickCategory(6);
        Dialog lock = ShadowDialog.getLatestDialog();
        press(lock, R.id.lock_ok_button, "");
        // An empty PIN is refused with a toast before it is compared.
        assertEquals(screen.getString(R.string.field_cannot_empty), toast());
        press(lock, R.id.lock_ok_button, "1234");
        assertEquals(screen.getString(R.string.incorrect_pin), toast());
        // After a wrong PIN the looper is run briefly, so any delayed list update would have
        // happened before the check that the list is still empty.
        StartHelper.idleFor(100);
        assertEquals(0, screen.channelList.getCount());
        press(lock, R.id.lock_ok_button, "0000");
        // The right PIN dismisses the dialog and only then fills the list with the locked
        // channels.
        assertFalse(lock.isShowing());
        assertEquals(Arrays.asList("Late Night One", "Late Night Two", "Late Night Three"), channelRows());
    }

    @Test
    public void playingShowsControlsHeaderSizeAndAfterAMomentTheShortEpg() throws Exception {
        open();
        tap(1);
        // Playing hides the category and channel panel and shows the info panel, whose header
        // reads number, dot, name.
        assertEquals(View.GONE, screen.categoryChannelLayout.getVisibility());
        assertEquals(View.VISIBLE, screen.channelInfoLayout.getVisibility());
        assertEquals("2. City Local News", screen.channelNameText.getText().toString());
        assertNotNull(screen.channelLogo.getDrawable());
        assertTrue(showsResolution("720 x 576"));

        // The short EPG is not there after 600 ms but is requested within the next 300 ms, so the
        // current programme is still empty at this point.
        StartHelper.idleFor(600);
        assertEquals("", screen.currentProgramView.getText().toString());
        StartHelper.idleFor(300);
        assertTrue(StartHelper.waitFor(() -> screen.nextProgramView.getText().length() > 0));
        List<String> programmes = Arrays.asList("Local Bulletin", "Weather Watch", "Town Hall");
        String now = screen.currentProgramView.getText().toString();
        int index = programmes.indexOf(now);
        assertTrue(now, index >= 0);
        // The programme guide loops, so the next programme is the one after the current one, with
        // the last wrapping to the first.
        assertEquals(programmes.get((index + 1) % 3), screen.nextProgramView.getText().toString());
        assertEquals(2, screen.shortEpgList.getCount());
        // The channel row's EPG text is updated to the current programme with the same "  - "
        // prefix the adapter uses.
        assertEquals("  - " + now, row(screen.channelList, 1, R.id.chan_epg));

        // The progress is the elapsed share of the current programme, and floorMod by 1440 minutes
        // handles programmes that cross midnight. For 23:30 - 00:30 at 00:00, begin is 1410,
        // elapsed floorMod(-1410, 1440) = 30, length 60, so progress is 50.
        String[] times = screen.currentTimeView.getText().toString().split(" - ");
        int begin = minutes(times[0]);
        int elapsed = Math.floorMod(minutes(new SimpleDateFormat("HH:mm").format(new Date())) - begin, 1440);
        assertEquals(elapsed * 100 / Math.floorMod(minutes(times[1]) - begin, 1440), screen.progressBar.getProgress());
    }

    private static int minutes(String time) {
        // Parses "HH:mm" into minutes after midnight: "20:15" gives 20 * 60 + 15 = 1215.
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
    }

    @Test
    public void longPressAddsAndRemovesFavouritesAndRecents() {
        open();
        // Long-pressing a channel in a normal category asks to add it; confirming raises the
        // Favourites count.
        press(longPress(0), R.id.dialog_okay, null);
        assertEquals(screen.getString(R.string.added_to_favourites), toast());
        assertEquals("1", row(screen.categoryList, 0, R.id.cat_items));

        clickCategory(0);
        assertEquals(Arrays.asList("World News 24"), channelRows());
        Dialog remove = longPress(0);
        // In the Favourites category the same long press asks to remove the channel, naming it in
        // the question.
        assertTrue(((android.widget.TextView) remove.findViewById(R.id.fav_text)).getText().toString().endsWith("World News 24 from favourites?"));
        press(remove, R.id.dialog_okay, null);
        assertEquals(0, screen.channelList.getCount());
        assertEquals("0", row(screen.categoryList, 0, R.id.cat_items));

        clickCategory(1);
        assertEquals(Arrays.asList("World News 24"), channelRows());
        // In Recents a long press removes the channel from the recent list instead.
        press(longPress(0), R.id.dialog_okay, null);
        assertEquals(0, screen.channelList.getCount());
        assertEquals("0", row(screen.categoryList, 1, R.id.cat_items));
    }

    @Test
    public void recentsListsPlayedChannelsNewestFirstEachOnce() {
        open();
        // play returns to the list after each channel, so the clicks that follow reach the
        // category list.
        play(1);
        clickCategory(3);
        play(0);
        clickCategory(1);
        // Newest first: the sports channel just played, the local channel before it, and the start
        // channel last.
        assertEquals(Arrays.asList("Sports One", "City Local News", "World News 24"), channelRows());
        // Position 2 in Recents is a channel already listed, so playing it must move it rather
        // than add a second entry.
        play(2);
        clickCategory(1);
        assertEquals(3, screen.channelList.getCount());
        assertEquals(3, new java.util.HashSet<>(channelRows()).size());
    }

    @Test
    public void searchFindsChannelsOfAllCategoriesIgnoringCase() {
        open();
        clickCategory(3);
        // The search starts from the sports category but matches channels of every category, and
        // it ignores case.
        screen.liveSearchButton.performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        // Confirming with an empty field only shows a toast.
        search.findViewById(R.id.search_ok_button).performClick();
        assertEquals(screen.getString(R.string.no_text_found_to_search), toast());
        ((EditText) search.findViewById(R.id.search_et)).setText("NEWS");
        search.findViewById(R.id.search_ok_button).performClick();
        assertEquals(Arrays.asList("World News 24", "City Local News"), channelRows());
    }

    @Test
    public void nextPreviousAndDpadChangeChannelStayingAtTheEndsAndBackReturnsToTheList() {
        open();
        clickCategory(3);
        tap(0);
        // Next stops at the last channel of the category instead of wrapping.
        screen.nextButton.performClick();
        screen.nextButton.performClick();
        assertEquals("Motor Racing", screen.currentChannel.name);
        screen.nextButton.performClick();
        assertEquals("Motor Racing", screen.currentChannel.name);
        // DPAD_DOWN moves to the previous channel and DPAD_UP to the next while playing.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Tennis Channel", screen.currentChannel.name);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Motor Racing", screen.currentChannel.name);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        screen.prevButton.performClick();
        screen.prevButton.performClick();
        assertEquals("Sports One", screen.currentChannel.name);

        // The first back hides the info panel while the list stays hidden; the second brings the
        // list back.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, screen.channelInfoLayout.getVisibility());
        assertEquals(View.GONE, screen.categoryChannelLayout.getVisibility());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, screen.categoryChannelLayout.getVisibility());
        // With the list showing, DPAD_UP no longer changes the playing channel.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Sports One", screen.currentChannel.name);
    }

    @Test
    public void tilesOpenTheirScreensAndComingBackPlaysAgain() throws Exception {
        open();
        // The tiles become visible only after a delay, so the looper is run for 1.5 s first.
        StartHelper.idleFor(1500);
        assertEquals(View.VISIBLE, screen.moviesLayout.getVisibility());
        ShadowActivity shadow = shadowOf(screen);
        shadow.clearNextStartedActivities();

        // Movies and series fetch their categories before starting a screen, so the start is
        // polled for and the registry is then checked for what was loaded.
        screen.moviesLayout.performClick();
        assertTrue(StartHelper.waitFor(() -> shadow.peekNextStartedActivityForResult() != null));
        assertStarted(shadow, MoviesMobileActivity.class);
        assertEquals("Drama", ChannelRegistry.movieCategories.get(0).name);
        assertFalse(VodMovie.allMovies.isEmpty());

        screen.seriesLayout.performClick();
        assertTrue(StartHelper.waitFor(() -> shadow.peekNextStartedActivityForResult() != null));
        assertStarted(shadow, TvSeriesMobileActivity.class);
        assertEquals("Crime", ChannelRegistry.seriesCategories.get(0).name);

        screen.playlistLayout.performClick();
        assertStarted(shadow, SettingsActivity.class);
        screen.settingLayout.performClick();
        // Peeked and kept so its intent can be sent back as the result that ends the settings
        // screen.
        ShadowActivity.IntentForResult settings = shadow.peekNextStartedActivityForResult();
        assertStarted(shadow, SettingActivity.class);

        assertTrue(showsResolution("640 x 360"));
        controller.pause();
        // Pausing releases the player; the resolution text is cleared so that only a new playback
        // can set it again.
        assertNull(screen.player);
        screen.channelResolutionText.setText("");
        shadow.receiveResult(settings.intent, Activity.RESULT_OK, null);
        controller.resume();
        assertTrue(showsResolution("640 x 360"));

        // To the home screen and back: no result comes.
        controller.pause().stop();
        screen.channelResolutionText.setText("");
        controller.restart().resume();
        assertTrue(showsResolution("640 x 360"));
    }

    private static void assertStarted(ShadowActivity shadow, Class<?> screenClass) {
        // Consumes the next started intent, so the starts must be checked in the order the tiles
        // were clicked.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(screenClass.getName(), started.intent.getComponent().getClassName());
        // Every tile starts its screen for a result with the screen's one request code.
        assertEquals(ExoMobileChannelsActivity.REQUEST_CODE, started.requestCode);
    }

    @Test
    public void deadStreamShowsTheInfoPanelAndIsTriedAgainFourSecondsLater() throws Exception {
        open();
        // The third channel's stream fails to play, which schedules reloadRunnable.
        tap(2);
        assertTrue(StartHelper.waitFor(() -> screen.reloadHandler.hasCallbacks(screen.reloadRunnable)));
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, screen.channelInfoLayout.getVisibility());
        // The retry comes 4 s after the failure: at 3.9 s the panel is still hidden, and shortly
        // after 4 s it is shown again.
        StartHelper.idleFor(3900);
        assertEquals(View.GONE, screen.channelInfoLayout.getVisibility());
        StartHelper.idleFor(200);
        assertTrue(StartHelper.waitFor(() -> screen.channelInfoLayout.getVisibility() == View.VISIBLE));
        // The info panel shown by the retry hides itself again within 2 s.
        StartHelper.idleFor(2000);
        assertEquals(View.GONE, screen.channelInfoLayout.getVisibility());
    }

    @Test
    public void backTwiceOnTheListFinishes() {
        open();
        key(KeyEvent.KEYCODE_BACK);
        // The first back on the list only shows a toast; the second within the allowed time
        // finishes the screen.
        assertEquals(screen.getString(R.string.press_back_again_to_exit), toast());
        assertFalse(screen.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void firstRunWipesBothStoresOnlyOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // Entries written before the screen first opens must be cleared by its first-run wipe.
        new FavouritesDb(context).add("old favourite");
        new RecentsDb(context).add("old recent");
        open();
        assertTrue(new FavouritesDb(context).getAll().isEmpty());
        // After the wipe, Recents holds only the start channel, stored as the panel address
        // followed by the channel name.
        assertEquals(Arrays.asList(start.panel.address() + "World News 24"), new RecentsDb(context).getAll());

        new FavouritesDb(context).add("kept");
        // A second screen, opened with no intent, must not wipe again, so the entry added after
        // the first run stays.
        Robolectric.buildActivity(ExoMobileChannelsActivity.class).setup();
        assertEquals(Arrays.asList("kept"), new FavouritesDb(context).getAll());
    }
}
