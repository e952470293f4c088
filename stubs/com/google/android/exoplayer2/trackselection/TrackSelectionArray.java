// Stand-in for ExoPlayer 2's TrackSelectionArray: a parameter type of the event listener only.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
