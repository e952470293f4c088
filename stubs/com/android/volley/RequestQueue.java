// Stand-in for Volley's RequestQueue: add(request) sends a String request with HttpURLConnection on a worker
// thread (GET, or POST with getParams() form-encoded; headers from getHeaders(); timeout and
// retries from the retry policy) and delivers the UTF-8 body, or a VolleyError (I/O error, non-2xx
// status), on the main thread. getHeaders() and getParams() are read when the request is queued.
package com.android.volley;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class RequestQueue {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(Context context) {
    }

    /**
     * This sends at once on a new daemon thread per request, with no cache lookup and no start()
     * needed, while Volley queues requests for its cache and network dispatchers after start().
     */
    public Request<String> add(final Request<String> request) {
        final Map<String, String> headers = request.getHeaders();
        final Map<String, String> params = request.getParams();
        Thread worker = new Thread(() -> {
            try {
                String response = send(request, headers, formBody(params));
                mainHandler.post(() -> request.deliverResponse(response));
            } catch (Exception e) {
                // Failures are plain VolleyErrors wrapping the cause, while Volley delivers
                // subclasses such as TimeoutError, NoConnectionError or ServerError, with the
                // network response.
                VolleyError error = e instanceof VolleyError ? (VolleyError) e : new VolleyError(e);
                mainHandler.post(() -> request.deliverError(error));
            }
        });
        worker.setDaemon(true);
        worker.start();
        return request;
    }

    private static byte[] formBody(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
        }
        return form.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String send(Request<?> request, Map<String, String> headers, byte[] body) throws IOException, VolleyError {
        int timeout = request.getRetryPolicy().timeoutMs;
        for (int retry = 0; ; retry++) {
            try {
                return sendOnce(request, headers, body, timeout);
            } catch (SocketTimeoutException e) {
                if (retry >= request.getRetryPolicy().maxRetries) {
                    throw e;
                }
                timeout += (int) (timeout * request.getRetryPolicy().backoffMultiplier);
            }
        }
    }

    private static String sendOnce(Request<?> request, Map<String, String> headers, byte[] body, int timeout)
            throws IOException, VolleyError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.requestUrl).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setRequestMethod(request.requestMethod == Request.Method.POST ? "POST" : "GET");
            if (body != null) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new VolleyError("HTTP " + status + " from " + request.requestUrl);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                // The body is always decoded as UTF-8, while Volley's StringRequest uses the
                // Content-Type charset, or ISO-8859-1 when none is given.
                return bytes.toString(StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
