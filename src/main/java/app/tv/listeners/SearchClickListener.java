/*
 * On each click, calls showSearchDialog on the player activity passed to the constructor. The
 * clicked view itself is ignored.
 */
package app.tv.listeners;

import android.view.View;

import com.renritro.ibosston.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;

/**
 * Opens the search dialog. Any exception is printed and swallowed, so a failed open never ends the
 * click handling.
 */
public class SearchClickListener implements View.OnClickListener {
    /**
     * Final, so a listener always opens search on the activity it was built with.
     */
    public final M3uTvBoxExoNormalTvPlayerActivity activity;

    public SearchClickListener(M3uTvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.showSearchDialog();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
