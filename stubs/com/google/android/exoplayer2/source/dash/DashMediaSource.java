// Stand-in for ExoPlayer 2's DashMediaSource and its Factory: a media source for its URI.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class DashMediaSource extends MediaSource {
    DashMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    public static final class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * Only keeps the URI; ExoPlayer's source loads the DASH manifest from it.
         */
        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(uri, dataSourceFactory);
        }
    }
}
