// Plain stand-in for Google Play Billing (com.android.billingclient), which Maven Central does not serve.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Answers synchronously on the caller's thread; unpaid (user cancelled) unless a test's own call sets otherwise. */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1, FEATURE_NOT_SUPPORTED = -2, OK = 0, USER_CANCELED = 1,
                SERVICE_UNAVAILABLE = 2, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5,
                ITEM_ALREADY_OWNED = 7, NETWORK_ERROR = 12;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        final Context context;
        PurchasesUpdatedListener listener;
        Builder(Context context) { this.context = context; }
        public Builder setListener(PurchasesUpdatedListener l) { listener = l; return this; }
        public Builder enablePendingPurchases(PendingPurchasesParams p) { return this; }
        public BillingClient build() { return new BillingClient(this); }
    }

    // ---- test knobs (the SDK never calls these) ----
    static int setupCode, consumeCode, nextCode;
    static List<String> products;
    static Purchase nextPurchase;
    static final List<Purchase> owned = new ArrayList<>();

    /** Back to the defaults: setup OK, every product exists, purchases cancelled, nothing owned, consume OK. */
    public static synchronized void reset() {
        setupCode = consumeCode = 0; nextCode = BillingResponseCode.USER_CANCELED;
        products = null; nextPurchase = null; owned.clear();
    }
    static { reset(); }

    /** Response code of every later startConnection (OK = ready). */
    public static synchronized void setSetupCode(int code) { setupCode = code; }
    /** Only these product ids exist (null: every asked id exists). */
    public static synchronized void setProducts(String... ids) { products = ids == null ? null : Arrays.asList(ids); }
    /** The next launchBillingFlow ends with this code and no purchase (default USER_CANCELED). */
    public static synchronized void setNextResult(int code) { nextCode = code; nextPurchase = null; }
    /** The next launchBillingFlow ends OK with this purchase (productId null: the bought one; state 1 purchased, 2 pending). */
    public static synchronized void setNextPurchase(String token, String productId, int state) {
        nextCode = BillingResponseCode.OK;
        nextPurchase = new Purchase(token, productId, state, null, null);
    }
    /** A purchase queryPurchasesAsync returns until it is consumed. */
    public static synchronized void addOwned(String token, String productId, int state, String accountId, String packageName) {
        owned.add(new Purchase(token, productId, state, accountId, packageName));
    }
    /** Response code of every later consumeAsync. */
    public static synchronized void setConsumeCode(int code) { consumeCode = code; }

    // ---- the API ----
    final Context context;
    final PurchasesUpdatedListener listener;
    boolean ready;

    BillingClient(Builder b) { context = b.context; listener = b.listener; }

    public static Builder newBuilder(Context context) { return new Builder(context); }

    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener l) {
        int code;
        synchronized (BillingClient.class) { code = setupCode; }
        ready = code == BillingResponseCode.OK;
        l.onBillingSetupFinished(new BillingResult(code, ready ? "" : "setup failed"));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product p : params.products)
                if (products == null || products.contains(p.productId)) found.add(new ProductDetails(p.productId));
        }
        l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        int code;
        Purchase p;
        synchronized (BillingClient.class) {
            code = nextCode;
            p = nextPurchase;
            setNextResult(BillingResponseCode.USER_CANCELED);
            if (p != null) {
                p = new Purchase(p.token, p.products.get(0) != null ? p.products.get(0) : params.product.productId,
                        p.state, params.accountId, context != null ? context.getPackageName() : "");
                if (p.state == 1) owned.add(p);
            }
        }
        listener.onPurchasesUpdated(new BillingResult(code, code == 0 ? "" : "billing " + code), p == null ? null : List.of(p));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> list;
        synchronized (BillingClient.class) { list = new ArrayList<>(owned); }
        l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        int code;
        synchronized (BillingClient.class) {
            code = consumeCode;
            if (code == BillingResponseCode.OK) owned.removeIf(p -> p.token.equals(params.token));
        }
        l.onConsumeResponse(new BillingResult(code, ""), params.token);
    }
}
