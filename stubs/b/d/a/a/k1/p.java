// Stand-in for ExoPlayer 2's VideoListener, with its default-method helper a(p, int, int), which
// does nothing. The player calls b() on the first frame.
package b.d.a.a.k1;

public interface p {
    void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void a(int width, int height);

    void b();

    static void a(p listener, int width, int height) {
    }
}
