/*
 * Toggles whether the activity's current channel is a favourite, using the shared static
 * favouritesStore, along two paths. In the Favourites category it removes the channel and rebuilds
 * displayedChannels and ChannelRegistry.favouriteNames from the store. Otherwise it adds or
 * removes the channel by membership and then calls refreshFavourites. Both paths end with
 * notifyListAdapter, and any exception is printed rather than thrown.
 */
package app.tv.listeners;

import android.view.View;
import android.widget.Toast;

import app.ChannelRegistry;
import app.tv.core.AppConstants;
import app.model.Channel;

import com.renritro.ibosston.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;
import com.renritro.ibosston.R;

/**
 * Toggles the current channel in favouritesStore, keyed as channelPrefix plus the channel name.
 * Does nothing without a current channel.
 */
public class FavouriteToggleListener implements View.OnClickListener {
    public final M3uTvBoxExoNormalTvPlayerActivity activity;

    public FavouriteToggleListener(M3uTvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            if (activity.currentChannel != null) {
                // With the Favourites category selected a press always removes the channel, then
                // rebuilds the displayed list from the store.
                if (activity.favouritesCategorySelected) {
                    // The key removed must match the one added in the other branch, the prefix
                    // plus the name, or the remove would not find it.
                    M3uTvBoxExoNormalTvPlayerActivity.favouritesStore.remove(AppConstants.channelPrefix + activity.currentChannel.name);
                    // Both lists are cleared before the rebuild so they hold only what the store
                    // now holds; without this, removed channels would linger and kept ones would
                    // be added twice.
                    activity.displayedChannels.clear();
                    ChannelRegistry.favouriteNames.clear();
                    for (String key : M3uTvBoxExoNormalTvPlayerActivity.favouritesStore.getAll()) {
                        // A key must start with the prefix and name a channel in Channel.byName;
                        // for example, prefix + "Sports" maps to byName.get("Sports"). Entries
                        // with unknown names are skipped but stay in the store.
                        if (key.startsWith(AppConstants.channelPrefix) &&
                                Channel.byName.get(key.substring(AppConstants.channelPrefix.length())) != null) {
                            activity.displayedChannels.add(Channel.byName.get(key.substring(AppConstants.channelPrefix.length())));
                            // favouriteNames stays parallel to displayedChannels, because both are
                            // cleared together and appended in the same loop step, so entry i
                            // names channel i.
                            ChannelRegistry.favouriteNames.add(Channel.byName.get(key.substring(AppConstants.channelPrefix.length())).name);
                        }
                    }
                    // The adapter is notified once, after the whole rebuild, rather than once per
                    // key.
                    activity.channelListAdapter.notifyDataSetChanged();
                    activity.channelList.invalidate();
                    activity.categoryList.clearFocus();
                    Toast.makeText(
                            activity.getBaseContext(),
                            activity.currentChannel.name + activity.getResources().getString(R.string.removed_from_favourites),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast message;
                    // The choice rests on membership: if the store holds prefix + "News" and the
                    // current channel is "News", the press removes it and shows the removed toast;
                    // otherwise it adds the key and shows the added toast.
                    if (M3uTvBoxExoNormalTvPlayerActivity.favouritesStore.getAll().contains(AppConstants.channelPrefix + activity.currentChannel.name)) {
                        M3uTvBoxExoNormalTvPlayerActivity.favouritesStore.remove(AppConstants.channelPrefix + activity.currentChannel.name);
                        message = Toast.makeText(
                                activity.getBaseContext(),
                                activity.currentChannel.name + activity.getResources().getString(R.string.removed_from_favourites),
                                Toast.LENGTH_LONG);
                    } else {
                        M3uTvBoxExoNormalTvPlayerActivity.favouritesStore.add(AppConstants.channelPrefix + activity.currentChannel.name);
                        message = Toast.makeText(
                                activity.getBaseContext(),
                                activity.currentChannel.name + activity.getResources().getString(R.string.added_to_favourites),
                                Toast.LENGTH_LONG);
                    }
                    message.show();
                    // Called after the store change so the refresh sees the new membership.
                    activity.refreshFavourites("yes");
                }
                // Runs for both branches, after the store and lists have changed.
                activity.notifyListAdapter();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
