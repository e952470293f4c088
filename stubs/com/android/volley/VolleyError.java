// Stand-in for Volley's VolleyError: a failed request (I/O error or a non-2xx status).
package com.android.volley;

/**
 * Carries no networkResponse here, unlike Volley's VolleyError.
 */
public class VolleyError extends Exception {
    public VolleyError(String exceptionMessage) {
        super(exceptionMessage);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
