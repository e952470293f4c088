/*
 * Drives the M3U TV player screen. open starts HomeActivity with a playlist URL served by
 * StartHelper's panel, builds the player screen from it and waits until the first channel plays.
 * The tests check the groups, PIN lock, fullscreen zapping, favourites, recents, search,
 * navigation, retries, track lists and the first-run wipe. Keys go through dispatchKeyEvent as
 * down and up pairs, and anything that depends on network loads or delayed callbacks is waited for
 * with StartHelper.waitFor or idleFor. The @After hook closes the helper's servers.
 */
package com.renritro.ibosston.LiveTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import app.TrackOption;
import app.db.FavouritesDb;
import app.db.RecentsDb;
import app.model.Channel;

import com.renritro.ibosston.HomeActivity;
import com.renritro.ibosston.M3uVod.M3uMoviesActivity;
import com.renritro.ibosston.M3uVod.M3uTvSeriesActivity;
import com.renritro.ibosston.R;
import com.renritro.ibosston.SettingActivity;
import com.renritro.ibosston.SettingsActivity;
import com.renritro.ibosston.StartHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class M3uScreenTest {
    private StartHelper start;
    private ActivityController<M3uTvBoxExoNormalTvPlayerActivity> controller;
    private M3uTvBoxExoNormalTvPlayerActivity screen;

    @Before
    public void open() throws Exception {
        // A fresh process: the screen keeps its favourites store in a static field.
        M3uTvBoxExoNormalTvPlayerActivity.favouritesStore = null;
        start = new StartHelper();
        controller = StartHelper.controller(home(start.panel.address() + "/playlist.m3u"), M3uTvBoxExoNormalTvPlayerActivity.class);
        screen = controller.get();
        // Waiting for the resolution text means the first channel is already playing when every
        // test begins.
        assertTrue(StartHelper.waitFor(() -> screen.channelResolutionText.getText().length() > 0));
    }

    @After
    public void close() {
        start.close();
    }

    private HomeActivity home(String url) throws InterruptedException {
        // The playlist URL travels as an extra to HomeActivity, which loads it before starting the
        // player screen.
        return start.start(start.intent().putExtra(HomeActivity.EXTRA_M3U_URL, url));
    }

    /** The channel names the list shows. */
    private List<String> shown() {
        // Reads the adapter's items rather than rendered rows, so rows outside the visible area
        // count too.
        List<String> names = new ArrayList<>();
        Adapter adapter = screen.channelList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Channel) adapter.getItem(i)).name);
        }
        return names;
    }

    static void key(Activity screen, int keyCode) {
        // Sends both down and up through dispatchKeyEvent, so handlers on either action are
        // reached as on a device.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private void category(int row) {
        StartHelper.tap(screen, screen.categoryList, row);
    }

    private void channel(int row) {
        StartHelper.tap(screen, screen.channelList, row);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void startListsGroupsAndPlaysTheFirstChannel() throws Exception {
        // Favourites and Recents come first, then the playlist's groups in file order.
        String[] rows = {"Favourites", "Recents", "News", "Sports", "Movies HD", "Kids", "Adults"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], StartHelper.rowText(screen.categoryList, i, R.id.cat_name));
        }
        assertEquals("0", StartHelper.rowText(screen.categoryList, 0, R.id.cat_items));
        assertEquals("1", StartHelper.rowText(screen.categoryList, 1, R.id.cat_items));
        assertEquals("3", StartHelper.rowText(screen.categoryList, 3, R.id.cat_items));
        assertEquals("World News 24", screen.currentChannel.name);
        assertEquals("640 x 360", screen.channelResolutionText.getText().toString());

        // A playlist URL that fails leaves HomeActivity showing an error and starting no screen.
        HomeActivity failed = home(start.panel.address() + "/missing.m3u");
        assertTrue(failed.statusText.getText().toString().startsWith("Could not load the playlist"));
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void categoryListsItsChannelsWithTheCounter() {
        category(3);
        assertEquals(List.of("Sports One", "Tennis Channel", "Motor Racing"), shown());
        // The counter shows the selected position counted from one over the category's size.
        assertEquals("(1 / 3)", screen.channelsCountText.getText().toString());
    }

    @Test
    public void adultCategoryAsksForThePin() {
        category(6);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pin = dialog.findViewById(R.id.lock_et);
        click(dialog, R.id.lock_ok_button);
        // An empty PIN and a wrong PIN each give their own toast, and the locked list stays empty.
        assertEquals("The PIN cannot be empty", toast());
        pin.setText("1234");
        click(dialog, R.id.lock_ok_button);
        assertEquals("Incorrect PIN", toast());
        assertEquals(List.of(), shown());
        pin.setText("0000");
        click(dialog, R.id.lock_ok_button);
        assertEquals(List.of("Late Night One", "Late Night Two", "Late Night Three"), shown());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void channelPlaysFullScreenAndKeysZapAndBack() throws Exception {
        channel(1);
        // Tapping a channel switches to fullscreen and shows the info panel with number, dot,
        // name.
        assertTrue(screen.fullscreenMode);
        assertEquals(View.VISIBLE, screen.channelInfoLayout.getVisibility());
        assertEquals("2. City Local News", screen.channelFullName.getText().toString());
        // The logo loads asynchronously; a 16-pixel-wide bitmap shows the served logo has replaced
        // any placeholder.
        assertTrue(StartHelper.waitFor(() -> screen.channelFullLogo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) screen.channelFullLogo.getDrawable()).getBitmap().getWidth() == 16));
        // From channel 2, two presses of DPAD_UP reach channel 3 and stop there, as the category
        // has three channels.
        key(screen, KeyEvent.KEYCODE_DPAD_UP);
        key(screen, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("3. Parliament Live", screen.channelFullName.getText().toString());
        // Three presses of DPAD_DOWN from channel 3 stop at channel 1 instead of wrapping.
        for (int i = 0; i < 3; i++) {
            key(screen, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals("1. World News 24", screen.channelFullName.getText().toString());
        key(screen, KeyEvent.KEYCODE_DPAD_UP);
        // The first back only hides the info panel and stays fullscreen; the second leaves
        // fullscreen and shows the list.
        key(screen, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, screen.channelInfoLayout.getVisibility());
        assertTrue(screen.fullscreenMode);
        key(screen, KeyEvent.KEYCODE_BACK);
        assertFalse(screen.fullscreenMode);
        assertEquals(View.VISIBLE, screen.catChanLayout.getVisibility());
        // The list selection follows the channel now playing, which is channel 2 at position 1.
        assertEquals(1, screen.channelList.getSelectedItemPosition());
    }

    @Test
    public void favouriteButtonTogglesAndFavouritesRowRemoves() {
        // The button toggles the playing channel, and the toast names it and says which way it
        // went.
        screen.favouriteButton.performClick();
        assertEquals("World News 24 added to favourites", toast());
        screen.favouriteButton.performClick();
        assertEquals("World News 24 removed from favourites", toast());
        // The third click adds the channel again so the Favourites category has something to show.
        screen.favouriteButton.performClick();
        category(0);
        assertEquals(List.of("World News 24"), shown());
        assertEquals("1", StartHelper.rowText(screen.categoryList, 0, R.id.cat_items));
        // In Favourites, removing the playing channel also empties the shown list.
        screen.favouriteButton.performClick();
        assertEquals("World News 24 removed from favourites", toast());
        assertEquals(List.of(), shown());
    }

    @Test
    public void recentsListPlayedChannelsNewestFirst() {
        channel(1);
        key(screen, KeyEvent.KEYCODE_BACK);
        key(screen, KeyEvent.KEYCODE_BACK);
        channel(2);
        // A click on the video area returns from fullscreen to the list, so the next tap reaches
        // the channel list.
        screen.videoSurface.performClick();
        channel(0);
        screen.videoSurface.performClick();
        category(1);
        // Newest first: the last channel played heads the list and the start channel ends it.
        assertEquals(List.of("Parliament Live", "City Local News", "World News 24"), shown());
    }

    @Test
    public void searchFiltersTheCategoryIgnoringCase() {
        screen.searchButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with an empty field only shows a toast.
        click(dialog, R.id.search_ok_button);
        assertEquals("Type something to search for", toast());
        ((EditText) dialog.findViewById(R.id.search_et)).setText("NEWS");
        click(dialog, R.id.search_ok_button);
        // Matching ignores case, so "NEWS" finds the two channels with "News" in the name.
        assertEquals(List.of("World News 24", "City Local News"), shown());
    }

    @Test
    public void navigationOpensScreensAndReturnPlaysAgain() throws Exception {
        View[] buttons = {screen.moviesLayout, screen.seriesLayout, screen.playlistLayout, screen.settingsLayout};
        Class<?>[] screens = {M3uMoviesActivity.class, M3uTvSeriesActivity.class, SettingsActivity.class, SettingActivity.class};
        String[] titles = {"Movies", "Series", "Playlist", "Settings"};
        // Each tile must start its screen for a result, and the opened screen must show its own
        // title.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Activity opened = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            assertEquals(titles[i], ((TextView) opened.findViewById(R.id.screen_title)).getText().toString());
        }
        controller.pause();
        // Pausing releases the player; the text is cleared so that only a new playback can fill it
        // in again.
        assertNull(screen.player);
        screen.channelResolutionText.setText("");
        // Even a cancelled result from settings makes the screen play the channel again.
        shadowOf(screen).receiveResult(new Intent(screen, SettingActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(StartHelper.waitFor(() -> "640 x 360".equals(screen.channelResolutionText.getText().toString())));
    }

    @Test
    public void deadStreamShowsInfoAndIsRetried() throws Exception {
        channel(2);
        // The third channel's stream fails, which schedules retryPlaybackRunnable on the screen's
        // handler.
        assertTrue(StartHelper.waitFor(() -> screen.handler.hasCallbacks(screen.retryPlaybackRunnable)));
        key(screen, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, screen.channelInfoLayout.getVisibility());
        // The retry comes 4 s after the failure: at 3.9 s the panel is still hidden, and shortly
        // after 4 s it is shown.
        StartHelper.idleFor(3900);
        assertEquals(View.GONE, screen.channelInfoLayout.getVisibility());
        StartHelper.idleFor(200);
        assertTrue(StartHelper.waitFor(() -> screen.channelInfoLayout.getVisibility() == View.VISIBLE));
        // The info panel shown by the retry hides itself again within 2 s.
        StartHelper.idleFor(2000);
        assertEquals(View.GONE, screen.channelInfoLayout.getVisibility());
    }

    @Test
    public void redirectIsFollowedAndFirstFrameBuildsTrackLists() {
        Channel first = screen.currentChannel;
        // resolveRedirect follows the stream URL to the HLS master playlist it finally points to.
        assertEquals(start.panel.address() + "/hls/demo/demo123/101/master.m3u8", screen.resolveRedirect(first.url));
        // The track lists are built once the first frame is ready; video options are labelled by
        // bitrate, audio and subtitle options by their language tags.
        assertEquals(List.of("800000", "2500000", "5000000"), labels(screen.videoTracks));
        assertEquals(List.of("en", "fr"), labels(screen.audioTracks));
        assertEquals(List.of("dddddd", "en", "de"), labels(screen.subtitleTracks));
    }

    @Test
    public void aLookupThatEndsLateDoesNotReplaceTheChosenChannel() throws Exception {
        // The first channel's lookup, made at the start, ends only after the second is chosen.
        String front = start.holdStream("101");
        M3uTvBoxExoNormalTvPlayerActivity zapped = StartHelper.open(home(front + "/playlist.m3u"), M3uTvBoxExoNormalTvPlayerActivity.class);
        StartHelper.tap(zapped, zapped.channelList, 1);
        // The second channel is tapped and plays while the first channel's lookup is still held.
        assertTrue(StartHelper.waitFor(() -> "720 x 576".equals(zapped.channelResolutionText.getText().toString())));
        start.release();
        assertTrue(StartHelper.waitFor(() -> zapped.player.getVideoFormat() != null));
        // The held lookup finishes afterwards, but the resolution must stay that of the chosen
        // channel.
        assertEquals("720 x 576", zapped.channelResolutionText.getText().toString());
    }

    private static List<String> labels(List<TrackOption> tracks) {
        List<String> labels = new ArrayList<>();
        for (TrackOption track : tracks) {
            labels.add(track.label);
        }
        return labels;
    }

    @Test
    public void backTwiceFinishes() {
        key(screen, KeyEvent.KEYCODE_BACK);
        assertEquals("Press back again to exit", toast());
        assertFalse(screen.isFinishing());
        // The second press also posts killProcess and System.exit: the looper must not run past it.
        key(screen, KeyEvent.KEYCODE_BACK);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wipeEmptiesBothStoresOnTheFirstRunOnly() {
        FavouritesDb favourites = new FavouritesDb(screen);
        RecentsDb recents = new RecentsDb(screen);
        // Without its flag the next start is a first run.
        screen.getSharedPreferences(M3uTvBoxExoNormalTvPlayerActivity.prefsName, 0).edit().clear().commit();
        favourites.add("old");
        recents.add("old");
        Robolectric.buildActivity(M3uTvBoxExoNormalTvPlayerActivity.class).setup();
        assertEquals(List.of(), favourites.getAll());
        // Recents then holds only the start channel, stored as the playlist URL followed by the
        // channel name.
        assertEquals(List.of(start.panel.address() + "/playlist.m3uWorld News 24"), recents.getAll());
        favourites.add("kept");
        // The flag was set again by the previous start, so this start keeps the entry added after
        // the wipe.
        Robolectric.buildActivity(M3uTvBoxExoNormalTvPlayerActivity.class).setup();
        assertEquals(List.of("kept"), favourites.getAll());
    }
}
