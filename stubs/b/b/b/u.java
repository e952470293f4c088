// Stand-in for Volley's VolleyError: a failed request (I/O error or a non-2xx status).
package b.b.b;

public class u extends Exception {
    public u(String message) {
        super(message);
    }

    public u(Throwable cause) {
        super(cause);
    }
}
