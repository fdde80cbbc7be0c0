/*
 * Result handler for role/submit; failures are logged as warnings with code and message, and
 * success is ignored.
 */
package com.galvovel.sdk.internal;

import android.util.Log;

/** Logs failed role submissions. */
public final class RoleSubmitCallback implements ResultCallback {
	@Override
	public final void onResult(ApiResponse response) {
		if (!response.isSuccess()) {
			Log.w("NovaSDK", "role/submit failed code=" + response.code + " " + response.message);
		}
	}
}
