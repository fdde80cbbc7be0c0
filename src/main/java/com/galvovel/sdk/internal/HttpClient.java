/*
 * Performs one blocking HTTP exchange per request call and returns every outcome as an ApiResponse
 * instead of throwing. A status other than 200 becomes code 1002, and I/O or other failures become
 * 1001. Bodies are sent form-urlencoded. Responses are read as UTF-8 text, capped near 2 MiB, and
 * passed to ApiResponse.parse. URLs are logged with everything from "state=" onward masked, and a
 * shared pool of three threads is kept for running these blocking calls.
 */
package com.galvovel.sdk.internal;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Tiny HTTP JSON client. All calls run on the caller's thread (caller is expected to be a background thread). */
public abstract class HttpClient {
    /**
     * A fixed pool of three threads lets at most three submitted tasks run at once; later ones
     * wait in the queue.
     */
    public static final ExecutorService executor =
            Executors.newFixedThreadPool(3, new HttpThreadFactory());

    /**
     * The timeout is in milliseconds and applies separately to connecting and to each read.
     */
    public static ApiResponse request(String method, String url, String body, int timeout) {
        HttpURLConnection conn = null;
        try {
            final URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");
            if (body != null) {
                final byte[] bytes = body.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                // The length is the UTF-8 byte count, not the character count, and it is sent as a
                // fixed Content-Length without buffering the whole body.
                conn.setFixedLengthStreamingMode(bytes.length);
                final OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            final int status = conn.getResponseCode();
            // Only status 200 counts as success, so another 2xx such as 204 also returns 1002 and
            // the body is never read.
            if (status != HttpURLConnection.HTTP_OK) {
                Log.w("NovaSDK", "HTTP " + status + " " + maskState(url));
                return new ApiResponse(1002, "http " + status, null);
            }
            // An IOException from readStream, including the size limit, is caught below and
            // reported as code 1001.
            final String raw = readStream(conn.getInputStream());
            final ApiResponse r = ApiResponse.parse(raw);
            final String line = method + " " + maskState(url) + " -> code=" + r.code;
            if (DebugLog.enabled) {
                Log.d("NovaSDK", line);
            }
            return r;
        } catch (IOException e) {
            Log.w("NovaSDK", "network error " + maskState(url) + ": " + e.getClass().getSimpleName());
            return new ApiResponse(1001, "network error", null);
        } catch (Exception e) {
            // Unchecked exceptions, for example from parsing or request setup, are reported with
            // the same 1001 code as I/O failures.
            Log.w("NovaSDK", "request error " + maskState(url) + ": " + e);
            return new ApiResponse(1001, "network error", null);
        } finally {
            // Disconnecting in finally releases the connection on success and on every failure
            // path.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Cuts the URL at the first "state=" and appends a fixed mask, which drops the state value and
     * everything after it; "a/cb?state=abc&x=1" becomes "a/cb?state=***".
     */
    public static String maskState(final String url) {
        final int i = url.indexOf("state=");
        if (i < 0) {
            return url;
        }
        return url.substring(0, i) + "state=***";
    }

    public static String readStream(InputStream in) throws IOException {
        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final byte[] buf = new byte[4096];
            int n;
            // The loop ends when read returns -1 at end of stream, and it would also stop on a
            // read of 0.
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
                // The size is checked after each chunk, so reading fails once more than 2,097,152
                // bytes are held, which can be up to one 4096-byte chunk over the limit.
                if (bos.size() > 2 * 1024 * 1024) {
                    throw new IOException("response too large");
                }
            }
            return bos.toString("UTF-8");
        } finally {
            // The stream is closed on every path, including the oversize throw.
            in.close();
        }
    }
}
