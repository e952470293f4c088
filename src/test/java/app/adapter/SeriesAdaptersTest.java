/*
 * Checks the three season adapters and the three episode adapters row by row. Season rows must
 * show the season number and an episode count, and episode rows the title, plot, length, a halved
 * rating and a poster. The poster falls back to the series poster the adapter was given, and when
 * that is empty too, to a placeholder. Posters come from the AdapterRows image server, which
 * stopServer closes after each test, and they are polled with waitFor because they load
 * asynchronously.
 */
package app.adapter;

import static app.adapter.AdapterRows.image;
import static app.adapter.AdapterRows.loadedWidth;
import static app.adapter.AdapterRows.text;
import static app.adapter.AdapterRows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.renritro.ibosston.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Vector;
import java.util.function.BiFunction;

import app.model.Episode;
import app.model.Season;

@RunWith(RobolectricTestRunner.class)
public class SeriesAdaptersTest {
    private final AdapterRows rows = new AdapterRows();

    @After
    public void stopServer() {
        rows.close();
    }

    @Test
    public void seasonRowsShowNumberAndEpisodeCount() {
        Season season = new Season();
        season.number = 2;
        season.episodeCount = 12;
        Vector<Season> seasons = new Vector<>(Arrays.asList(season));
        // All three adapters must use the same view ids for number and count, so one pair of
        // assertions covers them.
        for (ArrayAdapter<Season> adapter : Arrays.asList(new SeasonAdapter(seasons, rows.activity),
                new SeasonInfoAdapter(seasons, rows.activity), new TvSeasonInfoAdapter(seasons, rows.activity))) {
            View row = rows.row(adapter, 0);
            assertEquals("2", text(row, R.id.season_number));
            // The count is shown as the number followed by " Episodes".
            assertEquals("12 Episodes", text(row, R.id.season_episode_count));
        }
    }

    private static Episode episode(String title, String posterUrl, String rating) {
        Episode episode = new Episode();
        episode.title = title;
        episode.posterUrl = posterUrl;
        episode.rating = rating;
        // Building the plot from the title gives each row a different plot, so a row showing
        // another episode's plot fails the check.
        episode.plot = "Plot of " + title;
        return episode;
    }

    private static float rating(View row) {
        return ((RatingBar) row.findViewById(R.id.rating_bar)).getRating();
    }

    @Test
    public void episodeRowsHalveTheRatingAndFallBackToTheSeriesPosterThenThePlaceholder() throws Exception {
        String images = rows.serveImages();
        Vector<Episode> episodes = new Vector<>(Arrays.asList(
                episode("Pilot", images + "/6x4.png", "7.4"),
                episode("Second", images + "/missing.png", "N/A"),
                episode("Third", "", ""),
                episode("Fourth", "", "")));
        // Only the first episode has an air date and a length; the others keep whatever the model
        // defaults to.
        episodes.get(0).airDate = "2021-03-04";
        episodes.get(0).length = "45 min";
        // A null plot on the fourth episode checks that the adapter clears the field instead of
        // failing or keeping the old text.
        episodes.get(3).plot = null;
        // A factory list is used because the adapters need the fallback poster at construction,
        // and the last check builds a second adapter with an empty fallback.
        for (BiFunction<String, Vector<Episode>, ArrayAdapter<Episode>> make : Arrays.<BiFunction<String, Vector<Episode>, ArrayAdapter<Episode>>>asList(
                (fallback, list) -> new EpisodeInfoAdapter(fallback, list, rows.activity),
                (fallback, list) -> new MobileEpisodeInfoAdapter(fallback, list, rows.activity),
                (fallback, list) -> new TvEpisodeInfoAdapter(fallback, list, rows.activity))) {
            // The series poster 5x3.png is the fallback, so any row that uses it ends up with a
            // 5-pixel-wide image.
            ArrayAdapter<Episode> adapter = make.apply(images + "/5x3.png", episodes);
            String which = adapter.getClass().getSimpleName();
            View pilot = rows.row(adapter, 0);
            View second = rows.row(adapter, 1);
            View third = rows.row(adapter, 2);
            assertEquals(which, "Pilot", text(pilot, R.id.episode_title));
            assertEquals(which, "Plot of Pilot", text(pilot, R.id.episode_plot));
            // A rating of "7.4" is halved for the rating bar: 7.4 / 2 = 3.7.
            assertEquals(which, 3.7f, rating(pilot), 0.01f);
            // A rating that is not a number, here "N/A", leaves the bar at 0.
            assertEquals(which, 0f, rating(second), 0f);
            assertEquals(which, "45 min", text(pilot, R.id.length));
            // A row scrolled out is reused for an episode without air date, length and plot.
            View reused = adapter.getView(3, rows.row(adapter, 0), new FrameLayout(rows.activity));
            assertEquals(which, "", text(reused, R.id.episode_airdate) + text(reused, R.id.length) + text(reused, R.id.episode_plot));
            // The pilot keeps its own 6-pixel poster; the second episode's poster URL fails and
            // the third has none, so both fall back to the 5-pixel series poster.
            assertTrue(which, waitFor(() -> loadedWidth(image(pilot, R.id.episode_poster)) == 6
                    && loadedWidth(image(second, R.id.episode_poster)) == 5
                    && loadedWidth(image(third, R.id.episode_poster)) == 5));

            // With an empty fallback, the second episode's failed load ends in the placeholder,
            // which appears only after the failure, hence the polling.
            View noFallback = rows.row(make.apply("", episodes), 1);
            assertTrue(which, waitFor(() -> shadowOf(image(noFallback, R.id.episode_poster)).getCreatedFromResId()
                    == R.drawable.episode_placeholder));
        }
    }
}
