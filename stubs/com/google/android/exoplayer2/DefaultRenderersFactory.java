// Stand-in for ExoPlayer 2's DefaultRenderersFactory: handed to the player factory, unused.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    /**
     * Both arguments are ignored and no renderers are built.
     */
    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
    }
}
