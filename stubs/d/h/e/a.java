// Stand-in for AndroidX's ContextCompat: a(context, id) is getColor, the context's colour for that id.
package d.h.e;

import android.content.Context;

public class a {
    public static int a(Context context, int id) {
        return context.getColor(id);
    }
}
