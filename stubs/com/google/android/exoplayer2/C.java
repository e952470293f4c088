// Stand-in for ExoPlayer 2's C: the track type and video scaling constants the code names.
package com.google.android.exoplayer2;

public final class C {
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;

    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;

    private C() {
    }
}
