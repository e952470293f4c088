// Stand-in for ExoPlayer 2's HlsMediaSource and its Factory: a media source for its URI; the player
// reads a master playlist from it.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import b.d.a.a.e1.i0.f_2;
import b.d.a.a.e1.l;
import b.d.a.a.i1.r;

public final class HlsMediaSource extends l {
    HlsMediaSource(Uri uri, r dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    public static final class Factory {
        private final r dataSourceFactory;

        public Factory(r dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory a(f_2 extractorFactory) {
            return this;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory);
        }
    }
}
