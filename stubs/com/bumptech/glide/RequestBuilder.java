// Stand-in for Glide's RequestBuilder under its real name; the loading is b.c.a.j's.
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

public class RequestBuilder<T> extends b.c.a.j {
    RequestBuilder(Context context, Object model) {
        super(context, model);
    }

    public RequestBuilder<T> placeholder(int resId) {
        b(resId);
        return this;
    }

    public void into(ImageView view) {
        a(view);
    }
}
