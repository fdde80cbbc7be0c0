package com.galvovel.sdk.internal;

import android.util.Log;

/** Logs failed event tracking when debug logging is on. */
public final class EventTrackCallback implements ResultCallback {
	@Override
	public final void onResult(ApiResponse response) {
		// Failures are dropped silently unless DebugLog is enabled.
		if (!response.isSuccess() && DebugLog.enabled) {
			Log.d("NovaSDK", "event/track failed code=" + response.code);
		}
	}
}
