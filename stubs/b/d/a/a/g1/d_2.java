// Stand-in for ExoPlayer 2's DefaultTrackSelector: c is the current mapped track info, set by the
// player when it reads an HLS master playlist (null otherwise).
package b.d.a.a.g1;

public class d_2 {
    public f_2.a c;

    public d_2(b_2.d_2 trackSelectionFactory) {
    }
}
