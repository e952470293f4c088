// Stand-in for Volley's Request: method, URL, error listener, retry policy (p) and should-cache flag (k,
// kept for the callers; the stand-in caches nothing). Subclasses override d() (headers) and j() (POST form
// params). No fields or nested types named b, c, d or g: callers write such names in full inside subclasses.
package b.b.b;

import java.util.Collections;
import java.util.Map;

public abstract class o {
    public f_2 p = new f_2(2500, 1, 1f);
    public boolean k = true;

    final int requestMethod;
    final String requestUrl;
    private final q.a errorListener;

    protected o(int method, String url, q.a errorListener) {
        this.requestMethod = method;
        this.requestUrl = url;
        this.errorListener = errorListener;
    }

    public Map<String, String> d() {
        return Collections.emptyMap();
    }

    public Map<String, String> j() {
        return null;
    }

    protected abstract void deliverResponse(String response);

    protected void deliverError(u error) {
        errorListener.a(error);
    }
}
