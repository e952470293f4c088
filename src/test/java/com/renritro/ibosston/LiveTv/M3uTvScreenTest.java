/*
 * Opens the M3U live screen on a television configuration from HomeActivity, which is given a
 * playlist URL on the helper's panel address. The single test checks three things: the category
 * list is bound to the TV adapter and shows counted rows, D-pad right from the categories and
 * D-pad left from the search button both land focus in the channel list, and OK on a channel plays
 * it full screen. The helper is created inside the test and closed after it.
 */
package com.renritro.ibosston.LiveTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.renritro.ibosston.HomeActivity;
import com.renritro.ibosston.R;
import com.renritro.ibosston.StartHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The M3U screen on a TV: its TV rows and the D-pad moves between the lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class M3uTvScreenTest {
    /**
     * Assigned only inside the test, after the UI mode is set, and closed by close() after each
     * test.
     */
    private StartHelper start;

    @After
    public void close() {
        start.close();
    }

    @Test
    public void tvRowsAndDpadMoveFocusToTheChannelList() throws Exception {
        // Clears the static favourites store, so the screen does not start with a store left
        // behind by an earlier test in the same run.
        M3uTvBoxExoNormalTvPlayerActivity.favouritesStore = null;
        // The qualifier picks the TV resources; UiModeManager's shadow keeps its own mode type.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        start = new StartHelper();
        HomeActivity home = start.start(start.intent().putExtra(HomeActivity.EXTRA_M3U_URL, start.panel.address() + "/playlist.m3u"));
        M3uTvBoxExoNormalTvPlayerActivity screen = StartHelper.open(home, M3uTvBoxExoNormalTvPlayerActivity.class);
        // Reference comparison: the list must hold the TV adapter object itself, not merely an
        // adapter of the same kind.
        assertTrue(screen.categoryList.getAdapter() == screen.categoryAdapterTv);
        // Row 2 is expected to be the News group, and its item column shows the three channels it
        // holds.
        assertEquals("News", StartHelper.rowText(screen.categoryList, 2, R.id.cat_name));
        assertEquals("3", StartHelper.rowText(screen.categoryList, 2, R.id.cat_items));
        assertEquals("City Local News", StartHelper.rowText(screen.channelList, 1, R.id.chan_name));

        // The focus request must succeed first; otherwise the right key would be judged from
        // wherever focus happened to be.
        assertTrue(screen.categoryList.requestFocus());
        M3uScreenTest.key(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(screen.channelList.hasFocus());
        // Waits 1.5 s before moving focus to the search button, so that the channel list has been
        // shown.
        StartHelper.idleFor(1500);
        assertTrue(screen.searchButton.requestFocus());
        M3uScreenTest.key(screen, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(screen.channelList.hasFocus());

        // OK on channel row 1 both makes it the current channel and switches the screen to full
        // screen.
        StartHelper.ok(screen, screen.channelList, 1);
        assertEquals("City Local News", screen.currentChannel.name);
        assertTrue(screen.fullscreenMode);
    }
}
