/*
 * Click handler for the series tile. All fetching and navigation happen in the activity's
 * openSeries, and the catch keeps any exception from there away from the click dispatcher.
 */
package app;

import android.view.View;

import com.renritro.ibosston.ExoMobileChannelsActivity;

/**
 * Opens the series screen, fetching the series first when none are loaded. Any exception is printed and swallowed.
 */
public class SeriesClickListener implements View.OnClickListener {
    public final ExoMobileChannelsActivity activity;

    public SeriesClickListener(ExoMobileChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.openSeries();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
