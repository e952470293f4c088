/*
 * Bridges ExoPlayer video callbacks to the mobile channels screen. Only the first rendered frame
 * does anything, because by then the track selector has mapped the stream's tracks and can report
 * them.
 */
package app;

import com.google.android.exoplayer2.SimpleExoPlayer;

import com.renritro.ibosston.ExoMobileChannelsActivity;

/**
 * The mobile screen's video listener: on the first frame it sorts the stream's tracks into the
 * screen's audio, video and subtitle lists.
 */
public class PlaybackStartListener implements SimpleExoPlayer.VideoListener {
    public final ExoMobileChannelsActivity activity;

    public PlaybackStartListener(ExoMobileChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        SimpleExoPlayer.VideoListener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    /**
     * This fires again when a new stream renders its first frame, so switching channels refreshes
     * the lists.
     */
    @Override
    public void onRenderedFirstFrame() {
        activity.updateTrackLists(activity.trackSelector.getCurrentMappedTrackInfo());
    }
}
