// Stand-in for ExoPlayer 2's ExtractorMediaSource: a plain media source for its URI.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

public class ExtractorMediaSource extends MediaSource {
    public ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory,
            DefaultExtractorsFactory extractorsFactory, DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy,
            String customCacheKey, int continueLoadingCheckIntervalBytes, Object tag) {
        // Keeps only uri and dataSourceFactory; ExoPlayer's source uses every argument.
        super(uri, dataSourceFactory);
    }
}
