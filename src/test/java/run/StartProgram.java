package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.ListView;

import com.renritro.ibosston.HomeActivity;
import com.renritro.ibosston.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;
import com.renritro.ibosston.R;
import com.renritro.ibosston.StartHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program: the panel stand-in, then HomeActivity under Robolectric with a playlist from
 * it, lets the looper run and prints what the opened screen shows. Chosen by system properties
 * (the pom passes them on): -Dplaylist=m3u (the only one so far), -Dtv=true for a TV.
 *
 *     mvn -B -q test -Dtest=StartProgram -Dplaylist=m3u
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        String playlist = System.getProperty("playlist", "m3u");
        boolean tv = Boolean.parseBoolean(System.getProperty("tv", "false"));
        boolean old = Boolean.parseBoolean(System.getProperty("old", "false"));
        if (!playlist.equals("m3u") || old) {
            throw new IllegalArgumentException("-Dplaylist=" + playlist + (old ? " -Dold=true" : "")
                    + ": only -Dplaylist=m3u starts so far");
        }
        if (tv) {
            RuntimeEnvironment.setQualifiers("+television");
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class))
                    .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        // A fresh process, also when this runs after other tests in the same JVM.
        M3uTvBoxExoNormalTvPlayerActivity.favouritesStore = null;
        StartHelper start = new StartHelper();
        try {
            Intent intent = start.intent().putExtra(HomeActivity.EXTRA_M3U_URL, start.panel.address() + "/playlist.m3u");
            System.out.println("panel " + start.panel.address() + ", playlist " + playlist + (tv ? " on a TV" : ""));
            HomeActivity home = start.start(intent);
            if (shadowOf(home).peekNextStartedActivity() == null) {
                System.out.println(home.statusText.getText());
                return;
            }
            M3uTvBoxExoNormalTvPlayerActivity screen = StartHelper.open(home, M3uTvBoxExoNormalTvPlayerActivity.class);
            StartHelper.waitFor(() -> screen.channelResolutionText.getText().length() > 0);
            StartHelper.idleFor(2000);
            System.out.println(screen.getClass().getSimpleName());
            System.out.println("categories:");
            print(screen.categoryList, R.id.cat_items, R.id.cat_name);
            System.out.println("channels " + screen.channelsCountText.getText() + ":");
            print(screen.channelList, R.id.chan_number, R.id.chan_name);
            System.out.println("playing: " + screen.channelFullName.getText() + "  " + screen.channelResolutionText.getText());
        } finally {
            start.close();
        }
    }

    private static void print(ListView list, int first, int second) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.printf("  %-4s %s%n", StartHelper.rowText(list, i, first), StartHelper.rowText(list, i, second));
        }
    }
}
