// Stands in for the Galvovel SDK's account/pay server: POST /index.php?r=<path>, GET /oauth_poll.php, the OAuth
// callback pages /oauth_<provider>.php and the pages the SDK opens in a browser. Accounts, sessions, tickets, OTPs,
// roles, events and orders live in memory; orders stay unpaid unless a test's own call marks one paid.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SdkServer {
    static final class Account {
        String uid, loginType, username = "", password, phone = "", regPartner;
        boolean phoneVerified, deleted;
        long deleteAt;
    }

    static final class Otp {
        String phone, code;
        long exp;
        int left = 5;
    }

    static String base;
    static int seq;
    static final Map<String, Account> byName = new HashMap<>(), guests = new HashMap<>(), socials = new HashMap<>(),
            sessions = new HashMap<>(), tickets = new HashMap<>();
    static final Map<String, Long> ticketExp = new HashMap<>();
    static final Map<String, String[]> states = new HashMap<>(), socialTokens = new HashMap<>();
    static final Map<String, Otp> otps = new HashMap<>();
    static final List<Map<String, String>> roles = new ArrayList<>(), events = new ArrayList<>();
    static final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    static final Map<String, String> purchases = new HashMap<>(), purchaseOrders = new HashMap<>();
    static final Set<String> banned = new HashSet<>();
    static final Map<String, Object> config = new LinkedHashMap<>();
    static String payChannel;
    static long deleteDelaySeconds;
    static boolean configFailing;

    public static synchronized String start() {
        if (base == null) {
            base = Http.start(SdkServer::handle);
            reset();
        }
        return base;
    }

    /** Drops all accounts, sessions, orders and records, and puts every setting back to its default. */
    public static synchronized void reset() {
        for (Map<?, ?> m : List.of(byName, guests, socials, sessions, tickets, ticketExp, states, socialTokens, otps,
                orders, purchases, purchaseOrders)) m.clear();
        roles.clear();
        events.clear();
        banned.clear();
        payChannel = "store";
        deleteDelaySeconds = 0;
        configFailing = false;
        config.clear();
        config.putAll(Http.map("app_name", "Stand-in", "float_label", "Menu", "logins", Http.map("account", true, "google",
                true, "facebook", true, "apple", true, "guest", true), "google_web_client_id", "standin-google-client",
                "facebook_app_id", "standin-facebook-app", "apple_services_id", "standin.apple.services",
                "callback_scheme", "", "oauth", Http.map("google", base + "/oauth_google.php", "facebook",
                base + "/oauth_facebook.php", "apple", base + "/oauth_apple.php", "poll", base + "/oauth_poll.php"),
                "pay_test_mode", false, "delete_account", true, "terms_url", base + "/terms.php", "privacy_url",
                base + "/privacy.php", "forgot_url", base + "/forgot.php", "support_url", base + "/support.php",
                "age_rating", 0, "playtime_reminder", 0, "phone_verify", "off", "otp_resend", 60, "otp_ttl", 300));
    }

    // Test knobs
    /** Sets (or, with null, removes) one key of the app/config answer. */
    public static synchronized void setConfig(String key, Object value) {
        if (value == null) config.remove(key); else config.put(key, value);
    }
    public static synchronized void setPhoneVerify(String mode) { config.put("phone_verify", mode); }
    public static synchronized void setCallbackScheme(String scheme) { config.put("callback_scheme", scheme); }
    /** "store" (default), "web" or "test": the channel pay/create hands out. */
    public static synchronized void setPayChannel(String channel) { payChannel = channel; }
    /** 0 (default): delete_request deletes at once; otherwise it schedules the deletion that many seconds ahead. */
    public static synchronized void setDeleteDelaySeconds(long seconds) { deleteDelaySeconds = seconds; }
    public static synchronized void setConfigFailing(boolean failing) { configFailing = failing; }
    public static synchronized void ban(String uid) { banned.add(uid); }
    /** Marks an order paid; false when there is no such order. */
    public static synchronized boolean markPaid(String orderId) {
        Map<String, String> o = orders.get(orderId);
        if (o != null) o.put("status", "paid");
        return o != null;
    }
    /** Registers a store purchase token for a product, so pay/google_verify accepts it. */
    public static synchronized void registerPurchase(String token, String productId) { purchases.put(token, productId); }
    public static synchronized String lastOtp(String phone) {
        for (Otp o : otps.values()) if (o.phone.equals(phone)) return o.code;
        return null;
    }
    /** The uid a ticket was issued to, or null when unknown or expired. */
    public static synchronized String ticketUid(String ticket) {
        Long exp = ticketExp.get(ticket);
        return exp == null || exp < now() ? null : tickets.get(ticket).uid;
    }
    public static synchronized List<Map<String, String>> roles() { return new ArrayList<>(roles); }
    public static synchronized List<Map<String, String>> events() { return new ArrayList<>(events); }
    /** Every order (order_id, uid, cp_order_id, product_id, amount, currency, channel, status), oldest first. */
    public static synchronized List<Map<String, String>> orders() {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> o : orders.values()) l.add(new LinkedHashMap<>(o));
        return l;
    }

    static long now() { return System.currentTimeMillis() / 1000L; }

    static synchronized void handle(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if (path.equals("/index.php")) {
            Http.send(ex, 200, "application/json", api(p.getOrDefault("r", ""), p));
        } else if (path.equals("/oauth_poll.php")) {
            String[] s = states.remove(p.getOrDefault("state", ""));
            Http.send(ex, 200, "application/json", s == null ? res(2, "pending", null) : s[1] == null
                    ? res(1, "cancelled", null) : res(0, "ok", Http.map("token", s[1], "provider", s[0])));
        } else if (path.matches("/oauth_(google|facebook|apple)\\.php")) {
            Http.send(ex, 200, "text/html", oauthPage(path.substring(7, path.length() - 4), p));
        } else if (path.equals("/pay_page.php")) {
            Map<String, String> o = orders.get(p.getOrDefault("order_id", ""));
            Http.send(ex, 200, "text/html", o == null ? Http.page("Order not found", "") : Http.page("Order "
                    + o.get("order_id"), "<p>" + Http.esc(o.get("product_id") + " " + o.get("amount") + " "
                    + o.get("currency")) + "</p><p>Status: " + o.get("status") + "</p>"));
        } else if (path.matches("/(terms|privacy|forgot|support)\\.php")) {
            Http.send(ex, 200, "text/html", Http.page(path.substring(1, path.length() - 4), ""));
        } else {
            Http.send(ex, 404, "text/plain", "not found");
        }
    }

    /** The provider's redirect target: completes the pending state with a fresh one-time social token (or, given
     *  an error, as cancelled), so the next poll answers it. */
    static String oauthPage(String provider, Map<String, String> p) {
        String state = p.getOrDefault("state", "");
        if (state.isEmpty()) return Http.page("Missing state", "");
        String token = p.containsKey("error") ? null : Http.hex(16);
        if (token != null) socialTokens.put(token, new String[]{provider, p.getOrDefault("sub", provider + "-user")});
        states.put(state, new String[]{provider, token});
        String scheme = String.valueOf(config.getOrDefault("callback_scheme", ""));
        return Http.page(token == null ? "Sign-in cancelled" : "Signed in with " + provider, scheme.isEmpty() ? ""
                : "<a href=\"" + scheme + "://oauth?state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)
                + "\">Back to the game</a>");
    }

    static String res(int code, String msg, Map<String, Object> data) {
        return Http.json(Http.map("code", code, "msg", msg, "data", data == null ? Map.of() : data));
    }

    static boolean validName(String u) { return u.matches("^[A-Za-z0-9_]{4,20}$"); }
    static boolean validPassword(String pw) { return pw.length() >= 6 && pw.length() <= 32; }
    static boolean gone(Account a) { return a.deleted || a.deleteAt > 0 && now() >= a.deleteAt; }

    static Account create(String loginType, Map<String, String> p) {
        Account a = new Account();
        a.uid = String.valueOf(100000 + ++seq);
        a.loginType = loginType;
        a.regPartner = p.getOrDefault("partner_id", "");
        return a;
    }

    static String login(Account a, Map<String, String> p, boolean isNew) {
        if (gone(a)) return res(2004, "account deleted", null);
        if (banned.contains(a.uid)) return res(2011, "account banned", null);
        String token = Http.hex(16);
        sessions.put(token, a);
        return res(0, "ok", user(a, token, p, isNew));
    }

    static String ticket(Account a) {
        String t = Http.hex(16);
        tickets.put(t, a);
        ticketExp.put(t, now() + 600);
        return t;
    }

    static Map<String, Object> user(Account a, String token, Map<String, String> p, boolean isNew) {
        String t = ticket(a), ph = a.phone;
        String masked = ph.isEmpty() ? "" : "0" + ph.substring(2, 4) + "****" + ph.substring(ph.length() - 3);
        return Http.map("uid", a.uid, "token", token, "ticket", t, "ticket_exp", ticketExp.get(t), "login_type",
                a.loginType, "username", a.username, "display_name", a.username, "bound", !a.username.isEmpty(),
                "is_new", isNew, "partner_id", p.getOrDefault("partner_id", ""), "reg_partner_id", a.regPartner,
                "phone", masked, "phone_verified", a.phoneVerified);
    }

    static String api(String r, Map<String, String> p) {
        String u = p.getOrDefault("username", ""), pw = p.getOrDefault("password", "");
        switch (r) {
            case "app/config":
                if (configFailing) return res(1002, "config unavailable", null);
                Map<String, Object> c = new LinkedHashMap<>(config);
                c.putAll(Http.map("pay_channel", payChannel, "delete_delay", deleteDelaySeconds, "server_time", now()));
                return res(0, "ok", c);
            case "account/login": {
                Account a = byName.get(u);
                return a == null || !pw.equals(a.password) ? res(2003, "wrong username or password", null) : login(a, p, false);
            }
            case "account/register": {
                if (!validName(u) || !validPassword(pw)) return res(2009, "bad username or password format", null);
                if (byName.containsKey(u)) return res(2008, "username exists", null);
                Account a = create("account", p);
                a.username = u;
                a.password = pw;
                byName.put(u, a);
                return login(a, p, true);
            }
            case "account/guest": {
                String key = p.getOrDefault("guest_key", "");
                if (!key.matches("^[0-9a-f]{64}$")) return res(1003, "bad guest_key", null);
                Account a = guests.get(key);
                if (a == null) guests.put(key, create("guest", p));
                return login(guests.get(key), p, a == null);
            }
            case "account/social": {
                String[] t = socialTokens.remove(p.getOrDefault("token", ""));
                String provider = p.getOrDefault("provider", "");
                if (t == null || !t[0].equals(provider)) return res(2006, "social login failed", null);
                Account a = socials.get(provider + ":" + t[1]);
                if (a == null) socials.put(provider + ":" + t[1], create(provider, p));
                return login(socials.get(provider + ":" + t[1]), p, a == null);
            }
            case "event/track": {
                Account a = sessions.get(p.getOrDefault("token", ""));
                events.add(Map.of("uid", a == null ? "" : a.uid, "name", p.getOrDefault("name", ""), "params",
                        p.getOrDefault("params", "")));
                return res(0, "ok", null);
            }
            default:
                break;
        }
        // Everything below needs a live session: uid + token.
        String token = p.getOrDefault("token", "");
        Account a = sessions.get(token);
        if (a == null || !a.uid.equals(p.get("uid"))) return res(2005, "session expired", null);
        if (gone(a)) return res(2004, "account deleted", null);
        if (banned.contains(a.uid)) return res(2011, "account banned", null);
        Map<String, String> o = orders.get(p.getOrDefault("order_id", ""));
        if (o != null && !o.get("uid").equals(a.uid)) o = null;
        switch (r) {
            case "account/resume":
                return res(0, "ok", user(a, token, p, false));
            case "account/logout":
                sessions.remove(token);
                return res(0, "ok", null);
            case "account/ticket": {
                String t = ticket(a);
                return res(0, "ok", Http.map("ticket", t, "ticket_exp", ticketExp.get(t)));
            }
            case "account/bind_password":
                if (!a.username.isEmpty()) return res(2010, "already bound", null);
                if (!validName(u) || !validPassword(pw)) return res(2009, "bad username or password format", null);
                if (byName.containsKey(u)) return res(2008, "username exists", null);
                a.username = u;
                a.password = pw;
                byName.put(u, a);
                return res(0, "ok", user(a, token, p, false));
            case "account/change_password":
                if (a.password == null || !a.password.equals(p.get("old_password"))) return res(2003, "wrong password", null);
                if (!validPassword(p.getOrDefault("new_password", ""))) return res(2009, "bad password format", null);
                a.password = p.get("new_password");
                return res(0, "ok", user(a, token, p, false));
            case "account/delete_request":
                if (deleteDelaySeconds <= 0) a.deleted = true; else a.deleteAt = now() + deleteDelaySeconds;
                return res(0, "ok", Http.map("status", a.deleted ? "deleted" : "scheduled", "delete_at", a.deleteAt));
            case "account/delete_cancel":
                a.deleteAt = 0;
                return res(0, "ok", Http.map("delete_at", 0));
            case "account/delete_status":
                return res(0, "ok", Http.map("delete_at", a.deleteAt, "server_time", now()));
            case "phone/send_otp": {
                String phone = p.getOrDefault("phone", "");
                if ("off".equals(config.get("phone_verify"))) return res(2007, "phone verification is off", null);
                if (!phone.matches("^84(3|5|7|8|9)[0-9]{8}$")) return res(2012, "invalid phone", null);
                String masked = "0" + phone.substring(2, 4) + "****" + phone.substring(phone.length() - 3);
                if (a.phoneVerified && phone.equals(a.phone))
                    return res(0, "ok", Http.map("phone_masked", masked, "expires_in", 0, "resend_after", 0));
                Otp otp = new Otp();
                otp.phone = phone;
                otp.code = String.format("%06d", Http.RND.nextInt(1000000));
                otp.exp = now() + 300;
                otps.put(a.uid, otp);
                return res(0, "ok", Http.map("phone_masked", masked, "expires_in", 300, "resend_after",
                        config.get("otp_resend"), "debug_code", "1".equals(p.get("debug")) ? otp.code : null));
            }
            case "phone/verify_otp": {
                Otp otp = otps.get(a.uid);
                if (otp == null || !otp.phone.equals(p.get("phone")) || now() > otp.exp) return res(2015, "code expired", null);
                if (!otp.code.equals(p.get("code"))) {
                    if (--otp.left <= 0) otps.remove(a.uid);
                    return res(2016, "wrong code", Http.map("left", otp.left));
                }
                otps.remove(a.uid);
                a.phone = otp.phone;
                a.phoneVerified = true;
                return res(0, "ok", user(a, token, p, false));
            }
            case "role/submit": {
                Map<String, String> role = new LinkedHashMap<>(p);
                role.remove("token");
                role.remove("r");
                roles.add(role);
                return res(0, "ok", null);
            }
            case "pay/create": {
                if (p.getOrDefault("product_id", "").isEmpty() || p.getOrDefault("cp_order_id", "").isEmpty())
                    return res(1003, "missing product_id or cp_order_id", null);
                String id = "N" + now() + (++seq), ch = "store".equals(p.get("force_channel")) ? "store" : payChannel;
                Map<String, String> order = new LinkedHashMap<>();
                for (String k : new String[]{"cp_order_id", "product_id", "amount", "currency"}) order.put(k, p.getOrDefault(k, ""));
                order.put("order_id", id);
                order.put("uid", a.uid);
                order.put("channel", ch);
                order.put("status", "unpaid");
                orders.put(id, order);
                return res(0, "ok", Http.map("order_id", id, "channel", ch, "web_url",
                        "web".equals(ch) ? base + "/pay_page.php?order_id=" + id : null));
            }
            case "pay/status":
                return o == null ? res(3006, "order not found", null)
                        : res(0, "ok", Http.map("order_id", o.get("order_id"), "status", o.get("status")));
            case "pay/test_complete":
                if (o == null) return res(3006, "order not found", null);
                o.put("status", "paid");
                return res(0, "ok", Http.map("order_id", o.get("order_id"), "status", "paid"));
            case "pay/google_verify": {
                String pt = p.getOrDefault("purchase_token", ""), oid = p.getOrDefault("order_id", "");
                if (!p.getOrDefault("product_id", "").equals(purchases.get(pt))) return res(3003, "receipt invalid", null);
                if (!oid.isEmpty() && o == null) return res(3006, "order not found", null);
                if (o != null && !purchaseOrders.containsKey(pt)) {
                    purchaseOrders.put(pt, oid);
                    o.put("status", "paid");
                }
                return res(0, "ok", Http.map("order_id", purchaseOrders.getOrDefault(pt, ""), "status", "paid"));
            }
            default:
                return res(1003, "unknown path " + r, null);
        }
    }
}
