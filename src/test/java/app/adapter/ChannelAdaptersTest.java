/*
 * Checks that both channel list adapters show each row's name and either its logo or a
 * placeholder, and that ChannelAdapter2 also fills in the number, EPG title, progress bar and
 * favourite marker. Each test uses the AdapterRows helper, which supplies the activity and builds
 * the row view for a position. Its serveImages call starts a local image server that the @After
 * hook closes. Logos load asynchronously, so logo checks poll with waitFor until the image view
 * holds a bitmap of the expected width.
 */
package app.adapter;

import static app.adapter.AdapterRows.image;
import static app.adapter.AdapterRows.loadedWidth;
import static app.adapter.AdapterRows.text;
import static app.adapter.AdapterRows.visibility;
import static app.adapter.AdapterRows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;

import com.renritro.ibosston.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Vector;

import app.ChannelRegistry;
import app.model.Channel;

@RunWith(RobolectricTestRunner.class)
public class ChannelAdaptersTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own helper, and
     * stopServer closes it.
     */
    private final AdapterRows rows = new AdapterRows();

    @After
    public void stopServer() {
        rows.close();
    }

    /**
     * Sets only the fields the adapters read, so each row's expected text follows directly from
     * these arguments.
     */
    private static Channel channel(String name, int number, String logoUrl, String epgTitle, int progress) {
        Channel channel = new Channel();
        channel.name = name;
        channel.number = number;
        channel.logoUrl = logoUrl;
        channel.epgTitle = epgTitle;
        channel.progress = progress;
        return channel;
    }

    @Test
    public void rowsShowNameAndLogoOrPlaceholder() throws Exception {
        String images = rows.serveImages();
        Vector<Channel> channels = new Vector<>(Arrays.asList(
                channel("BBC", 101, images + "/5x3.png", "News at Nine", 40),
                channel("CNN", 102, "", "", 0)));
        // favouriteNames is static and outlives this test; only the second channel's name is
        // listed, so only its row may show the favourite icon.
        ChannelRegistry.favouriteNames = new Vector<>(Arrays.asList("CNN"));

        // Both adapters get the same channel list with their own layout, and the simple class name
        // goes into every assertion message to show which one failed.
        for (ArrayAdapter<Channel> adapter : Arrays.asList(new ChannelAdapter(rows.activity, R.layout.text_item7, channels),
                new ChannelAdapter2(rows.activity, R.layout.text_item_androidtv, channels))) {
            String which = adapter.getClass().getSimpleName();
            View withLogo = rows.row(adapter, 0);
            View without = rows.row(adapter, 1);
            assertEquals(which, "BBC", text(withLogo, R.id.chan_name));
            // An empty logo URL never reaches the loader; the row shows the placeholder drawable
            // directly.
            assertEquals(which, R.drawable.placefinal2, shadowOf(image(without, R.id.chan_logo)).getCreatedFromResId());
            // The served file is 5 pixels wide, so a width of 5 proves the remote image replaced
            // whatever was shown first.
            assertTrue(which, waitFor(() -> loadedWidth(image(withLogo, R.id.chan_logo)) == 5));
        }

        // This layout has the number, EPG, progress and favourite views that the
        // text_item_androidtv rows are not checked for.
        ChannelAdapter2 adapter = new ChannelAdapter2(rows.activity, R.layout.text_item7, channels);
        View bbc = rows.row(adapter, 0);
        View cnn = rows.row(adapter, 1);
        assertEquals("101", text(bbc, R.id.chan_number));
        assertEquals("  - News at Nine", text(bbc, R.id.chan_epg));
        // An empty EPG title is shown as a fixed fallback text with the same two-space dash
        // prefix.
        assertEquals("  - No Epg", text(cnn, R.id.chan_epg));
        assertEquals(40, ((SeekBar) bbc.findViewById(R.id.ch_progressBar)).getProgress());
        assertEquals(View.GONE, visibility(bbc, R.id.fav_icon));
        assertEquals(View.VISIBLE, visibility(cnn, R.id.fav_icon));
    }
}
