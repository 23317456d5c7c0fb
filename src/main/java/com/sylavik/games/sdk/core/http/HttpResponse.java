/*
 * Immutable pair of HTTP status code and decoded body, as returned by HttpClient.post.
 */
package com.sylavik.games.sdk.core.http;

/**
 * Status code and body of a finished HTTP request.
 */
public class HttpResponse {
    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
