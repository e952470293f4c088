// Stand-in for ExoPlayer's TrackGroupArray: its length and its track groups.
package b.d.a.a.e1;

public class d0 {
    public int c;
    public c0[] d;
}
