// THROWAWAY stand-in for OkHttp's OkHttpClient so the player stand-in compiles; replaced by the
// OkHttp helper's g.v at merge.
package g;

public class v { public v(b_2 b) {} public static class b_2 { public b_2() {} } }
