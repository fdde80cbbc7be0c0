/*
 * Sends one blocking, form-encoded POST through the Apache HTTP client and hands back the raw
 * response body stream. The status code is not checked.
 */
package com.syvofen.middleware;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtils {

    /**
     * POSTs the params form-encoded and returns the response body; blocks, so never call it on the
     * main thread.
     */
    public static InputStream postByHttpClient(String url, HashMap<String, Object> params) throws Exception {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Each value becomes text via String.valueOf, so a null value is sent as the text
            // null.
            pairs.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        // The caller owns the returned stream and must read and close it; an error status still
        // returns its body here.
        return new DefaultHttpClient().execute(post).getEntity().getContent();
    }
}
