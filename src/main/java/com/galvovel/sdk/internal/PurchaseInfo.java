/*
 * Holds the purchase fields that the SDK keeps, and its string fields start empty instead of null.
 */
package com.galvovel.sdk.internal;

public final class PurchaseInfo {
    public String purchaseToken = "";
    public String productId = "";
    public int purchaseState;
    public String accountId = "";
    public String packageName = "";
}
