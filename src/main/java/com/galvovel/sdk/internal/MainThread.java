package com.galvovel.sdk.internal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Main-thread dispatch. */
public abstract class MainThread {

    // Lazily created main-looper handler (double-checked locking).
    public static volatile Handler mainHandler;

    public static Handler getMainHandler() {
        // Reads the volatile field once, so after initialisation the fast path costs a single
        // volatile read.
        Handler h = mainHandler;
        if (h == null) {
            synchronized (MainThread.class) {
                // Rechecked under the lock so concurrent first callers create only one Handler.
                if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
                h = mainHandler;
            }
        }
        return h;
    }

    /**
     * Ensure {@code task} runs on the main thread with exception isolation (SafeRunnable), running
     * inline if already on it.
     */
    public static void runOnMainThread(Runnable task) {
        // On the main thread the task runs before this method returns; elsewhere it runs later.
        // Exceptions are logged in both cases.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                task.run();
            } catch (Throwable t) {
                Log.e("NovaSDK", "uncaught in SDK task", t);
            }
        } else {
            getMainHandler().post(new SafeRunnable(task));
        }
    }
}
