// Stand-in for Glide's entry point under its shortened name: a(...) and d(...) are with(...).
package b.c.a;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class c_2 {
    public static RequestManager a(Context context) {
        return Glide.with(context);
    }

    public static RequestManager d(Context context) {
        return Glide.with(context);
    }
}
