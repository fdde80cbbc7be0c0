/*
 * Robolectric tests of NovaSDK.pay across the store, web and test pay channels, with SdkServer
 * holding orders and BillingClient answering for billing. host() rebuilds the per-test Application
 * state (servers, billing, tracker, activity stack) while the SDK's static state carries over.
 * ready() therefore inits only once and logs in a guest when no user is left. Results arrive
 * through onPay into pays, and assertions check result codes against server order status and the
 * tokens billing still holds.
 */
package com.galvovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galvovel.sdk.internal.ActivityTracker;
import com.galvovel.sdk.internal.Strings;

import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.Host;
import standin.SdkServer;

/** Job 16: pay through NovaSDK.pay / debugCompleteOrder against the server and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // a_ must meet the SDK before its one init
public class PayTest {
    /**
     * Every onPay result in arrival order; host and ready clear it, so indexes start at 0 in each
     * test.
     */
    static final List<NovaPayResult> pays = new ArrayList<>();
    static final NovaListener listener = new NovaListenerAdapter() {
        @Override public void onPay(NovaPayResult r) { pays.add(r); }
    };
    /**
     * Carries over between tests like the SDK's statics, so init runs only on the first ready().
     */
    static boolean inited;
    /**
     * Numbers the cp order ids (cp1, cp2 and so on), never reused within this JVM.
     */
    static int seq;

    /** A fresh host activity; Robolectric makes a new Application per test while the SDK's statics stay. */
    static Activity host() {
        Host.servers();
        BillingClient.reset();
        SdkServer.setPayChannel("store");
        // Clearing the flag lets init install the tracker on this test's new Application instead
        // of skipping it.
        ActivityTracker.initialized = false; // install the tracker on this Application, as NovaInitProvider does
        ActivityTracker.init(RuntimeEnvironment.getApplication());
        Host.stack.clear();
        pays.clear();
        // The activity launched on the cleared stack is the one the SDK pays from.
        return Host.launch(Activity.class, new Intent());
    }

    /** Inited once (debug on, for the test channel) and logged in as a guest. */
    static void ready() {
        Activity a = host();
        if (!inited) {
            NovaSDK.init(a, new NovaConfig.Builder("standin-app", System.getProperty("galvovel.serverUrl"))
                    .debug(true).build(), listener);
            Host.settle();
            inited = true;
        }
        // An earlier test may have logged out, so a guest login happens only when needed.
        if (NovaSDK.getUser() == null) {
            NovaSDK.loginWith("guest");
            Host.settle();
        }
        assertNotNull(NovaSDK.getUser());
        // Drops any callbacks from init or login, so pays holds only this test's payments.
        pays.clear();
    }

    /** As GalvovelPlatform.showPayScene builds it. */
    static NovaPayParams order(String productId) {
        // A fresh cp order id on each call; the first call in the JVM gives cp1.
        NovaPayParams p = new NovaPayParams("cp" + ++seq, productId, "role1", "s1");
        p.amount = "0.99";
        return p;
    }

    static NovaPayResult pay(NovaPayParams p) {
        NovaSDK.pay(p);
        Host.settle();
        return last();
    }

    /**
     * The newest result, which assumes the last settle produced one.
     */
    static NovaPayResult last() {
        return pays.get(pays.size() - 1);
    }

    static String status(String orderId) {
        // Status of the server order with that id, or null when there is none.
        for (java.util.Map<String, String> o : SdkServer.orders()) if (o.get("order_id").equals(orderId)) return o.get("status");
        return null;
    }

    /** Purchase tokens Play still holds unconsumed. */
    static List<String> owned() {
        List<String> out = new ArrayList<>();
        // The callback appends each owned token, and the list is returned right after the call,
        // which relies on BillingClient answering before the query returns.
        BillingClient.newBuilder(null).build().queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), (r, l) -> l.forEach(p -> out.add(p.getPurchaseToken())));
        return out;
    }

    static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        // Depth-first search of the view tree; the loop condition ends at once for views that are
        // not groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    @Test
    public void a_payBeforeInitIs2001() {
        Activity a = host();
        NovaSDK.init(a, new NovaConfig(), listener); // invalid config: the listener is kept, the SDK stays un-inited
        Host.settle();
        NovaSDK.pay(order("gem_1"));
        Host.settle();
        // Even un-inited, the kept listener gets 2001 with the not_inited text.
        assertEquals(2001, last().code);
        assertEquals(Strings.translate("not_inited"), last().msg);
    }

    @Test
    public void storeChannel() {
        ready();
        NovaPayParams p = order("gem_1");
        NovaPayResult r = pay(p); // Play answers "user cancelled" unless a purchase is set
        assertEquals(1, r.code);
        assertEquals("cancel", r.status);
        assertEquals(p.cpOrderId, r.cpOrderId);
        // A cancelled purchase leaves the server's order unpaid.
        assertEquals("unpaid", status(r.orderId));

        // The next purchase gets token tok-s with state 1, unlike the pending 2 used in
        // restoreAfterLogin.
        BillingClient.setNextPurchase("tok-s", null, 1);
        // The server will accept this token for gem_1, so verification succeeds.
        SdkServer.registerPurchase("tok-s", "gem_1");
        r = pay(order("gem_1"));
        assertEquals(0, r.code);
        assertEquals("success", r.status);
        assertEquals("paid", status(r.orderId));
        assertTrue(owned().isEmpty()); // consumed after the server verified it
    }

    @Test
    public void storeFailures() {
        ready();
        // Billing lists only gem_other, so gem_x is unknown and pay answers 3001.
        BillingClient.setProducts("gem_other");
        assertEquals(3001, pay(order("gem_x")).code);
        // null brings back the default product list.
        BillingClient.setProducts((String[]) null);
        BillingClient.setNextPurchase("tok-bad", null, 1); // a token the server never issued
        NovaPayResult r = pay(order("gem_1"));
        assertEquals(3003, r.code);
        // The server rejects the token: 3003, and the order stays unpaid.
        assertEquals("unpaid", status(r.orderId));
        assertEquals(List.of("tok-bad"), owned()); // not consumed
    }

    @Test
    public void webChannel() {
        ready();
        SdkServer.setPayChannel("web");
        NovaPayResult r = pay(order("gem_w"));
        // The web channel answers 3004 when it opens the order in NovaWebPayActivity; the final
        // result follows when the page closes.
        assertEquals(3004, r.code);
        NovaWebPayActivity page = (NovaWebPayActivity) Host.top().get();
        // The page loads the server's pay_page.php for this order id.
        assertEquals(System.getProperty("galvovel.serverUrl") + "/pay_page.php?order_id=" + r.orderId,
                shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl());
        Host.tap("\u2715"); // closed unpaid
        assertTrue(page.isFinishing());
        // Closing unpaid gives code 1 for the same order.
        assertEquals(1, last().code);
        assertEquals(r.orderId, last().orderId);

        r = pay(order("gem_w"));
        assertEquals(3004, r.code);
        // The order is marked paid on the server before the back press, so leaving the page
        // reports 0.
        SdkServer.markPaid(r.orderId);
        Host.back();
        assertEquals(0, last().code);
        assertEquals(r.orderId, last().orderId);
        assertEquals(4, pays.size()); // 3004, 1, 3004, 0: each order reported once
    }

    @Test
    public void testChannelAndDebugComplete() {
        ready();
        SdkServer.setPayChannel("test");
        NovaPayResult r = pay(order("gem_t"));
        assertEquals(0, r.code);
        // The test channel completes at once with the message ok (test).
        assertEquals("ok (test)", r.msg);

        SdkServer.setPayChannel("store");
        String unpaid = pay(order("gem_t")).orderId; // cancelled in the store
        // debugCompleteOrder marks the cancelled store order paid on the server and reports 0.
        NovaSDK.debugCompleteOrder(unpaid);
        Host.settle();
        assertEquals(0, last().code);
        assertEquals(unpaid, last().orderId);
        assertEquals("paid", status(unpaid));
        NovaSDK.debugCompleteOrder("no-such-order");
        Host.settle();
        // An unknown order answers 3006.
        assertEquals(3006, last().code);
    }

    @Test
    public void restoreAfterLogin() {
        ready();
        BillingClient.setNextPurchase("tok-r", null, 2); // Play holds the payment as pending
        NovaPayResult pending = pay(order("gem_r"));
        // A pending purchase answers 3004 and leaves the order open.
        assertEquals(3004, pending.code);
        // Billing now holds the purchase with state 1, tagged with the pending order id.
        BillingClient.addOwned("tok-r", "gem_r", 1, pending.orderId, null); // it went through later
        SdkServer.registerPurchase("tok-r", "gem_r");
        NovaSDK.logout();
        Host.settle();
        // The next login finds the owned purchase, has the server verify it, reports 0 for the old
        // order and consumes the token.
        NovaSDK.loginWith("guest");
        Host.settle();
        assertEquals(0, last().code);
        assertEquals(pending.orderId, last().orderId);
        assertEquals("paid", status(pending.orderId));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void rejections() {
        ready();
        NovaPayParams noRole = order("gem_1");
        // An empty roleId is rejected with 1003 and a missing-field message; a null params object
        // also gives 1003.
        noRole.roleId = "";
        NovaSDK.pay(noRole);
        NovaSDK.pay(null);
        Host.settle();
        assertEquals(1003, pays.get(0).code);
        assertEquals("missing roleId", pays.get(0).msg);
        assertEquals(1003, pays.get(1).code);

        pays.clear();
        NovaSDK.pay(order("gem_1"));
        NovaSDK.pay(order("gem_2")); // while the first is under way
        Host.settle();
        // The second pay is refused with 3005 before the first finishes, and billing then cancels
        // the first with 1, for two results in all.
        assertEquals(3005, pays.get(0).code);
        assertEquals(1, pays.get(1).code);
        assertEquals(2, pays.size());

        NovaSDK.logout();
        Host.settle();
        int orders = SdkServer.orders().size();
        // Logged out: 2002 with the pay_not_login text, and no order is created on the server.
        assertEquals(2002, pay(order("gem_1")).code);
        assertEquals(Strings.translate("pay_not_login"), last().msg);
        assertEquals(orders, SdkServer.orders().size());
    }

    @Test
    public void payPageOpensOnlyOtherSchemesOutside() {
        host();
        NovaWebPayActivity page = Robolectric.buildActivity(NovaWebPayActivity.class, new Intent()
                .putExtra(NovaWebPayActivity.EXTRA_URL, System.getProperty("galvovel.serverUrl") + "/pay_page.php")).setup().get();
        WebView w = webView(page.getWindow().getDecorView());
        ShadowActivity s = shadowOf(page);
        // http and https links stay inside the WebView, so no activity starts.
        assertFalse(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "https://pay.example/checkout"));
        assertFalse(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://pay.example/checkout"));
        assertNull(s.getNextStartedActivity());
        // Any other scheme is handed to the system as an ACTION_VIEW intent, and the page consumes
        // the load.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "momo://pay?id=1"));
        Intent i = s.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("momo://pay?id=1", i.getDataString());
    }
}
