package com.galvovel.sdk.internal;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls the server for the outcome of a pending OAuth login.
 *
 * <p>The pending {@code state} (with provider and timestamp) is persisted under
 * {@code nova_oauth_pending}. {@link #resumePending()} restores it when it is still
 * fresh and belongs to this app id, and starts polling when partner mode is on.
 *
 * <p>The poll hits {@code oauth_poll.php?state=<state>&partner_id=<partner>} (or the
 * poll URL from the server config), up to 40 attempts. After that it reports
 * failure as 2006.
 *
 * <p>A {@code generation} counter, bumped by {@link #clearPending()}, is handed to
 * each request callback so a callback that outlived a cancellation can be told apart.
 */
public final class OAuthPoller {

    public final SdkContext host;

    public OAuthPoller(SdkContext host) {
        this.host = host;
    }

    public String state;
    public String provider;
    public boolean active;
    public boolean inFlight;
    public int attempts;
    public boolean resumed;
    public boolean resumedFromStore;
    /** Bumped by {@link #clearPending()} so a late in-flight callback can be recognised. */
    public int generation;

    public final SecureRandom random = new SecureRandom();

    public final PollRunnable pollTask = new PollRunnable(this);

    /**
     * Cancels the pending login. Bumping generation marks any in-flight callback as stale, and the
     * queued poll and stored entry are dropped. attempts is left unchanged.
     */
    public void clearPending() {
        state = null;
        provider = null;
        active = false;
        inFlight = false;
        generation++;
        MainThread.getMainHandler().removeCallbacks(pollTask);
        SessionStore st = host.getStorage();
        if (st != null) st.remove("nova_oauth_pending");
    }

    /** Fire a single poll request; gives up after 40 attempts. No-op if not active,
     *  not pending, or another poll is already in flight. */
    public void poll() {
        // The current generation goes with the request so its callback can be
        // matched against later cancellations.
        final String pendingState = state;
        if (pendingState == null || !active || inFlight) return;
        // After 40 attempts the flow ends with 2006. provider and resumed are read first because
        // clearPending nulls provider.
        if (attempts >= 40) {
            final String prov = provider;
            boolean wasResumed = resumed;
            clearPending();
            host.reportError(2006, Strings.translate("social_failed"), prov, wasResumed);
            return;
        }
        attempts++;
        inFlight = true;
        final int gen = generation;
        SdkConfig sc = host.serverConfig;
        String base = host.baseUrl;
        // Use the configured poll endpoint when it is an absolute URL; otherwise
        // baseUrl with trailing slash(es) stripped.
        String pollUrl;
        if (sc.oauthPoll != null && sc.oauthPoll.startsWith("http")) {
            pollUrl = sc.oauthPoll;
        } else {
            if (base == null) {
                base = "";
            } else {
                base = base.trim();
                int len = base.length();
                while (len > 0 && base.charAt(len - 1) == '/') len--;
                base = base.substring(0, len);
            }
            pollUrl = base + "/oauth_poll.php";
        }
        // A poll URL that already carries a query string gets "&" instead of "?".
        String sep = pollUrl.indexOf('?') >= 0 ? "&" : "?";
        // Outside partner mode, partner_id is sent empty.
        String partner = (host.inited && host.config.partnerId != null) ? host.config.partnerId : "";
        String url = pollUrl + sep + "state=" + ParamsBuilder.encode(pendingState) +
                "&partner_id=" + ParamsBuilder.encode(partner);
        HttpClient.executor.execute(new GetRequestTask(
            new SocialLoginCallback(this, gen), url));
    }

    /** Restore a persisted pending OAuth state that is still fresh and, in partner
     *  mode, start polling; stale or malformed entries are dropped. */
    public void resumePending() {
        // Restores only when nothing is pending in memory.
        if (state != null) return;
        SessionStore st = host.getStorage();
        if (st == null) return;
        String raw = st.getValue("nova_oauth_pending");
        if (raw.length() == 0) return;
        try {
            JSONObject o = new JSONObject(raw);
            String s = o.optString("state", "");
            long ts = o.optLong("ts", 0);
            boolean ok = TokenValidator.isValidToken(s);
            if (ok) {
                long now = System.currentTimeMillis();
                // A state stays fresh for 10 minutes (600000 ms). A missing timestamp or one in
                // the future is rejected.
                if (ts <= 0 || now < ts || now - ts >= 600000L) ok = false;
            }
            // A stored state must be prefixed with this app's id.
            if (ok && !s.startsWith(host.config.appId + ".")) ok = false;
            if (!ok) {
                st.remove("nova_oauth_pending");
                return;
            }
            state = s;
            provider = o.optString("provider", "");
            resumed = true;
            resumedFromStore = true;
            // A resume marks callbacks from any earlier request as stale.
            generation++;
            DebugLog.log("resume pending OAuth state for " + provider);
            if (host.inited) {
                active = true;
                attempts = 0;
                // Drops a queued poll so this direct call does not run alongside a duplicate.
                MainThread.getMainHandler().removeCallbacks(pollTask);
                poll();
            }
        } catch (JSONException e) {
            st.remove("nova_oauth_pending");
        }
    }

}
