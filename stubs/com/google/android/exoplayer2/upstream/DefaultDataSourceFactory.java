// Stand-in for ExoPlayer 2's DefaultDataSourceFactory: carries the HTTP data source factory
// (its User-Agent) to the media sources.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;

public class DefaultDataSourceFactory {
    public final OkHttpDataSourceFactory upstream;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
            OkHttpDataSourceFactory upstream) {
        // context and bandwidthMeter go unused, unlike in ExoPlayer.
        this.upstream = upstream;
    }
}
