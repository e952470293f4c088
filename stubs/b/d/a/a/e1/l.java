// Stand-in for ExoPlayer 2's MediaSource: the URI to read and the data source factory that carries
// the User-Agent.
package b.d.a.a.e1;

import android.net.Uri;

import b.d.a.a.i1.r;

public abstract class l {
    public final Uri uri;
    public final r dataSourceFactory;

    protected l(Uri uri, r dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }
}
