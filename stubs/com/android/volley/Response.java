// Stand-in for Volley's Response: only its listener interfaces, Listener and ErrorListener.
package com.android.volley;

/**
 * There are no result fields or success/error factories here, unlike Volley's Response.
 */
public class Response<T> {
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
