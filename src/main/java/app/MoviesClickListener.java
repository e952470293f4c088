/*
 * Click handler for the movies tile. All fetching and navigation happen in the activity's
 * openMovies, and the catch keeps any exception from there away from the click dispatcher.
 */
package app;

import android.view.View;

import com.renritro.ibosston.ExoMobileChannelsActivity;

/**
 * Opens the movies screen, fetching the movies first when none are loaded. Any exception is printed and swallowed.
 */
public class MoviesClickListener implements View.OnClickListener {
    public final ExoMobileChannelsActivity activity;

    public MoviesClickListener(ExoMobileChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.openMovies();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
