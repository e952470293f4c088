// Stand-in for ExoPlayer 2's OkHttpDataSourceFactory: the User-Agent the player sends.
package b.d.a.a.z0.b;

public class b_2 {
    public final String userAgent;

    public b_2(g.v callFactory, String userAgent) {
        this.userAgent = userAgent;
    }
}
