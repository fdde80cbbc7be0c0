package com.galvovel.sdk.bridge;

/** Evaluates an already string-encoded JS snippet in the host engine's JS runtime. */
public interface JsEvaluator {
    void evaluate(String encodedJs);
}
