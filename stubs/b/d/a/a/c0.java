// Stand-in for ExoPlayer's Format: the label, bitrate, sample MIME type, width and height of a track.
package b.d.a.a;

public class c0 {
    public String C;
    public int g;
    public String k;
    public int p;
    public int q;
}
