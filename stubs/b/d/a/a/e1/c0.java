// Stand-in for ExoPlayer's TrackGroup: its length and its formats.
package b.d.a.a.e1;

public class c0 {
    public int c;
    public b.d.a.a.c0[] d;
}
