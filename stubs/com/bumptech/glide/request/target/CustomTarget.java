// Stand-in for Glide's CustomTarget: the callback a load delivers to instead of an ImageView.
// No fields or nested types: app code extends it.
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.transition.Transition;

public abstract class CustomTarget<Z> {
    /** The image is ready; the transition is null. */
    public abstract void onResourceReady(Z resource, Transition<? super Z> transition);

    public abstract void onLoadCleared(Drawable placeholder);

    /**
     * Abstract here, while Glide's CustomTarget gives onLoadFailed and onLoadStarted empty
     * defaults.
     */
    public abstract void onLoadFailed(Drawable errorDrawable);

    public abstract void onLoadStarted(Drawable placeholder);
}
