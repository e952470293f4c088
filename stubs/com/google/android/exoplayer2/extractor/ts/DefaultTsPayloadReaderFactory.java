// Stand-in for ExoPlayer 2's DefaultTsPayloadReaderFactory: only the flags handed to
// DefaultExtractorsFactory.setTsExtractorFlags.
package com.google.android.exoplayer2.extractor.ts;

public final class DefaultTsPayloadReaderFactory {
    public static final int FLAG_ALLOW_NON_IDR_KEYFRAMES = 1;
    public static final int FLAG_DETECT_ACCESS_UNITS = 1 << 3;

    /**
     * Not constructible here; ExoPlayer's factory has public constructors.
     */
    private DefaultTsPayloadReaderFactory() {
    }
}
