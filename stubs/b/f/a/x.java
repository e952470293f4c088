// Stand-in for Picasso's RequestCreator, on the loader of b.c.a.j.
package b.f.a;

import android.widget.ImageView;

public class x {
    private final b.c.a.j request;

    x(b.c.a.j request) {
        this.request = request;
    }

    /** placeholder(int) */
    public x a(int resId) {
        request.b(resId);
        return this;
    }

    /** into(ImageView, Callback); the callback may be null. */
    public void a(ImageView view, e_2 callback) {
        if (callback == null) {
            request.into(view, null, null);
        } else {
            request.into(view, callback::a, callback::b);
        }
    }
}
