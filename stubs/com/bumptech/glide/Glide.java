// Stand-in for Glide's entry point: with(context) gives a request manager.
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        // Gives a new manager per call, not bound to the activity's lifecycle.
        return new RequestManager(context);
    }
}
