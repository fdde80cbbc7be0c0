/*
 * Wraps a task so that any Throwable it throws is logged under the NovaSDK tag instead of reaching
 * the thread or handler running it.
 */
package com.galvovel.sdk.internal;

import android.util.Log;

public final class SafeRunnable implements Runnable {
    @Override
    public final void run() {
        try {
            task.run();
        } catch (Throwable t) {
            Log.e("NovaSDK", "uncaught in SDK task", t);
        }
    }

    public SafeRunnable(Runnable runnable) {
        task = runnable;
    }

    public final Runnable task;
}
