// Stand-in for Picasso: with(Context), then load(...) for a URL or a drawable id.
package com.squareup.picasso;

import android.content.Context;

import com.bumptech.glide.RequestBuilder;

public class Picasso {
    private final Context context;

    private Picasso(Context context) {
        this.context = context;
    }

    public static Picasso with(Context context) {
        // A new instance per call; Picasso's with returns a shared singleton.
        return new Picasso(context);
    }

    public RequestCreator load(String path) {
        return new RequestCreator(new RequestBuilder<>(context, path));
    }

    public RequestCreator load(int resourceId) {
        return new RequestCreator(new RequestBuilder<>(context, resourceId));
    }
}
