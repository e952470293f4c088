// Stand-in for ExoPlayer 2's DefaultTrackSelector: its current mapped track info is set by the
// player when it reads an HLS master playlist (null otherwise).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends MappingTrackSelector {
    /**
     * The factory is ignored; ExoPlayer builds adaptive selections with it.
     */
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
