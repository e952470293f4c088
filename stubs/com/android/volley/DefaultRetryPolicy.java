// Stand-in for Volley's DefaultRetryPolicy: timeout in ms, retries after a timeout, and the backoff
// multiplier that lengthens the timeout on each retry.
package com.android.volley;

/**
 * Volley's version implements RetryPolicy, but here RequestQueue reads these fields directly.
 */
public class DefaultRetryPolicy {
    final int timeoutMs;
    final int maxRetries;
    final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.timeoutMs = initialTimeoutMs;
        this.maxRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
