// Stand-in for Glide's CustomTarget: the callback a load delivers to instead of an ImageView.
// No fields or nested types: app code extends it and writes names like b.c.a... and d.h.e.a inside.
package b.c.a.s.j;

import android.graphics.drawable.Drawable;

public abstract class c_2 {
    /** The image is ready (onResourceReady); the resource is a Drawable, the transition null. */
    public abstract void a(Object resource, b.c.a.s.k.b_2 transition);

    /** The target is cleared (onLoadCleared). */
    public abstract void a(Drawable placeholder);

    /** The load failed (onLoadFailed). */
    public abstract void b(Drawable errorDrawable);

    /** The load starts (onLoadStarted). */
    public abstract void c(Drawable placeholder);
}
