/*
 * Selects the stored position in the TvBox activity's channelList and then gives the list focus,
 * so focus lands on that row. The position is fixed when the runnable is created.
 */
package app.tv.listeners;

import com.renritro.ibosston.LiveTv.TvBoxExoNormalTvPlayerActivity;

public class TvBoxSelectPositionRunnable implements Runnable {
    public final int position;
    public final TvBoxExoNormalTvPlayerActivity activity;

    public TvBoxSelectPositionRunnable(TvBoxExoNormalTvPlayerActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        activity.channelList.setSelectedPosition(this.position);
        activity.channelList.requestFocus();
    }
}
