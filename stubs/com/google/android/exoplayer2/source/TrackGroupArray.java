// Stand-in for ExoPlayer 2's TrackGroupArray: length track groups, get(index).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public final int length;
    private final TrackGroup[] trackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        length = trackGroups.length;
        this.trackGroups = trackGroups;
    }

    public TrackGroup get(int index) {
        return trackGroups[index];
    }
}
