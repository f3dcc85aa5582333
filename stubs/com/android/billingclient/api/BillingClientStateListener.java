/*
 * Stand-in for the Google Play billing service, which these machines can't reach. Not the real
 * Play Billing Library.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
