// Stand-in for Volley's StringRequest: hands the response body, as a String, to its listener.
package b.b.b.x;

import b.b.b.o;
import b.b.b.q;

public class m extends o {
    private final q.b_2<String> listener;

    public m(int method, String url, q.b_2<String> listener, q.a errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(String response) {
        listener.a(response);
    }
}
