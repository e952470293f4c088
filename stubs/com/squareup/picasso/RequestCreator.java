// Stand-in for Picasso's RequestCreator, on the loader of Glide's RequestBuilder stand-in.
package com.squareup.picasso;

import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;

public class RequestCreator {
    private final RequestBuilder<?> request;

    RequestCreator(RequestBuilder<?> request) {
        this.request = request;
    }

    public RequestCreator placeholder(int placeholderResId) {
        request.placeholder(placeholderResId);
        return this;
    }

    /** The callback may be null. */
    public void into(ImageView target, Callback callback) {
        if (callback == null) {
            request.into(target, null, null);
        } else {
            request.into(target, callback::onSuccess, callback::onError);
        }
    }
}
