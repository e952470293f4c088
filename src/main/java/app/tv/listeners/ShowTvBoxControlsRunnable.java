/*
 * Makes searchButton and favouriteButton of the TvBox player activity visible; since it changes
 * views, it must run on the UI thread.
 */
package app.tv.listeners;

import android.view.View;

import com.renritro.ibosston.LiveTv.TvBoxExoNormalTvPlayerActivity;

public class ShowTvBoxControlsRunnable implements Runnable {
    public final TvBoxExoNormalTvPlayerActivity activity;

    public ShowTvBoxControlsRunnable(TvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.searchButton.setVisibility(View.VISIBLE);
        activity.favouriteButton.setVisibility(View.VISIBLE);
    }
}
