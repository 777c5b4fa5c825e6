package com.velriren.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking calls to the web service, made from AsyncTasks. A failure returns its error text, never
 * null, so the callers' "no '['" branch shows the retry box.
 */
public class ApiCall {
    private static final OkHttpClient client = new OkHttpClient();

    public static String GET(String url) {
        return call(client, new Request.Builder().url(url).build());
    }

    public static String POST(String url, RequestBody body) {
        return call(client, new Request.Builder().url(url).post(body).build());
    }

    public static String POST(String url, RequestBody body, int timeoutSeconds) {
        OkHttpClient timed = client.newBuilder().readTimeout(timeoutSeconds, TimeUnit.SECONDS).build();
        return call(timed, new Request.Builder().url(url).post(body).build());
    }

    private static String call(OkHttpClient httpClient, Request request) {
        try (Response response = httpClient.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException | RuntimeException e) {
            L.m("ApiCall " + request.url() + ": " + e);
            return e.toString();
        }
    }
}
