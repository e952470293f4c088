// Stand-in for ExoPlayer 2's MappingTrackSelector; only its MappedTrackInfo (a) is used:
// a renderers, c their track groups by renderer index.
package b.d.a.a.g1;

import b.d.a.a.e1.d0;

public class f_2 {
    public static final class a {
        public int a;
        public d0[] c;
    }
}
