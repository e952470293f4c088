// Stand-in for the library helper c.a.a.a.a, which merges two factories: a(...) is ExoPlayer's
// ExoPlayerFactory.newSimpleInstance (a new player stand-in on the track selector) and d(...) is
// Volley's newRequestQueue (a new request queue stand-in).
package c.a.a.a;

import android.content.Context;

public class a {
    public static b.d.a.a.t0 a(Context context, b.d.a.a.u renderersFactory,
            b.d.a.a.g1.d_2 trackSelector, b.d.a.a.s loadControl) {
        return new b.d.a.a.t0(trackSelector);
    }

    public static b.b.b.p d(Context context) {
        return new b.b.b.p(context);
    }
}
