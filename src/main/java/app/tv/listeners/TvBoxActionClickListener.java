/*
 * Opens the TvBox activity's channel search dialog on any click of the attached view. An exception
 * from searchChannelsDialog is printed and swallowed, so the click never propagates it.
 */
package app.tv.listeners;

import android.view.View;

import com.renritro.ibosston.LiveTv.TvBoxExoNormalTvPlayerActivity;

public class TvBoxActionClickListener implements View.OnClickListener {
    public final TvBoxExoNormalTvPlayerActivity activity;

    public TvBoxActionClickListener(TvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.searchChannelsDialog();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
