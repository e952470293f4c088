// Stand-in for Glide's RequestBuilder, and the one small image loader that Picasso's stand-in
// (com.squareup.picasso.*) uses too. A drawable id is shown at once; an http
// URL is fetched and decoded with BitmapFactory on a worker thread and delivered on the main
// looper. The placeholder shows while loading, the error drawable (if set) on failure. Into an
// ImageView the latest request for that view wins.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomTarget;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class RequestBuilder<TranscodeType> {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "image-loader");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<ImageView, RequestBuilder<?>> LATEST = new WeakHashMap<>();

    private final Context context;
    private final Object model;
    private int placeholderId;
    private int errorId;

    /** model: an Integer drawable id or a String URL. */
    public RequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public RequestBuilder<TranscodeType> placeholder(int resId) {
        placeholderId = resId;
        return this;
    }

    public RequestBuilder<TranscodeType> error(int resId) {
        errorId = resId;
        return this;
    }

    public void into(ImageView view) {
        into(view, null, null);
    }

    /** Into a target; the resource is a Drawable, the transition null. */
    @SuppressWarnings("unchecked")
    public void into(CustomTarget<TranscodeType> target) {
        target.onLoadStarted(drawable(placeholderId));
        // onLoadCleared is never called here, while Glide calls it when the request is cleared or
        // the target is reused.
        load(image -> target.onResourceReady((TranscodeType) image, null), () -> target.onLoadFailed(drawable(errorId)));
    }

    /** Into an ImageView; onSuccess or onError (either may be null) runs on the main thread. */
    public void into(ImageView view, Runnable onSuccess, Runnable onError) {
        // An earlier load for this view is not cancelled here, only ignored when it arrives, while
        // Glide clears the view's previous request.
        LATEST.put(view, this);
        view.setImageDrawable(drawable(placeholderId));
        load(image -> {
            if (LATEST.get(view) == this) {
                view.setImageDrawable(image);
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }
        }, () -> {
            if (LATEST.get(view) == this) {
                if (errorId != 0) {
                    view.setImageDrawable(drawable(errorId));
                }
                if (onError != null) {
                    onError.run();
                }
            }
        });
    }

    private Drawable drawable(int resId) {
        return resId == 0 ? null : context.getDrawable(resId);
    }

    private void load(Consumer<Drawable> done, Runnable failed) {
        if (model instanceof Integer) {
            Drawable image;
            try {
                image = context.getDrawable((Integer) model);
            } catch (RuntimeException e) {
                failed.run();
                return;
            }
            done.accept(image);
            return;
        }
        WORKERS.execute(() -> {
            Bitmap bitmap = null;
            try {
                // Only http and https URLs load here; any other string fails. Glide also loads
                // files and content URIs.
                HttpURLConnection connection = (HttpURLConnection) new URL((String) model).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    // The image is decoded at full size and not cached, while Glide downsamples to
                    // the target's size and caches in memory and on disk.
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                Log.w("ImageLoader", "cannot load " + model + ": " + e);
            }
            Bitmap result = bitmap;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result != null) {
                    done.accept(new BitmapDrawable(context.getResources(), result));
                } else {
                    failed.run();
                }
            });
        });
    }
}
