// Stand-in for Picasso's Callback: onSuccess() on success, onError() on error, both on the main thread.
package com.squareup.picasso;

public interface Callback {
    void onSuccess();

    void onError();
}
