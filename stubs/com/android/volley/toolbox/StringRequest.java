// Stand-in for Volley's StringRequest: hands the response body, as a String, to its listener.
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;

public class StringRequest extends Request<String> {
    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener throws here, while Volley's StringRequest skips a null listener.
        listener.onResponse(response);
    }
}
