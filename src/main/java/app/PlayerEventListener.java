/*
 * Forwards two ExoPlayer events to the mobile channels screen and ignores the rest. When playback
 * becomes ready, it writes the video resolution into the screen's resolution text. On an error, it
 * flashes the channel info panel and schedules the activity's reload runnable on its reload
 * handler. The activity owns the player, the current channel, the views and the handler, and this
 * listener only reads them, so the null checks turn events that arrive before these are set into
 * no-ops.
 */
package app;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.renritro.ibosston.ExoMobileChannelsActivity;

/**
 * Passes player callbacks to the mobile screen: the stream's size when it is ready, and a retry
 * after an error. The other overrides are empty.
 */
public class PlayerEventListener implements Player.EventListener {
    public final ExoMobileChannelsActivity activity;

    public PlayerEventListener(ExoMobileChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Ready: shows "width x height"; an audio-only stream has no format, which is printed and
        // skipped.
        if (playbackState == Player.STATE_READY && activity.player != null && activity.channelResolutionText != null) {
            try {
                activity.channelResolutionText.setText(activity.player.getVideoFormat().width + " x " + activity.player.getVideoFormat().height);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    /**
     * An error shows the info panel for 2000 ms (if it was hidden) and plays the channel again
     * 4000 ms later.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d("ExoMobileChannelsAct", "onPlayerError: called ");
        // Without a current channel there is nothing to replay, so neither the panel nor the retry
        // is scheduled.
        if (activity.player != null && activity.currentChannel != null) {
            if (activity.channelInfoLayout.getVisibility() == View.GONE) {
                activity.channelInfoLayout.setVisibility(View.VISIBLE);
                // The hide is only scheduled when this call showed the panel, so a panel that was
                // already open stays open.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.channelInfoLayout.setVisibility(View.GONE);
                    }
                }, 2000L);
            }
            // The retry runs on the activity's own handler, so removing reloadRunnable from
            // reloadHandler cancels a pending one.
            activity.reloadHandler.postDelayed(activity.reloadRunnable, 4000L);
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }
}
