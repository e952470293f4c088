package app;

import b.d.a.a.e1.d0;

/**
 * An audio, video or subtitle track the player offers, as the track list shows it.
 */
public class TrackOption {
    public String label;
    /** The row of the track list that is selected. */
    public int selectedIndex;

    public TrackOption(int groupIndex, d0 group, int rendererIndex, String label) {
        this.label = label;
    }
}
