// Stand-in for Picasso under its shortened name: a(Context) is with(Context), a(...) is load(...).
package b.f.a;

import android.content.Context;

public class t {
    private final Context context;

    private t(Context context) {
        this.context = context;
    }

    public static t a(Context context) {
        return new t(context);
    }

    public x a(String url) {
        return new x(new b.c.a.j(context, url));
    }

    public x a(int resId) {
        return new x(new b.c.a.j(context, resId));
    }
}
