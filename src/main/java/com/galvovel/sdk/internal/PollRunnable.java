/*
 * Adapts OAuthPoller.poll into a Runnable so it can be scheduled.
 */
package com.galvovel.sdk.internal;

public final class PollRunnable implements Runnable {
    public final OAuthPoller owner;
    public PollRunnable(OAuthPoller owner) { this.owner = owner; }
    @Override public void run() { owner.poll(); }
}
