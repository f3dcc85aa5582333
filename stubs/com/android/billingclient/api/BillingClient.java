/*
 * Stand-in for the Google Play billing service, which these machines can't reach. Not the real
 * Play Billing Library.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

/**
 * Sells the products of catalog.json beside this file. Every listener is called later on the
 * main looper, as the real service answers. A flow ends unpaid unless a test has called
 * {@link #payNextFlow()}.
 */
public class BillingClient {
    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    /** The feature name that GooglePlay asks about for the ProductDetails API. */
    static final String PRODUCT_DETAILS = "fff";

    private static boolean sProductDetailsUnsupported = false;
    private static boolean sPayNextFlow = false;
    private static int sOrderCount = 0;

    private final PurchasesUpdatedListener mListener;
    /** Set once a connection has been set up; before that the client can't answer a feature check. */
    private boolean mConnected = false;
    private final Map<String, JSONObject> mCatalog = new LinkedHashMap<>();
    /** The purchases owned and not yet consumed, by purchase token. */
    private final Map<String, Purchase> mOwned = new LinkedHashMap<>();

    /** For tests only: whether the ProductDetails feature is reported as unsupported. */
    public static void setProductDetailsUnsupported(boolean unsupported) {
        sProductDetailsUnsupported = unsupported;
    }

    /** For tests only: the next billing flow is paid. */
    public static void payNextFlow() {
        sPayNextFlow = true;
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
        try (InputStream in = BillingClient.class.getResourceAsStream("catalog.json");
             Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONArray products = new JSONArray(scanner.useDelimiter("\\A").next());
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                mCatalog.put(product.getString("productId"), product);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the product catalog", e);
        }
    }

    /**
     * This stub ignores the context and its build checks nothing, whereas the real builder throws
     * when the context or the purchases listener is missing.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!mConnected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "the client is not connected");
        }
        if (PRODUCT_DETAILS.equals(feature) && !sProductDetailsUnsupported) {
            return ok();
        }
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, feature + " is not supported");
    }

    public void startConnection(BillingClientStateListener listener) {
        post(() -> {
            mConnected = true;
            listener.onBillingSetupFinished(ok());
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.mProducts) {
            if (mCatalog.containsKey(product.mProductId)) {
                found.add(new ProductDetails(new SkuDetails(mCatalog.get(product.mProductId))));
            }
        }
        post(() -> listener.onProductDetailsResponse(ok(), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.mSkus) {
            if (mCatalog.containsKey(sku)) {
                found.add(new SkuDetails(mCatalog.get(sku)));
            }
        }
        post(() -> listener.onSkuDetailsResponse(ok(), found));
    }

    /**
     * The activity is ignored and no purchase screen opens. The outcome depends only on
     * payNextFlow, not on a user.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.mSkuDetails.getSku();
        if (!mCatalog.containsKey(productId)) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, productId + " is not for sale");
        }
        if (!sPayNextFlow) {
            post(() -> mListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "the purchase was not paid"), null));
            return ok();
        }
        sPayNextFlow = false;
        Purchase purchase = newPurchase(productId);
        mOwned.put(purchase.getPurchaseToken(), purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        post(() -> mListener.onPurchasesUpdated(ok(), purchases));
        return ok();
    }

    private static Purchase newPurchase(String productId) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.0000-" + (++sOrderCount));
            json.put("productId", productId);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("acknowledged", false);
            String originalJson = json.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            // The signature is a Base64 SHA-256 digest of the purchase JSON, not a signature made
            // with Google Play's key, so it would not verify against an app's public key.
            return new Purchase(originalJson, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The product type in params is ignored, and every owned, unconsumed purchase is returned.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>(mOwned.values());
        post(() -> listener.onQueryPurchasesResponse(ok(), owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.mPurchaseToken;
        BillingResult result = mOwned.remove(token) != null ? ok()
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "the purchase is not owned");
        post(() -> listener.onConsumeResponse(result, token));
    }
}
