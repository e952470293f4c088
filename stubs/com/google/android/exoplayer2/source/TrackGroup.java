// Stand-in for ExoPlayer 2's TrackGroup: length formats, getFormat(index).
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

public final class TrackGroup {
    public final int length;
    private final Format[] formats;

    /**
     * Accepts no formats, which ExoPlayer's TrackGroup rejects.
     */
    public TrackGroup(Format... formats) {
        length = formats.length;
        this.formats = formats;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
