/*
 * Click handler for the setting tile. It launches SettingActivity, not the playlist tile's
 * SettingsActivity, with the same shared REQUEST_CODE, so the activity cannot tell the two results
 * apart by request code.
 */
package app;

import android.content.Intent;
import android.view.View;

import com.renritro.ibosston.ExoMobileChannelsActivity;
import com.renritro.ibosston.SettingActivity;

/**
 * Opens the settings screen for a result, so that coming back plays the channel again.
 */
public class SettingsClickListener implements View.OnClickListener {
    public final ExoMobileChannelsActivity activity;

    public SettingsClickListener(ExoMobileChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivityForResult(new Intent(activity, SettingActivity.class), ExoMobileChannelsActivity.REQUEST_CODE);
    }
}
