// Stand-in for Volley's DefaultRetryPolicy: timeout in ms, retries after a timeout, and the backoff
// multiplier that lengthens the timeout on each retry.
package b.b.b;

public class f_2 {
    final int timeoutMs;
    final int maxRetries;
    final float backoff;

    public f_2(int timeoutMs, int maxRetries, float backoff) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoff = backoff;
    }
}
