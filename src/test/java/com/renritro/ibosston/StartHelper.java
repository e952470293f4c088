package com.renritro.ibosston;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.ChannelRegistry;
import app.model.SeriesItem;
import app.model.VodMovie;

import panel.PanelServer;

/** Starts HomeActivity against the panel stand-in and opens the screen it starts. */
public class StartHelper {
    public final PanelServer panel;

    public StartHelper() throws Exception {
        panel = PanelServer.start();
    }

    public Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
    }

    /** The Intent of an Xtream start with the panel's address, its username and that password. */
    public Intent xtream(String password) {
        return intent().putExtra(HomeActivity.EXTRA_SERVER_URL, panel.address())
                .putExtra(HomeActivity.EXTRA_USERNAME, panel.username()).putExtra(HomeActivity.EXTRA_PASSWORD, password);
    }

    /** Empties the static movie and series lists that an earlier test's fetch chains filled. */
    public static void clearFetchedVod() {
        VodMovie.allMovies.clear();
        SeriesItem.allSeries.clear();
        ChannelRegistry.movieCategories.clear();
        ChannelRegistry.seriesCategories.clear();
    }

    /** Starts HomeActivity with the extras and returns it once its load has ended. */
    public HomeActivity start(Intent intent) throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null
                || home.statusText.getText().toString().startsWith(home.getString(R.string.playlist_load_failed, "").trim()));
        return home;
    }

    /** Opens the screen HomeActivity started. */
    public static <T extends Activity> T open(HomeActivity home, Class<T> screen) {
        return controller(home, screen).get();
    }

    /** Opens the screen HomeActivity started and returns its controller (for pause, resume). */
    public static <T extends Activity> ActivityController<T> controller(HomeActivity home, Class<T> screen) {
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Runs the main looper until the condition holds (worker threads post to it), at most 10 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The text of a view in a row of the list's adapter. */
    public static String rowText(ListView list, int position, int id) {
        Adapter adapter = list.getAdapter();
        return ((TextView) adapter.getView(position, null, new FrameLayout(list.getContext())).findViewById(id)).getText().toString();
    }

    public void close() {
        panel.stop();
    }
}
