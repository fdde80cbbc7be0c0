// Stands in for the middleware's server (203.0.113.10:9006): GET /static/account/<market>.json (whether the own-SDK
// account switch shows) and POST /service/user/register (binds a platform account, signed by SdkTools's rule).
// Users live in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class MiddlewareServer {
    static String base;
    static int type, seq;
    static String msg, appKey;
    static final List<Map<String, String>> users = new ArrayList<>();

    public static synchronized String start() {
        if (base == null) {
            base = Http.start(MiddlewareServer::handle);
            reset();
        }
        return base;
    }

    public static synchronized void reset() {
        type = 1;
        msg = "Bind your account to keep playing";
        appKey = "";
        users.clear();
    }

    /** The status every /static/account/<market>.json answers: type 1 role list, 2 auto login, other closed. */
    public static synchronized void setStatus(int newType, String newMsg) {
        type = newType;
        msg = newMsg;
    }

    /** The app key signs are checked with: the one the app hands SdkTools.init ("" until then, as in SdkTools). */
    public static synchronized void setAppKey(String key) { appKey = key; }

    /** Registered users: app_id, username, password, user_type, link_id, openid, login_key, token. */
    public static synchronized List<Map<String, String>> users() {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> u : users) l.add(new LinkedHashMap<>(u));
        return l;
    }

    static synchronized void handle(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if (path.matches("/static/account/[^/]+\\.json")) {
            Http.send(ex, 200, "application/json", Http.json(Http.map("msg", msg, "type", type)));
        } else if (path.equals("/service/user/register")) {
            Http.send(ex, 200, "application/json", Http.json(register(p)));
        } else {
            Http.send(ex, 404, "text/plain", "not found");
        }
    }

    static Map<String, Object> register(Map<String, String> p) {
        // SdkTools.getSign: md5 over the sorted "key=value&" pieces of every signed field, then the app key.
        TreeSet<String> pieces = new TreeSet<>();
        for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("sign")) pieces.add(e.getKey() + "=" + e.getValue() + "&");
        if (!md5(String.join("", pieces) + appKey).equals(p.get("sign"))) return Http.map("code", 0, "msg", "sign error");
        String name = p.getOrDefault("username", ""), pw = p.getOrDefault("password", "");
        if (name.isEmpty() || pw.isEmpty()) return Http.map("code", 0, "msg", "username and password required");
        Map<String, String> user = null;
        for (Map<String, String> u : users) if (u.get("username").equals(name)) user = u;
        if (user != null && !user.get("password").equals(pw)) return Http.map("code", 0, "msg", "username taken");
        if (user == null) {
            user = new LinkedHashMap<>();
            for (String k : new String[]{"app_id", "username", "password", "user_type", "link_id"}) user.put(k, p.getOrDefault(k, ""));
            user.put("openid", "mw" + (100000 + ++seq));
            users.add(user);
        }
        user.put("login_key", Http.hex(16));
        user.put("token", Http.hex(16));
        return Http.map("code", 1, "msg", "ok", "openid", user.get("openid"), "login_key", user.get("login_key"),
                "token", user.get("token"), "timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
