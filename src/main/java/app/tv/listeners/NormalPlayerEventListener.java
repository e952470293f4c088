/*
 * Reacts to ExoPlayer events for the activity. When playback becomes ready it hides
 * videoViewLayout and shows the video width and height in channelResolutionText. On an error it
 * briefly shows channelInfoLayout and schedules retryPlaybackRunnable. The remaining callbacks are
 * empty.
 */
package app.tv.listeners;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.renritro.ibosston.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;

public class NormalPlayerEventListener implements Player.EventListener {
    public final M3uTvBoxExoNormalTvPlayerActivity activity;

    public NormalPlayerEventListener(M3uTvBoxExoNormalTvPlayerActivity activity) {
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
        // Only STATE_READY gets past this test. Any other state leaves the views untouched.
        if (playbackState == Player.STATE_READY) {
            if (this.activity.videoViewLayout != null) {
                this.activity.videoViewLayout.setVisibility(View.GONE);
            }
            if (this.activity.player != null && this.activity.channelResolutionText != null) {
                try {
                    // Builds a label such as "1920 x 1080" from the current video format, which is
                    // read twice. If getVideoFormat returns null, the exception is caught below,
                    // resolutionLabel is not assigned and the old text stays.
                    this.activity.resolutionLabel = this.activity.player.getVideoFormat().width + " x " + this.activity.player.getVideoFormat().height;
                    this.activity.channelResolutionText.setText(this.activity.resolutionLabel);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d("NormalExoTvAPlayerct", "onPlayerError: called ");
        if (this.activity.player != null && this.activity.currentChannel != null) {
            // The overlay is shown, and its 2-second hide scheduled, only while it is hidden, so
            // repeated errors in that window don't stack extra hide callbacks.
            if (this.activity.channelInfoLayout.getVisibility() == View.GONE) {
                this.activity.channelInfoLayout.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NormalPlayerEventListener.this.activity.channelInfoLayout.setVisibility(View.GONE);
                        NormalPlayerEventListener.this.activity.emptyHook();
                    }
                }, 2000L);
            }
            // Each error that finds a player and a current channel posts one more retry on the
            // activity's handler, 4 s later, even if the overlay was already visible.
            this.activity.handler.postDelayed(this.activity.retryPlaybackRunnable, 4000L);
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
