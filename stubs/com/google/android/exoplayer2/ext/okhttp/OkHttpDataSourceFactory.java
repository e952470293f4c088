// Stand-in for ExoPlayer 2's OkHttpDataSourceFactory (the OkHttp extension): the User-Agent the
// player sends.
package com.google.android.exoplayer2.ext.okhttp;

import okhttp3.Call;

public class OkHttpDataSourceFactory {
    public final String userAgent;

    /**
     * callFactory is ignored here; ExoPlayer's factory sends its requests through it.
     */
    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        this.userAgent = userAgent;
    }
}
