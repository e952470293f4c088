package com.renritro.ibosston.LiveTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renritro.ibosston.HomeActivity;
import com.renritro.ibosston.R;
import com.renritro.ibosston.StartHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class M3uScreenTest {
    private StartHelper start;
    private M3uTvBoxExoNormalTvPlayerActivity screen;

    @Before
    public void open() throws Exception {
        start = new StartHelper();
        HomeActivity home = start.start(start.intent().putExtra(HomeActivity.EXTRA_M3U_URL, start.panel.address() + "/playlist.m3u"));
        screen = StartHelper.open(home, M3uTvBoxExoNormalTvPlayerActivity.class);
    }

    @After
    public void close() {
        start.close();
    }

    @Test
    public void startListsGroupsAndPlaysTheFirstChannel() throws Exception {
        assertEquals("Favourites", StartHelper.rowText(screen.categoryList, 0, R.id.cat_name));
        assertEquals("News", StartHelper.rowText(screen.categoryList, 2, R.id.cat_name));
        assertEquals("3", StartHelper.rowText(screen.categoryList, 2, R.id.cat_items));
        assertTrue(StartHelper.waitFor(() -> "640 x 360".equals(screen.channelResolutionText.getText().toString())));
    }
}
