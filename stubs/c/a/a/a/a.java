// Stand-in for the library helper c.a.a.a.a; here ExoPlayerFactory.newSimpleInstance: a new player
// stand-in on the track selector.
package c.a.a.a;

import android.content.Context;

public class a {
    public static b.d.a.a.t0 a(Context context, b.d.a.a.u renderersFactory,
            b.d.a.a.g1.d_2 trackSelector, b.d.a.a.s loadControl) {
        return new b.d.a.a.t0(trackSelector);
    }
}
