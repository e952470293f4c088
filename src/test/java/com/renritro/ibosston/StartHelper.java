/*
 * Shared helpers for the screen tests: they start PanelServer, launch HomeActivity with playlist
 * extras, and open whichever activity HomeActivity started. Robolectric pauses the main looper, so
 * waitFor and idleFor move it on. waitFor also sleeps in real time so that worker threads doing
 * HTTP can post their results. Touch and key helpers send events through the activity as a device
 * would. holdStream puts an HTTP server in front of the panel that can hold one stream's answer
 * until release(), and close() stops both servers and frees any held request.
 */
package com.renritro.ibosston;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.ChannelRegistry;
import app.model.SeriesItem;
import app.model.VodMovie;

import panel.PanelServer;

/** Starts HomeActivity against the panel stand-in and opens the screen it starts. */
public class StartHelper {
    /**
     * Started in the constructor; its address, username and password shape every start Intent.
     */
    public final PanelServer panel;
    private HttpServer front;
    /**
     * held blocks the held stream's handler until release() or close() counts it down;
     * heldAnswered turns true once a held request has been answered and never goes back.
     */
    private final CountDownLatch held = new CountDownLatch(1);
    private final AtomicBoolean heldAnswered = new AtomicBoolean();

    public StartHelper() throws Exception {
        panel = PanelServer.start();
    }

    /** Starts the panel stand-in on a copy of its data that names its locked category "Adult Channels". */
    public static StartHelper withTitleCasedAdults() throws Exception {
        Path data = Files.createTempFile("panel", ".json");
        // The data is copied to a temp file, and only the quoted JSON string "Adults" is replaced,
        // so unquoted occurrences elsewhere stay as they are.
        Files.writeString(data, Files.readString(Paths.get(PanelServer.DATA_PATH)).replace("\"Adults\"", "\"Adult Channels\""));
        System.setProperty("panel.data", data.toString());
        try {
            return new StartHelper();
        } finally {
            // Cleared in finally, also when the start fails, so later helpers read the default
            // data.
            System.clearProperty("panel.data");
        }
    }

    public Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
    }

    /** The Intent of an Xtream start with the panel's address, its username and that password. */
    public Intent xtream(String password) {
        // The username always comes from the panel; only the password is chosen by the caller.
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
        // setup() runs create, start and resume. The load then runs off the main thread, so
        // waitFor polls until HomeActivity has started a screen or shows the load-failed status.
        // That status format is filled with an empty argument and trimmed to get its fixed prefix.
        // The waitFor result is not checked here; the caller sees which case happened.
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
        // Consumes the recorded Intent, so each HomeActivity start can be opened only once.
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Runs the main looper until the condition holds (worker threads post to it), at most 10 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms real sleep, about 10 s in all. The sleep lets worker
        // threads progress, and idle() runs what they posted to the main looper. The condition is
        // checked once more on return, so the caller gets true if it held after the last round.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    public static void idleFor(long millis) {
        // Moves the paused main looper's virtual clock forward and runs every task due in that
        // span; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger's tap on the list's row at that position. */
    public static void tap(Activity screen, ListView list, int position) {
        // Held for half the tap timeout, which is short enough to count as a tap rather than a
        // press.
        touch(screen, list, position, ViewConfiguration.getTapTimeout() / 2);
    }

    /** A finger held on the list's row at that position until the long press. */
    public static void longPress(Activity screen, ListView list, int position) {
        // The tap timeout plus the long-press timeout, with 100 ms to spare, so the long press
        // fires before the finger lifts.
        touch(screen, list, position, ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
    }

    /**
     * Down on the row's shown part, held that long, up, as the screen gets them; the list is first
     * scrolled (without selecting) until the row is shown. The click runs when the pressed state ends.
     */
    private static void touch(Activity screen, ListView list, int position, long heldMillis) {
        // The first idle lets pending layout run so the children match the adapter; a child's
        // index is the position minus the first visible position.
        idleFor(20);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        for (int i = 0; row == null && i < list.getCount(); i++) {
            // Scrolls half a list height toward the row each round, upward when the row lies above
            // the first visible one. The rounds are bounded by the item count, so a row that never
            // shows ends the loop and the assert below fails.
            list.scrollListBy(position < list.getFirstVisiblePosition() ? -list.getHeight() / 2 : list.getHeight() / 2);
            idleFor(20);
            row = list.getChildAt(position - list.getFirstVisiblePosition());
        }
        Rect shown = new Rect();
        // getGlobalVisibleRect gives only the part of the row on screen, so touching its centre
        // lands on the row even when the list's edge clips it.
        assertTrue("the row shows", row != null && row.getGlobalVisibleRect(shown));
        long down = SystemClock.uptimeMillis();
        // Both events share the down time, as a single gesture needs; the up's event time is taken
        // after the hold.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        idleFor(heldMillis);
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        // Without this idle, the caller would check the results before the click has run.
        idleFor(ViewConfiguration.getPressedStateDuration());
    }

    /** D-pad OK on the list's row at that position: the list takes focus and selects the row, then OK goes to the screen. */
    public static void ok(Activity screen, ListView list, int position) {
        pressOk(screen, list, position, 0);
    }

    /** OK held on the list's row at that position until the long press. */
    public static void holdOk(Activity screen, ListView list, int position) {
        pressOk(screen, list, position, ViewConfiguration.getLongPressTimeout() + 100);
    }

    private static void pressOk(Activity screen, ListView list, int position, long heldMillis) {
        // Focus makes the list own the selection and receive the key; setSelection then marks the
        // row that the OK key acts on.
        assertTrue("the list takes focus", list.requestFocus());
        list.setSelection(position);
        idleFor(20);
        long down = SystemClock.uptimeMillis();
        // DPAD_CENTER down and up share one down time; a hold of 0 gives a plain OK press.
        screen.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        idleFor(heldMillis);
        screen.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
    }

    /** The text of a view in a row of the list's adapter. */
    public static String rowText(ListView list, int position, int id) {
        Adapter adapter = list.getAdapter();
        // Binds a fresh row from the adapter, so an off-screen row can be read too.
        return ((TextView) adapter.getView(position, null, new FrameLayout(list.getContext())).findViewById(id)).getText().toString();
    }

    /**
     * Starts a server in front of the panel and returns its address: each path is redirected to the
     * panel's, and the playlist is the panel's with its links pointed here. A stream whose path ends
     * in "/" + heldId is answered only after release().
     */
    public String holdStream(String heldId) throws IOException {
        // Port 0 lets the system pick a free port, which is then read back for the address.
        front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String address = "http://127.0.0.1:" + front.getAddress().getPort();
        front.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Matches any path that ends in "/" plus the id, whatever comes before it.
            boolean isHeld = path.endsWith("/" + heldId);
            try {
                if (isHeld) {
                    // Blocks only this handler thread; the cached pool set below gives other
                    // requests their own threads.
                    held.await();
                }
                if (path.equals("/playlist.m3u")) {
                    byte[] playlist;
                    // The playlist is fetched from the panel, and every panel address in it is
                    // replaced with this server's, so stream links come back here and can be held.
                    try (InputStream in = new URL(panel.address() + path).openStream()) {
                        playlist = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(panel.address(), address)
                                .getBytes(StandardCharsets.UTF_8);
                    }
                    exchange.sendResponseHeaders(200, playlist.length);
                    exchange.getResponseBody().write(playlist);
                } else {
                    // Every other path gets a 302 to the same path on the panel, with no body
                    // (length -1).
                    exchange.getResponseHeaders().set("Location", panel.address() + path);
                    exchange.sendResponseHeaders(302, -1);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the exchange is still closed below, with no
                // response sent.
                Thread.currentThread().interrupt();
            }
            exchange.close();
            // Set after the exchange is closed. compareAndSet only turns it true, so a later
            // request that is not held cannot clear it.
            heldAnswered.compareAndSet(false, isHeld);
        });
        // Each exchange runs on its own pool thread, so a held request does not stop the playlist
        // or the redirects.
        front.setExecutor(Executors.newCachedThreadPool());
        front.start();
        return address;
    }

    /** Lets the held stream answer, then runs the main looper past the lookup it ends. */
    public void release() throws InterruptedException {
        // Counts down the latch and waits until a held request has been answered. It then sleeps
        // 200 ms of real time so work started by that answer can post to the main looper before
        // 100 ms of looper time runs.
        held.countDown();
        assertTrue("the held stream answers", waitFor(heldAnswered::get));
        Thread.sleep(200);
        idleFor(100);
    }

    public void close() {
        // Counts down first so that a handler still waiting does not hold the server; stop(0) does
        // not wait for exchanges to finish.
        held.countDown();
        if (front != null) {
            front.stop(0);
        }
        panel.stop();
    }
}
