// Stand-in for ExoPlayer 2's DefaultExtractorsFactory: no extractors here, the flags are ignored.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
    /**
     * The flags are dropped; ExoPlayer hands them to the TsExtractor it creates.
     */
    public DefaultExtractorsFactory setTsExtractorFlags(int flags) {
        return this;
    }
}
