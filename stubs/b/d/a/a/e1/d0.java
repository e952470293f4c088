// Stand-in for ExoPlayer 2's TrackGroupArray: c track groups in d.
package b.d.a.a.e1;

public final class d0 {
    public final int c;
    public final c0[] d;

    public d0(c0... groups) {
        c = groups.length;
        d = groups;
    }
}
