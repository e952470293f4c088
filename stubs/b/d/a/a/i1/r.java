// Stand-in for ExoPlayer 2's DefaultDataSourceFactory: carries the HTTP data source factory
// (its User-Agent) to the media sources.
package b.d.a.a.i1;

import android.content.Context;

import b.d.a.a.z0.b.b_2;

public class r {
    public final b_2 upstream;

    public r(Context context, p bandwidthMeter, b_2 upstream) {
        this.upstream = upstream;
    }
}
