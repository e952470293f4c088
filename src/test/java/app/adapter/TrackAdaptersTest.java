/*
 * Checks SubtitleAdapter and TrackAdapter rows. Subtitle rows show the id and name. Track rows are
 * numbered from one and mark only the row whose position matches the selected index carried by
 * every option.
 */
package app.adapter;

import static app.adapter.AdapterRows.text;
import static app.adapter.AdapterRows.visibility;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.renritro.ibosston.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Vector;

import app.TrackOption;
import app.model.Subtitle;

@RunWith(RobolectricTestRunner.class)
public class TrackAdaptersTest {
    private final AdapterRows rows = new AdapterRows();

    @Test
    public void subtitleRowShowsIdAndName() {
        Subtitle subtitle = new Subtitle();
        subtitle.id = 3;
        subtitle.name = "English";
        Vector<Subtitle> subtitles = new Vector<>();
        subtitles.add(subtitle);
        View row = rows.row(new SubtitleAdapter(subtitles, rows.activity), 0);
        // The integer id is shown as its decimal text.
        assertEquals("3", text(row, R.id.sub_id));
        assertEquals("English", text(row, R.id.sub_name));
    }

    @Test
    public void trackRowsAreNumberedAndTheSelectedOneIsMarked() {
        ArrayList<TrackOption> tracks = new ArrayList<>();
        for (String label : new String[] {"Auto", "English", "French"}) {
            TrackOption track = new TrackOption(0, null, 1, label);
            // Every option carries the same selected index, and the adapter marks the row whose
            // position equals it, here the second row.
            track.selectedIndex = 1;
            tracks.add(track);
        }
        // The second constructor argument is null here, so drawing rows must not need it.
        TrackAdapter adapter = new TrackAdapter(rows.activity, null, tracks);
        View auto = rows.row(adapter, 0);
        View english = rows.row(adapter, 1);
        // Row numbers start at one, and the dash comes straight after the number: position 0 shows
        // "1- Auto".
        assertEquals("1- Auto", text(auto, R.id.txtTitle));
        assertEquals("2- English", text(english, R.id.txtTitle));
        // Unselected rows hide the marker with INVISIBLE rather than GONE, so row layouts keep the
        // same width.
        assertEquals(View.INVISIBLE, visibility(auto, R.id.sel_track_iv));
        assertEquals(View.VISIBLE, visibility(english, R.id.sel_track_iv));
    }
}
