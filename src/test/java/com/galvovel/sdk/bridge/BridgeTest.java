/*
 * Exercises the four bridge front ends (NovaBridge, NovaJsBridge, NovaWebViewBridge and
 * NovaUnityBridge), which each take a method name plus a JSON argument string, answer at once with
 * a JSON result carrying a code, and push later outcomes as {"event":…,"data":…} strings. Before
 * each test, start() builds a fresh app, runs NovaInitProvider, opens a focused host activity and
 * clears the static event and Unity call lists. Tests run in name order because a_ relies on no
 * earlier test having initialized the SDK in this JVM. Later tests init it with the server URL
 * read from the galvovel.serverUrl system property.
 */
package com.galvovel.sdk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.galvovel.sdk.NovaInitProvider;
import com.galvovel.sdk.NovaSDK;
import com.galvovel.sdk.internal.SdkContext;
import com.galvovel.sdk.internal.Strings;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.SdkServer;

/** Job 18: the bridges (method name + JSON args in, JSON result and pushed events out) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // a_ runs before anything inits the SDK in this JVM
public class BridgeTest {
    /**
     * Shared by every test and cleared in start(); iterating a CopyOnWriteArrayList walks a
     * snapshot, so an event appended while has() loops cannot break the loop.
     */
    static final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * One constant, so every test hands addSink the very same sink instance.
     */
    static final NovaBridge.EventSink SINK = events::add;
    static Activity activity;

    @Before
    public void start() {
        Host.freshApp();
        // Runs the SDK's provider startup; b_ relies on it, because the guest warning appears on
        // the activity the provider tracked.
        Robolectric.setupContentProvider(NovaInitProvider.class);
        activity = Host.launch(Activity.class, null);
        Host.top().windowFocusChanged(true);
        // Both lists are static and outlive a test, so stale entries would shift the events.get(0)
        // and calls.get(0) checks.
        events.clear();
        UnityPlayer.calls.clear();
    }

    @After
    public void stop() {
        Host.closeAll();
    }

    static String initArgs() throws Exception {
        // If the property is unset, put("serverUrl", null) removes the key, and init then fails
        // with 1003 exactly as in a_.
        return new JSONObject().put("appId", "demo").put("serverUrl", System.getProperty("galvovel.serverUrl")).toString();
    }

    static JSONObject res(String json) throws Exception { return new JSONObject(json); }

    /**
     * Settles at most 40 rounds and stops as soon as done holds; it never fails by itself, so a
     * timeout shows up in the assertion that follows.
     */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) Host.settle();
    }

    /**
     * Substring match over every entry, so a part such as "\"init\"" matches an event name
     * wherever it sits in the JSON.
     */
    static boolean has(List<String> got, String part) {
        for (String s : got) if (s.contains(part)) return true;
        return false;
    }

    @Test
    public void a_rules_notInitedBadJsonUnknownMethod() throws Exception {
        NovaBridge.addSink(SINK);
        // Before init, refreshTicket answers 2001 synchronously and also queues a ticket event
        // carrying the same code, which reaches the sink only after settling.
        assertEquals(2001, res(NovaBridge.call("refreshTicket", null)).getInt("code"));
        Host.settle();
        assertEquals("ticket", new JSONObject(events.get(0)).getString("event"));
        assertEquals(2001, new JSONObject(events.get(0)).getJSONObject("data").getInt("code"));
        // Malformed JSON gives 1003, and so does well-formed JSON that lacks what loginWithToken
        // needs.
        assertEquals(1003, res(NovaBridge.call("login", "{bad")).getInt("code"));
        assertEquals(1003, res(NovaBridge.call("loginWithToken", "{}")).getInt("code"));
        // An empty argument string is accepted for getInfo, which still reports inited false.
        assertFalse(res(NovaBridge.call("getInfo", "")).getJSONObject("data").getBoolean("inited"));
        // An appId without a serverUrl is rejected with 1003 and leaves the SDK uninitialized.
        assertEquals(1003, res(NovaBridge.call("init", "{\"appId\":\"demo\"}")).getInt("code"));
    }

    @Test
    public void b_novaBridge_callAndSink() throws Exception {
        NovaBridge.addSink(SINK);
        // The synchronous code 0 only means the call was accepted; the init event arrives later
        // through the sink.
        assertEquals(0, res(NovaBridge.call("init", initArgs())).getInt("code"));
        await(() -> has(events, "\"init\""));
        assertEquals("{\"event\":\"init\",\"data\":{\"code\":0,\"msg\":\"ok\"}}", events.get(0));
        // After init, showPhoneVerify answers 2002, a different code from the not-inited 2001.
        assertEquals(2002, res(NovaBridge.call("showPhoneVerify", "{}")).getInt("code"));
        assertEquals(1003, res(NovaBridge.call("loginWith", "{}")).getInt("code"));
        NovaBridge.call("loginWith", "{\"type\":\"guest\"}");
        await(() -> has(events, "\"login\""));
        // The literal string "null" as arguments is accepted just like "" or "{}".
        JSONObject user = res(NovaBridge.call("getUser", "null")).getJSONObject("data");
        assertEquals(NovaSDK.getUser().getUid(), user.getString("uid"));
        assertTrue(Host.shows(Strings.translate("guest_warning"))); // on the activity the provider tracked
        NovaBridge.call("logout", "{}");
        Host.settle();
        assertTrue(events.get(events.size() - 1).startsWith("{\"event\":\"logout\""));
        // After logout, getUser answers with a null data field rather than an error code.
        assertTrue(res(NovaBridge.call("getUser", "")).isNull("data"));
    }

    @Test
    public void c_jsBridge_queuesUntilEvaluator() throws Exception {
        List<String> js = new CopyOnWriteArrayList<>();
        assertEquals(0, res(NovaJsBridge.call("init", initArgs())).getInt("code"));
        await(() -> SdkContext.INSTANCE.initialized);
        Host.settle();
        // No evaluator was set when init ran, so its event sat in the queue and is flushed the
        // moment setEvaluator is called.
        NovaJsBridge.setEvaluator(js::add); // no engine found: the init event waited in the queue
        // The event JSON is embedded as a JavaScript string literal, so its quotes appear
        // backslash-escaped inside the _onNative call.
        assertTrue(has(js, "NovaSDKNative._onNative(\"{\\\"event\\\":\\\"init\\\""));
        // With the evaluator now set, the ticket event goes straight to it instead of queueing.
        NovaJsBridge.call("refreshTicket", "{}");
        Host.settle();
        assertTrue(has(js, "\\\"event\\\":\\\"ticket\\\""));
    }

    @Test
    public void d_webViewBridge_pageCallsNovaNative() throws Exception {
        WebView page = new WebView(activity);
        NovaWebViewBridge.attach(page);
        Host.settle();
        // attach registers a JsApi under the name NovaNative, which is what the page's script
        // calls.
        NovaWebViewBridge.JsApi api = (NovaWebViewBridge.JsApi) shadowOf(page).getJavascriptInterface("NovaNative");
        assertEquals(0, res(api.call("init", initArgs())).getInt("code"));
        // String.valueOf guards against null, which is what the WebView reports before any script
        // has been evaluated.
        await(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("init"));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("_onNative(\"{\\\"event\\\":\\\"init\\\""));
        // getInfo echoes the appId given to init.
        assertEquals("demo", res(api.call("getInfo", "{}")).getJSONObject("data").getString("appId"));
    }

    @Test
    public void e_unityBridge_sendsToReceiver() throws Exception {
        assertEquals(0, res(NovaUnityBridge.call("init", initArgs())).getInt("code"));
        await(() -> has(UnityPlayer.calls, "init"));
        // Each event goes to the NovaSDKReceiver object's OnNovaEvent method, carrying the whole
        // event JSON as its message.
        assertEquals("NovaSDKReceiver.OnNovaEvent {\"event\":\"init\",\"data\":{\"code\":0,\"msg\":\"ok\"}}", UnityPlayer.calls.get(0));
    }
}
