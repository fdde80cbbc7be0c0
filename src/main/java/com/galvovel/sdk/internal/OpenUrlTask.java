/*
 * Opens the support page in the browser after appending app_id, uid and platform=android to the
 * configured support URL as encoded query parameters. A missing app id or user id is sent as an
 * empty string.
 */
package com.galvovel.sdk.internal;

import android.app.Activity;

import com.galvovel.sdk.NovaUser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class OpenUrlTask implements Runnable {
    @Override
    public final void run() {
        controller.pendingAction = null;
        SdkContext sdk = controller.core;
        NovaUser user = sdk.currentUser;
        Activity parent = ActivityTracker.instance.getCurrentActivity();
        String url = sdk.serverConfig.supportUrl;
        String uid = user == null ? "" : user.getUid();
        LinkedHashMap params = ParamsBuilder.build(
                "app_id", sdk.config.appId == null ? "" : sdk.config.appId,
                "uid", uid == null ? "" : uid,
                "platform", "android");

        // Append query params to the URL, keeping any fragment at the end.
        if (url.length() != 0) {
            // A URL shaped like page?x=1#top splits into page?x=1 and #top, so the parameters land
            // before the fragment and not inside it.
            int hashIndex = url.indexOf('#');
            String base = hashIndex < 0 ? url : url.substring(0, hashIndex);
            String fragment = hashIndex < 0 ? "" : url.substring(hashIndex);
            StringBuilder sb = new StringBuilder(base);
            boolean hasQuery = base.indexOf('?') >= 0;
            // An ampersand goes before the first new pair only if the base already has a query
            // that does not end in ? or &. For example, page?x=1 continues with &app_id=, while
            // page? continues with app_id= directly.
            boolean needsAmp = hasQuery && !base.endsWith("?") && !base.endsWith("&");
            for (Map.Entry e : (Set<Map.Entry>) params.entrySet()) {
                // Pairs with a null key or a null value are skipped.
                if (e.getKey() == null || e.getValue() == null) continue;
                if (!hasQuery) {
                    sb.append('?');
                    hasQuery = true;
                } else if (needsAmp) {
                    sb.append('&');
                }
                sb.append(ParamsBuilder.encode((String) e.getKey()));
                sb.append('=');
                sb.append(ParamsBuilder.encode((String) e.getValue()));
                needsAmp = true;
            }
            sb.append(fragment);
            url = sb.toString();
        }
        // An empty support URL is passed to the browser unchanged, without any parameters.
        BrowserLauncher.openBrowser(parent, url);
    }

    public OpenUrlTask(AuthDialog dialog) {
        controller = dialog;
    }

    public final AuthDialog controller;
}
