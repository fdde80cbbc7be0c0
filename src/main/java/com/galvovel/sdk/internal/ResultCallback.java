/*
 * Defines a single-method callback that receives an ApiResponse; CallbackTask invokes it on the
 * main thread.
 */
package com.galvovel.sdk.internal;

public interface ResultCallback { void onResult(ApiResponse r); }
