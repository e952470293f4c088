// Stand-in for ExoPlayer 2's VideoListener; onSurfaceSizeChanged does nothing by default. The player
// calls onRenderedFirstFrame on the first frame.
package com.google.android.exoplayer2.video;

public interface VideoListener {
    /**
     * Abstract here, unlike ExoPlayer's empty default.
     */
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    default void onSurfaceSizeChanged(int width, int height) {
    }

    void onRenderedFirstFrame();
}
