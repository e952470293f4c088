/*
 * Toggles the current channel's favourite entry in channelDb under channelKey, which is fixed at
 * construction. In favourite mode it removes the channel and reloads favourites. Otherwise it
 * checks membership with getChannelNames, inserts or removes, and then calls refreshFavourites.
 * Both paths end with refreshCategories.
 */
package app.tv.listeners;

import android.view.View;
import android.widget.Toast;

import com.renritro.ibosston.LiveTv.TvBoxExoNormalTvPlayerActivity;
import com.renritro.ibosston.R;

public class TvBoxFavouriteToggleListener implements View.OnClickListener {
    /**
     * Passed to every channelDb call, so all reads and writes from one listener use the same key.
     */
    public final String channelKey;
    public final TvBoxExoNormalTvPlayerActivity activity;

    public TvBoxFavouriteToggleListener(TvBoxExoNormalTvPlayerActivity activity, String channelKey) {
        this.activity = activity;
        this.channelKey = channelKey;
    }

    @Override
    public void onClick(View view) {
        try {
            if (activity.currentChannel != null) {
                // In favourite mode a press always removes the channel, without a membership check,
                // then reloads favourites.
                if (activity.isFavouriteMode) {
                    activity.channelDb.removeFavourite(activity.currentChannel, channelKey);
                    // Reloading after the removal makes the list stop showing the channel.
                    activity.loadFavourites();
                    Toast.makeText(
                            activity.getBaseContext(),
                            activity.currentChannel.name + activity.getResources().getString(R.string.removed_from_favourites),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast message;
                    // Membership is decided by name: if getChannelNames(channelKey) already lists
                    // "News" and the current channel is "News", the press removes it; otherwise it
                    // inserts it.
                    if (activity.channelDb.getChannelNames(channelKey).contains(activity.currentChannel.name)) {
                        activity.channelDb.removeFavourite(activity.currentChannel, channelKey);
                        message = Toast.makeText(
                                activity.getBaseContext(),
                                activity.currentChannel.name + activity.getResources().getString(R.string.removed_from_favourites),
                                Toast.LENGTH_LONG);
                    } else {
                        activity.channelDb.insertChannel(activity.currentChannel, channelKey);
                        message = Toast.makeText(
                                activity.getBaseContext(),
                                activity.currentChannel.name + activity.getResources().getString(R.string.added_to_favourites),
                                Toast.LENGTH_LONG);
                    }
                    message.show();
                    activity.refreshFavourites("yes");
                }
                // Runs after the database change in either branch.
                activity.refreshCategories();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
