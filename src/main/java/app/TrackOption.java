/*
 * Holds a track list entry's display label and which row of that list is selected, both as public
 * fields that callers may change.
 */
package app;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * An audio, video or subtitle track the player offers, as the track list shows it.
 */
public class TrackOption {
    public String label;
    /** The row of the track list that is selected. */
    public int selectedIndex;

    public TrackOption(int groupIndex, TrackGroupArray trackGroups, int rendererIndex, String label) {
        this.label = label;
    }
}
