/*
 * Sends form-encoded POST requests over HttpURLConnection. request encodes the map with
 * CheckUtils.encodeParams, runs post on a shared cached thread pool, treats any status other than
 * 200 as a failure, and posts exactly one callback to the main thread through MainThread. Every
 * failure reaches onFailure as HTTP_EXCEPTION. post does the blocking work itself: it writes the
 * UTF-8 body, reads the response or error stream in full, and always disconnects.
 */
package com.sylavik.games.sdk.core.http;

import com.sylavik.games.sdk.core.ErrorCodes;
import com.sylavik.games.sdk.util.CheckUtils;
import com.sylavik.games.sdk.util.Logger;
import com.sylavik.games.sdk.util.MainThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form POST. In request the call runs on a worker thread and the callback on the main thread,
 * because the callbacks add and remove views; post answers on the calling thread.
 */
public class HttpClient {
    /**
     * A cached pool creates threads on demand and reuses idle ones, so parallel requests do not
     * queue behind one another.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void request(final String url, final Map<String, String> params, final HttpCallback<String> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // This path sends no extra headers.
                    final HttpResponse response = post(url, CheckUtils.encodeParams(params), null);
                    // Only 200 counts: a 204 or 500 body is read by post but discarded here, and
                    // the exception message becomes, for example, "http status 500".
                    if (response.getStatusCode() != 200) {
                        throw new Exception("http status " + response.getStatusCode());
                    }
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(response.getBody());
                        }
                    });
                } catch (final Exception e) {
                    Logger.log("request fail:" + url + " " + e);
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e, ErrorCodes.HTTP_EXCEPTION);
                        }
                    });
                }
            }
        });
    }

    /**
     * Synchronous form POST; call it off the main thread. body is an
     * application/x-www-form-urlencoded query; headers may be null.
     */
    public static HttpResponse post(String url, String body, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten seconds to connect and fifteen per read; a timeout surfaces as an IOException
            // from post.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            // A null body is sent as an empty one.
            out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
            out.close();
            // getResponseCode completes the request and blocks until the status line arrives.
            int code = connection.getResponseCode();
            // From 400 up, getInputStream would throw, so the error stream is read instead; it can
            // be null when the server sent no body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] chunk = new byte[4096];
                int len;
                // Copies in 4 KB chunks until read reports the end of the stream.
                while ((len = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, len);
                }
                in.close();
            }
            // Decodes as UTF-8 whatever charset the response declares; no stream gives an empty
            // body.
            return new HttpResponse(code, buffer.toString("UTF-8"));
        } finally {
            // disconnect in finally also frees the connection when writing or reading throws.
            connection.disconnect();
        }
    }
}
