// Stand-in for ExoPlayer 2's Format: C language, g bitrate, k sample MIME type, p width, q height
// (-1 when unknown).
package b.d.a.a;

public final class c0 {
    public String C;
    public int g = -1;
    public String k;
    public int p = -1;
    public int q = -1;
}
