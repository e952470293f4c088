// Stand-in for ExoPlayer 2's AdaptiveTrackSelection; only its Factory is used, unused itself.
package com.google.android.exoplayer2.trackselection;

public class AdaptiveTrackSelection {
    public static class Factory {
    }
}
