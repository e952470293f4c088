/*
 * Checks both server list adapters. Each row must show the server name, an expiry date read from
 * shared preferences keyed by the server URL, and online or offline markers that depend on which
 * URL is stored as the active playlist. The preferences are written before the adapters are built,
 * so the rows read them when the views are made, and the TV adapter is also checked for a URL
 * field.
 */
package app.adapter;

import static app.adapter.AdapterRows.text;
import static app.adapter.AdapterRows.visibility;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.renritro.ibosston.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Vector;

import app.model.Server;

@RunWith(RobolectricTestRunner.class)
public class ServerAdaptersTest {
    private static Server server(String name, String url) {
        Server server = new Server();
        server.name = name;
        server.url = url;
        return server;
    }

    @Test
    public void rowsShowStoredExpiryAndMarkTheActiveServer() {
        AdapterRows rows = new AdapterRows();
        // Expiry dates are stored under the playlist URL itself in the "M3UPreferences" file; only
        // the first server gets one.
        rows.activity.getSharedPreferences("M3UPreferences", Context.MODE_PRIVATE).edit()
                .putString("http://one.example/list.m3u", "2030-01-31").commit();
        // The active playlist is stored by URL, so the second server must be the one marked
        // online.
        rows.activity.getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE).edit()
                .putString("Server_Activated_Playlist_Pref_Name", "http://two.example/list.m3u").commit();
        Vector<Server> servers = new Vector<>(Arrays.asList(server("One", "http://one.example/list.m3u"),
                server("Two", "http://two.example/list.m3u")));
        for (BaseAdapter adapter : Arrays.asList(new ServerMobileAdapter(rows.activity, servers),
                new ServerTvAdapter(rows.activity, servers))) {
            View one = rows.row(adapter, 0);
            View two = rows.row(adapter, 1);
            assertEquals("One", text(one, R.id.server_text));
            assertEquals("Expiry Date: 2030-01-31", text(one, R.id.server_expiry));
            // A server with no stored expiry shows an empty field, not the "Expiry Date: " prefix
            // alone.
            assertEquals("", text(two, R.id.server_expiry));
            // The two status views are exclusive: the inactive server shows only the offline
            // marker, the active one only the online marker.
            assertEquals(View.GONE, visibility(one, R.id.server_online_status));
            assertEquals(View.VISIBLE, visibility(one, R.id.server_offline_status));
            assertEquals(View.VISIBLE, visibility(two, R.id.server_online_status));
            assertEquals(View.GONE, visibility(two, R.id.server_offline_status));
        }
        // Only the TV adapter's row is checked for the URL view.
        View tvRow = rows.row(new ServerTvAdapter(rows.activity, servers), 1);
        assertEquals("http://two.example/list.m3u", text(tvRow, R.id.server_url));
    }
}
