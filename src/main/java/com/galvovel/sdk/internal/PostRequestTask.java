/*
 * Builds a form-urlencoded body from the parameter map in its iteration order. It then sends the
 * body as a POST with the given timeout on the thread that runs it. The ApiResponse is posted to
 * the callback on the main thread through CallbackTask, wrapped in SafeRunnable.
 */
package com.galvovel.sdk.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

/** Background POST runnable, then posts {@link CallbackTask} on the main thread. */
public final class PostRequestTask implements Runnable {
    public final String url;
    public final java.util.LinkedHashMap params;
    public final int timeout;
    public final ResultCallback callback;

    public PostRequestTask(final String url, final java.util.LinkedHashMap params,
                    final int timeout, final ResultCallback callback) {
        this.url = url;
        this.params = params;
        this.timeout = timeout;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Form-encode every entry whose key and value are both present
        final StringBuilder body = new StringBuilder();
        // Keys and values are cast to String, so any entry of another type throws a
        // ClassCastException here.
        for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
            // Entries with a null key or value are skipped and add no separator, so {a=1, b=null,
            // c=2} encodes as "a=1&c=2".
            if (entry.getKey() != null && entry.getValue() != null) {
                // The '&' goes only between emitted pairs, never at the start.
                if (body.length() > 0) {
                    body.append('&');
                }
                final String encodedKey;
                try {
                    // URLEncoder turns spaces into '+' and escapes reserved characters, so "a b&c"
                    // becomes "a+b%26c".
                    encodedKey = URLEncoder.encode((String) entry.getKey(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Java guarantees UTF-8 support, so this branch is not expected to run.
                    throw new IllegalStateException(e);
                }
                body.append(encodedKey);
                body.append('=');
                final String encodedValue;
                try {
                    encodedValue = URLEncoder.encode((String) entry.getValue(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
                body.append(encodedValue);
            }
        }
        // An empty map gives an empty but non-null body, so the POST still carries a form
        // Content-Type with length 0.
        final String encodedBody = body.toString();
        final ApiResponse r = HttpClient.request("POST", url, encodedBody, timeout);
        MainThread.getMainHandler().post(new SafeRunnable(new CallbackTask(callback, r)));
    }
}
