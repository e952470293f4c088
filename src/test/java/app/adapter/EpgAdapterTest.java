/*
 * Checks that an EpgAdapter row shows the programme title and a time range built from the
 * listing's start and end values.
 */
package app.adapter;

import static app.adapter.AdapterRows.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.renritro.ibosston.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

import app.model.EpgListing;

@RunWith(RobolectricTestRunner.class)
public class EpgAdapterTest {
    @Test
    public void rowShowsTitleAndStartToEndTime() {
        AdapterRows rows = new AdapterRows();
        EpgListing listing = new EpgListing();
        listing.title = "Evening News";
        listing.startTime = "2024-05-01 20:00";
        listing.endTime = "2024-05-01 21:30";
        Vector<EpgListing> epg = new Vector<>();
        epg.add(listing);
        View row = rows.row(new EpgAdapter(epg, rows.activity), 0);
        assertEquals("Evening News", text(row, R.id.program_name));
        // Only the time part after the space in each stored date-time string is kept, so "20:00"
        // and "21:30" are joined with " - ".
        assertEquals("20:00 - 21:30", text(row, R.id.program_date));
    }
}
