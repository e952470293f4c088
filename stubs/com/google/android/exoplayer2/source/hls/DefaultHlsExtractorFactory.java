// Stand-in for ExoPlayer 2's DefaultHlsExtractorFactory: handed to the HLS source factory, unused.
package com.google.android.exoplayer2.source.hls;

public class DefaultHlsExtractorFactory {
}
