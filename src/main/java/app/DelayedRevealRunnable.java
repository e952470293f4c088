/*
 * A Runnable that makes the four navigation tiles visible by setting the activity's layout fields
 * directly, so it must run on the main thread after those fields are bound.
 */
package app;

import android.view.View;

import com.renritro.ibosston.ExoMobileChannelsActivity;

/**
 * Shows the movies, series, playlist and setting tiles, which the mobile screen hides while it starts.
 */
public class DelayedRevealRunnable implements Runnable {
    public final ExoMobileChannelsActivity activity;

    public DelayedRevealRunnable(ExoMobileChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.moviesLayout.setVisibility(View.VISIBLE);
        activity.seriesLayout.setVisibility(View.VISIBLE);
        activity.playlistLayout.setVisibility(View.VISIBLE);
        activity.settingLayout.setVisibility(View.VISIBLE);
    }
}
