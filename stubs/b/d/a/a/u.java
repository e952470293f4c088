// Stand-in for ExoPlayer 2's DefaultRenderersFactory: handed to the player factory, unused.
package b.d.a.a;

import android.content.Context;

public class u {
    public u(Context context, int extensionRendererMode) {
    }
}
