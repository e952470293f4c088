package app;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import b.d.a.a.e1.d0;
import b.d.a.a.g1.k;
import b.d.a.a.k0;
import b.d.a.a.m0;
import b.d.a.a.u0;
import b.d.a.a.v;

import com.renritro.ibosston.ExoMobileChannelsActivity;

/**
 * Passes player callbacks to the mobile screen: the stream's size when it is ready, and a retry
 * after an error. The other overrides are empty.
 */
public class PlayerEventListener implements m0.b_2 {
    public final ExoMobileChannelsActivity activity;

    public PlayerEventListener(ExoMobileChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(k0 playbackParameters) {
    }

    @Override
    public void a(boolean isLoading) {
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // Ready (3): shows "width x height"; an audio-only stream has no format, which is printed
        // and skipped.
        if (playbackState == 3 && activity.player != null && activity.channelResolutionText != null) {
            try {
                activity.channelResolutionText.setText(activity.player.o.p + " x " + activity.player.o.q);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void a(int repeatMode) {
    }

    /**
     * An error shows the info panel for 2000 ms (if it was hidden) and plays the channel again
     * 4000 ms later.
     */
    @Override
    public void a(v error) {
        Log.d("ExoMobileChannelsAct", "onPlayerError: called ");
        if (activity.player != null && activity.currentChannel != null) {
            if (activity.channelInfoLayout.getVisibility() == View.GONE) {
                activity.channelInfoLayout.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.channelInfoLayout.setVisibility(View.GONE);
                    }
                }, 2000L);
            }
            activity.reloadHandler.postDelayed(activity.reloadRunnable, 4000L);
        }
    }

    @Override
    public void b(int reason) {
    }

    @Override
    public void a() {
    }

    @Override
    public void a(u0 timeline, Object manifest, int reason) {
    }

    @Override
    public void a(d0 trackGroups, k trackSelections) {
    }

    @Override
    public void b(boolean shuffleModeEnabled) {
    }
}
