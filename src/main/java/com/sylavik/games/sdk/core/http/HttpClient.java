package com.sylavik.games.sdk.core.http;

import com.sylavik.games.sdk.core.ErrorCodes;
import com.sylavik.games.sdk.util.CheckUtils;
import com.sylavik.games.sdk.util.Logger;
import com.sylavik.games.sdk.util.MainThread;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous form POST: the request runs on a worker thread and the callback on the main
 * thread, because the callbacks add and remove views.
 */
public class HttpClient {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void request(final String url, final Map<String, String> params, final HttpCallback<String> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final HttpResponse response = HttpClient2.post(url, CheckUtils.encodeParams(params), null);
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
}
