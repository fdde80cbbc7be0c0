/*
 * Records a custom analytics event to Firebase through FirebaseBridge, then to the server at
 * event/track with the params serialized as a JSON string. A blank event name sends nothing, and
 * null params become an empty object.
 */
package com.galvovel.sdk.internal;

import org.json.JSONObject;

import java.util.LinkedHashMap;

public final class TrackEventTask implements Runnable {
    @Override
    public final void run() {
        SdkContext core = SdkContext.INSTANCE;
        JSONObject params = this.params;
        if (SdkContext.isBlank(eventName)) return;
        if (params == null) params = new JSONObject();

        FirebaseBridge.logEvent(eventName, params);
        LinkedHashMap body = ParamsBuilder.build("name", eventName, "params", params.toString());
        // The request is made even when currentUser is null, so events are tracked whether or not
        // anyone is logged in.
        core.request("event/track", body, core.currentUser, new EventTrackCallback());
    }

    public TrackEventTask(String eventName, JSONObject params) {
        this.eventName = eventName;
        this.params = params;
    }

    public final String eventName;
    public final JSONObject params;
}
