// Stand-in for the context wrapper the screens use in attachBaseContext: returns the context
// unchanged.
package b.d.a.a.j1;

import android.content.Context;

public class f_2 {
    public static Context l(Context context) {
        return context;
    }
}
