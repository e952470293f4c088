// Stand-in for Glide's RequestManager, under its real names (load) and the shortened ones (a)
// that b.c.a.c_2 hands out.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Drawable> load(Integer resId) {
        return new RequestBuilder<>(context, resId);
    }

    public RequestBuilder<Drawable> load(String url) {
        return new RequestBuilder<>(context, url);
    }

    public b.c.a.j a(Integer resId) {
        return load(resId);
    }

    public b.c.a.j a(String url) {
        return load(url);
    }
}
