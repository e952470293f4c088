// Stand-in for OkHttp's OkHttpClient (v) and its Builder (v.b_2): a plain client handed to the player's
// data source factory.
package g;

public class v {
    public v(b_2 builder) {
    }

    public static class b_2 {
    }
}
