// Stand-in for ExoPlayer 2's AdaptiveTrackSelection; only its Factory (d_2) is used, unused itself.
package b.d.a.a.g1;

public class b_2 {
    public static class d_2 {
    }
}
