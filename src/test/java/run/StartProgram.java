/*
 * Runs the app once from the build and prints what it shows instead of asserting anything. It
 * starts PanelServer and sends HomeActivity a playlist Intent chosen by system properties. It then
 * waits for the started screen to show a playing channel and its programme. Finally it prints that
 * screen's class, the rows of every non-empty ListView and the filled info texts. When
 * HomeActivity starts no screen, its status text is printed instead, and the panel is stopped in
 * finally whatever happens.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renritro.ibosston.HomeActivity;
import com.renritro.ibosston.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;
import com.renritro.ibosston.R;
import com.renritro.ibosston.StartHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program: the panel stand-in, then HomeActivity under Robolectric with a playlist from
 * it, lets the looper run and prints what the opened screen shows. Chosen by system properties
 * (the pom passes them on): -Dplaylist=xtream (the default) or m3u, -Dtv=true for a TV,
 * -Dold=true for the old live screen.
 *
 *     mvn -B -q test -Dtest=StartProgram -Dplaylist=m3u
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    /** The texts the live screens show about the playing channel and its programmes. */
    private static final int[] TEXTS = {R.id.channel_full_name, R.id.channel_resolution, R.id.channels_category,
            R.id.channels_count, R.id.channel_full_program, R.id.current_program_date_time,
            R.id.channel_next_full_program, R.id.next_program_date_time, R.id.viewing_channel_desc};

    @Test
    public void start() throws Exception {
        // When the properties are unset, the run uses an Xtream playlist on a phone with the new
        // live screen.
        String playlist = System.getProperty("playlist", "xtream");
        boolean tv = Boolean.parseBoolean(System.getProperty("tv", "false"));
        boolean old = Boolean.parseBoolean(System.getProperty("old", "false"));
        if (tv) {
            // Both the resource qualifiers and UiModeManager are set to television, so layouts and
            // any code that checks the UI mode see a TV.
            RuntimeEnvironment.setQualifiers("+television");
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class))
                    .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        // A fresh process, also when this runs after other tests in the same JVM.
        M3uTvBoxExoNormalTvPlayerActivity.favouritesStore = null;
        StartHelper start = new StartHelper();
        try {
            Intent intent = start.intent();
            if (playlist.equals("m3u")) {
                // An M3U start needs only the playlist URL, so the old-screen flag applies only to
                // Xtream starts.
                intent.putExtra(HomeActivity.EXTRA_M3U_URL, start.panel.address() + "/playlist.m3u");
            } else {
                // Uses the panel's own password, so the load succeeds.
                intent = start.xtream(start.panel.password()).putExtra(HomeActivity.EXTRA_OLD_SCREEN, old);
            }
            System.out.println("panel " + start.panel.address() + ", playlist " + playlist
                    + (tv ? " on a TV" : "") + (old ? ", old live screen" : ""));
            HomeActivity home = start.start(intent);
            Intent next = shadowOf(home).peekNextStartedActivity();
            // No started screen means the load failed, and the status text tells why.
            if (next == null) {
                System.out.println(home.statusText.getText());
                return;
            }
            // The started class is loaded by name, so whichever screen HomeActivity chose is the
            // one opened.
            Activity screen = StartHelper.open(home, Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class));
            TextView resolution = screen.findViewById(R.id.channel_resolution);
            // A resolution text means the player has a video format; a timeout is ignored, and
            // whatever is shown gets printed.
            StartHelper.waitFor(() -> resolution.getText().length() > 0);
            // The short EPG of an Xtream channel is asked for 0.7 s after it starts.
            StartHelper.idleFor(1000);
            TextView program = screen.findViewById(R.id.channel_full_program);
            // The programme wait applies only to Xtream; an M3U start goes straight on.
            StartHelper.waitFor(() -> playlist.equals("m3u") || program.getText().length() > 0);
            System.out.println(screen.getClass().getSimpleName());
            for (ListView list : lists(screen.getWindow().getDecorView(), new ArrayList<>())) {
                // Each row is bound fresh from the adapter and flattened to its texts, including
                // rows that are off screen.
                if (list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                    System.out.println(screen.getResources().getResourceEntryName(list.getId()) + ":");
                    for (int i = 0; i < list.getAdapter().getCount(); i++) {
                        System.out.println("  " + texts(list.getAdapter().getView(i, null, new FrameLayout(screen))));
                    }
                }
            }
            for (int id : TEXTS) {
                TextView text = screen.findViewById(id);
                // Views the screen lacks, or shows empty, are left out.
                if (text != null && text.getText().length() > 0) {
                    System.out.println(screen.getResources().getResourceEntryName(id) + ": " + text.getText());
                }
            }
        } finally {
            start.close();
        }
    }

    private static List<ListView> lists(View view, List<ListView> found) {
        // Searches depth-first over the view tree; a ListView's own children are not searched,
        // since its rows are read from the adapter.
        if (view instanceof ListView) {
            found.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The non-empty texts of a row, in layout order. */
    private static String texts(View view) {
        // A TextView gives its trimmed text; a group joins its children's non-empty texts with two
        // spaces, depth-first; any other view gives empty text.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().trim();
        }
        StringBuilder row = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    row.append(row.length() > 0 ? "  " : "").append(text);
                }
            }
        }
        return row.toString();
    }
}
