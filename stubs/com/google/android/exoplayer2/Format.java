// Stand-in for ExoPlayer 2's Format: language, bitrate, sample MIME type, width and height (-1 when
// unknown).
package com.google.android.exoplayer2;

/**
 * Fields are mutable here, while ExoPlayer's Format fields are final.
 */
public final class Format {
    public String language;
    public int bitrate = -1;
    public String sampleMimeType;
    public int width = -1;
    public int height = -1;
}
