/*
 * Robolectric tests of the app.adapter category adapters. Six count adapters must show the stored
 * favourite and recent counts in the first two rows and a category's channel count on its row. The
 * lock and label adapters must show the lock icon and the names. Each test sets the shared state
 * it reads in ChannelRegistry, LockRegistry and the databases.
 */
package app.adapter;

import static app.adapter.AdapterRows.text;
import static app.adapter.AdapterRows.visibility;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.renritro.ibosston.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.function.BiFunction;

import app.ChannelRegistry;
import app.LockRegistry;
import app.db.FavouritesDb;
import app.db.RecentsDb;
import app.model.Channel;
import app.model.ChannelCategory;

@RunWith(RobolectricTestRunner.class)
public class CategoryAdaptersTest {
    private final AdapterRows rows = new AdapterRows();
    /**
     * Rows 0 and 1 are the favourite and recent rows, and the count expectations depend on this
     * order.
     */
    private final Vector<String> names = new Vector<>(Arrays.asList("Favourites", "Recents", "News", "Kids"));

    @Test
    public void countRowsShowStoredFavouritesRecentsAndChannelsOfTheCategory() {
        // Three favourites added and one removed leave two, hence "2" in row 0. The single recent
        // gives "1" in row 1.
        FavouritesDb favourites = new FavouritesDb(rows.activity);
        favourites.add("s1/BBC");
        favourites.add("s1/CNN");
        favourites.add("s1/ARD");
        favourites.remove("s1/CNN");
        new RecentsDb(rows.activity).add("s1/BBC");
        ChannelCategory news = new ChannelCategory();
        news.name = "News";
        news.channels.addAll(Arrays.asList(new Channel(), new Channel(), new Channel()));
        // Only News is registered, and its three blank channels give the "3" expected on the News
        // row.
        ChannelRegistry.liveCategories = new Vector<>(Arrays.asList(news));

        // Constructor references of one shape let every count adapter run the same assertions.
        List<BiFunction<Context, Vector<String>, ArrayAdapter<String>>> adapters = Arrays.asList(
                CategoryCountAdapter::new, CategoryCountAdapter2::new, CategoryCountLogAdapter::new,
                CategoryCountTvAdapter::new, CategoryCountTvFallbackAdapter::new, ChannelCountAdapter::new);
        for (BiFunction<Context, Vector<String>, ArrayAdapter<String>> make : adapters) {
            ArrayAdapter<String> adapter = make.apply(rows.activity, names);
            // The class name serves as the assertion message, so a failure names the adapter.
            String which = adapter.getClass().getSimpleName();
            assertEquals(which, "2", text(rows.row(adapter, 0), R.id.cat_items));
            assertEquals(which, "1", text(rows.row(adapter, 1), R.id.cat_items));
            View newsRow = rows.row(adapter, 2);
            assertEquals(which, "News", text(newsRow, R.id.cat_name));
            assertEquals(which, "3", text(newsRow, R.id.cat_items));
        }
    }

    @Test
    public void lockIconShowsForLockedCategoriesAndLabelRowsShowTheName() {
        // Judging by the expected icons, 1 marks a category locked and 0 unlocked: News shows the
        // lock, Kids does not.
        LockRegistry.locks = new HashMap<>();
        LockRegistry.locks.put("News", 1);
        LockRegistry.locks.put("Kids", 0);
        for (ArrayAdapter<String> adapter : Arrays.asList(new CategoryAdapter(rows.activity, names),
                new TvCategoryAdapter(rows.activity, names))) {
            String which = adapter.getClass().getSimpleName();
            assertEquals(which, "Recents", text(rows.row(adapter, 1), R.id.cat_name));
            // Recents has no lock entry and shows no icon.
            assertEquals(which, View.GONE, visibility(rows.row(adapter, 1), R.id.movie_lock));
            assertEquals(which, View.VISIBLE, visibility(rows.row(adapter, 2), R.id.movie_lock));
            assertEquals(which, View.GONE, visibility(rows.row(adapter, 3), R.id.movie_lock));
        }
        // The label adapters are checked only for the name in row 3.
        for (ArrayAdapter<String> adapter : Arrays.asList(new CategoryLabelMobileAdapter(rows.activity, names),
                new CategoryLabelTvAdapter(rows.activity, names))) {
            assertEquals("Kids", text(rows.row(adapter, 3), R.id.label));
        }
    }
}
