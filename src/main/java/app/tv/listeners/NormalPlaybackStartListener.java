package app.tv.listeners;

import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;

import com.renritro.ibosston.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;

/**
 * Handles the SimpleExoPlayer.VideoListener callbacks. Only onRenderedFirstFrame acts: on the first frame it hides videoViewLayout and
 * builds the track lists.
 */
public class NormalPlaybackStartListener implements SimpleExoPlayer.VideoListener {
    public final M3uTvBoxExoNormalTvPlayerActivity activity;

    public NormalPlaybackStartListener(M3uTvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        // Forwards both sizes to the default onSurfaceSizeChanged.
        SimpleExoPlayer.VideoListener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void onRenderedFirstFrame() {
        Log.e("NormalExoTvAPlayerct", "play");

        if (activity.videoViewLayout != null) {
            activity.videoViewLayout.setVisibility(View.GONE);
        }

        // The layout is hidden first, then the track lists are built from trackSelector.getCurrentMappedTrackInfo().
        activity.buildTrackLists(activity.trackSelector.getCurrentMappedTrackInfo());
    }
}
