/*
 * Click handler for the playlist tile. It starts SettingsActivity with the activity's shared
 * REQUEST_CODE, so the result comes back through the activity's onActivityResult under the same
 * code as the settings tile's.
 */
package app;

import android.content.Intent;
import android.view.View;

import com.renritro.ibosston.ExoMobileChannelsActivity;
import com.renritro.ibosston.SettingsActivity;

/**
 * Opens the playlist screen for a result, so that coming back plays the channel again.
 */
public class PlaylistClickListener implements View.OnClickListener {
    public final ExoMobileChannelsActivity activity;

    public PlaylistClickListener(ExoMobileChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivityForResult(new Intent(activity, SettingsActivity.class), ExoMobileChannelsActivity.REQUEST_CODE);
    }
}
