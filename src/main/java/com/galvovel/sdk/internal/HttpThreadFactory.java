/*
 * Makes daemon threads named nova-http-1, nova-http-2 and so on; synchronized so concurrent calls
 * never get the same number.
 */
package com.galvovel.sdk.internal;

import java.util.concurrent.ThreadFactory;

public final class HttpThreadFactory implements ThreadFactory {

    public int counter;

    @Override public synchronized Thread newThread(Runnable r) {
        Thread t = new Thread(r, "nova-http-" + (++counter));
        t.setDaemon(true);
        return t;
    }
}
