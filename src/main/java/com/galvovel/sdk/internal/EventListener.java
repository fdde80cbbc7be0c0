package com.galvovel.sdk.internal;

import org.json.JSONObject;

/** Receives a named SDK event and its JSON payload. */
public interface EventListener {
    /**
     * Events are plain names such as accountDeleted.
     */
    void onEvent(String event, JSONObject data);
}
