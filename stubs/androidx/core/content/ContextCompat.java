// Stand-in for AndroidX's ContextCompat: getColor(context, id) is the context's colour for that id.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        // This always calls Context.getColor, while AndroidX's ContextCompat falls back to
        // Resources.getColor below API 23.
        return context.getColor(id);
    }
}
