// Stand-in for ExoPlayer 2's TrackGroup: c formats in d.
package b.d.a.a.e1;

public final class c0 {
    public final int c;
    public final b.d.a.a.c0[] d;

    public c0(b.d.a.a.c0... formats) {
        c = formats.length;
        d = formats;
    }
}
