// Stand-in for Volley's Request: method, URL, error listener, retry policy and should-cache flag (kept
// for the callers; the stand-in caches nothing). Subclasses override getHeaders() and getParams() (POST
// form params).
package com.android.volley;

import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {
    /**
     * Only GET and POST exist here, while Volley's Method also has PUT, DELETE and others.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);
    private boolean shouldCache = true;

    final int requestMethod;
    final String requestUrl;
    private final Response.ErrorListener errorListener;

    protected Request(int method, String url, Response.ErrorListener errorListener) {
        this.requestMethod = method;
        this.requestUrl = url;
        this.errorListener = errorListener;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    protected Map<String, String> getParams() {
        return null;
    }

    public Request<?> setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public final Request<?> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        // A null error listener throws NullPointerException here, while Volley's deliverError
        // skips a null listener.
        errorListener.onErrorResponse(error);
    }
}
