// Stand-in for ExoPlayer 2's MediaSource: the URI to read and the data source factory that carries
// the User-Agent.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * ExoPlayer's MediaSource is an interface, without these fields.
 */
public abstract class MediaSource {
    public final Uri uri;
    public final DefaultDataSourceFactory dataSourceFactory;

    protected MediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }
}
