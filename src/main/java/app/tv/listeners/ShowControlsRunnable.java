/*
 * Makes searchButton and favouriteButton of the M3u player activity visible; since it changes
 * views, it must run on the UI thread.
 */
package app.tv.listeners;

import android.view.View;

import com.renritro.ibosston.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;

public class ShowControlsRunnable implements Runnable {
    public final M3uTvBoxExoNormalTvPlayerActivity activity;

    public ShowControlsRunnable(M3uTvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.searchButton.setVisibility(View.VISIBLE);
        activity.favouriteButton.setVisibility(View.VISIBLE);
    }
}
