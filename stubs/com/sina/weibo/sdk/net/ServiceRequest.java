// Part of the stand-in for the Sina Weibo Android SDK: sends one request to the Weibo service
// (the stand-in in com.sina.weibo.standin, or whatever the weibo.api.base property names) on a
// thread of its own and reports the answer to a RequestListener on the main thread.
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ServiceRequest {

    /** System property naming the service's base address, e.g. http://127.0.0.1:PORT. */
    public static final String BASE_PROPERTY = "weibo.api.base";

    /**
     * Sends method ("GET" or "POST") to base + path with params (query string for GET, form body
     * for POST); the listener hears onComplete(body) for a 2xx answer, otherwise
     * onWeiboException with the error body (or the I/O failure) as message.
     */
    public static void send(final String method, final String path,
            final Map<String, String> params, final RequestListener listener) {
        new Thread("weibo-request " + path) {
            @Override
            public void run() {
                String body = null;
                String failure;
                try {
                    HttpURLConnection connection = open(method, path, encode(params));
                    int status = connection.getResponseCode();
                    InputStream in = status / 100 == 2
                            ? connection.getInputStream() : connection.getErrorStream();
                    String text = in == null ? "" : read(in);
                    connection.disconnect();
                    if (status / 100 == 2) {
                        body = text;
                        failure = null;
                    } else {
                        failure = text;
                    }
                } catch (IOException e) {
                    failure = e.toString();
                }
                final String response = body;
                final String error = failure;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            listener.onComplete(response);
                        } else {
                            listener.onWeiboException(new com.sina.weibo.sdk.c.c(error));
                        }
                    }
                });
            }
        }.start();
    }

    private static HttpURLConnection open(String method, String path, String query)
            throws IOException {
        String base = System.getProperty(BASE_PROPERTY, "https://api.weibo.com");
        boolean post = "POST".equals(method);
        URL url = new URL(base + path + (post || query.isEmpty() ? "" : "?" + query));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        if (post) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(query.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        return connection;
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
