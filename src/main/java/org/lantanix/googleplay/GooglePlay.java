/*
 * Bridges JavaScript calls from a Cordova app to the Google Play Billing library for one-time
 * in-app products. execute hands each action to an asynchronous billing call, and that call's
 * listener answers through the caller's CallbackContext, mostly with kept-open results so that one
 * callback can receive several messages. initialize must run first, because it builds the client
 * and registers this class as the purchase listener; createBillingClient then connects and
 * registers the long-lived callback that receives purchase updates. Purchases that arrive are
 * stored by product id in purchaseMap until a handlePurchase action consumes them, and product
 * queries fill a details cache that later purchase launches reuse. A feature flag chooses between
 * the ProductDetails calls and the older SkuDetails calls throughout.
 */
package org.lantanix.googleplay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PurchasesUpdatedListener so that the client built in initialize reports every
 * purchase flow result to onPurchasesUpdated.
 */
public class GooglePlay extends CordovaPlugin implements PurchasesUpdatedListener {
    private BillingClient mBillingClient = null;
    /**
     * Set in initialize and checked again after each successful connection; while false, launches
     * and product queries take the SkuDetails variants.
     */
    private boolean mSupportProductDetailsAPI = false;

    /**
     * Holds the last SkuDetails list from either fallback query; each listener iterates it right
     * after assigning it.
     */
    private List<SkuDetails> skuDetailsList = null;

    // 使用CallbackContext来回调JavaScript侧的应答
    public CallbackContext mCurrentPurchaseStateCallbackContext = null;
    /**
     * The current callback is one-shot: beginPurchase sets it after a successful launch, and the
     * first onPurchasesUpdated clears it. The pending callback is the one from createBillingClient
     * and stays set, receiving purchase updates whenever no current callback is waiting.
     */
    public CallbackContext mPendingPurchaseStateCallbackContext = null;

    /**
     * Unacknowledged purchases keyed by their first product id, filled by queryPurchases and
     * onPurchasesUpdated and drained by the handlePurchase action; a second purchase of the same
     * product replaces the first.
     */
    private ConcurrentHashMap<String,Purchase> purchaseMap = new ConcurrentHashMap<>();

    /**
     * ProductDetails keyed by product id, filled only by QuerySKUInfo, so launchBillingFlow can
     * skip the details query for products already listed.
     */
    private HashMap<String,ProductDetails> mProductDetailsCache = new HashMap<>();

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        // Stores the callback as the pending purchase listener before connecting, so purchases
        // reported later reach JavaScript even when no launch is in flight.
        if (action.equals("createBillingClient")) {
            mPendingPurchaseStateCallbackContext = callbackContext;
            this.startConnection(callbackContext);
            return true;
        } else if(action.equals("queryPurchases")) {
            this.queryPurchases(callbackContext);
            return true;
        } else if(action.equals("launchBillingFlow")) {
            String productID = args.getString(0);
            this.querySkuDetailsAsync(productID, callbackContext);
            return true;
        } else if(action.equals("handlePurchase")) {
            String productID = args.getString(0);
            if (purchaseMap.containsKey(productID)) {
                this.handlePurchase(purchaseMap.get(productID));
                purchaseMap.remove(productID);
            }
            return true;
        } else if ("queryProducts".equals(action)) {
            JSONArray productIds = args.getJSONArray(0);
            this.QuerySKUInfo(productIds,callbackContext);
            return true;
        }
        // Returning false tells Cordova the action is not handled.
        return false;
    }

    private JSONArray getResultJSONArrayByPurchases(Purchase purchase)
    {
        JSONArray output = new JSONArray();
        // The first element is a string of JSON text wrapping the purchase's original JSON and its
        // signature; the order id and the first product id follow as the second and third
        // elements.
        output.put( "{\"signedData\": "+ purchase.getOriginalJson() +", \"signature\":\""+ purchase.getSignature() +"\"}");
        output.put(purchase.getOrderId());
        output.put(purchase.getProducts().get(0));
        return output;
    }

    private void notifyClientErrorMessage(BillingResult billingResult,CallbackContext pendingCallback) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", billingResult.getResponseCode());
            json.put("message", billingResult.getDebugMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginResult result = new PluginResult(PluginResult.Status.ERROR, json);
        // Keeping the callback open lets the same JavaScript callback receive later results, such
        // as a purchase after a failed attempt.
        result.setKeepCallback(true);
        pendingCallback.sendPluginResult(result);
    }

    private void queryPurchases(CallbackContext cb) {
        // Only in-app products are queried; the listener reports each purchased but unacknowledged
        // purchase as its own kept-open OK result and stores it for handlePurchase.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
        mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult arg0, List<Purchase> list) {
                for (final Purchase purchase : list) {
                    int purchaseState = purchase.getPurchaseState();
                    if(purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                        final String productId = purchase.getProducts().get(0);
                        purchaseMap.put(productId,purchase);
                        JSONArray output =  getResultJSONArrayByPurchases(purchase);
                        PluginResult result = new PluginResult(PluginResult.Status.OK,output);
                        result.setKeepCallback(true);
                        cb.sendPluginResult(result);
                    }
                }
            }
        });
    }

    /**
     * Handles the purchase by consuming it if it is purchased and not yet acknowledged
     * @param purchase Purchase to be handled
     */
    private void handlePurchase(Purchase purchase) {
        // Consuming lets the product be bought again; purchases not in PURCHASED state, or already
        // acknowledged, are left untouched.
        int purchaseState = purchase.getPurchaseState();
        if(purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    switch (billingResult.getResponseCode()) {
                        case BillingClient.BillingResponseCode.OK:
                            break;
                        default:
                            break;
                    }

                }
            };
            mBillingClient.consumeAsync(consumeParams, listener);
        }
    }

    // onPurchasesUpdated gets called when the user buys the product
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Picks where this result goes: a waiting current callback wins and is cleared so it
        // answers only once, otherwise the pending createBillingClient callback is used and kept.
        CallbackContext pendingCallback = null;
        boolean isErrorMessage = false;
        if(mCurrentPurchaseStateCallbackContext != null) {
            pendingCallback = mCurrentPurchaseStateCallbackContext;
            mCurrentPurchaseStateCallbackContext = null;
            // A waiting purchase call expects an answer, so the flag starts as error and is
            // cleared only once a purchased item is reported; for example, a cancelled flow gives
            // a non-OK code and the current callback receives its code and message.
            isErrorMessage = true;
        } else if(mPendingPurchaseStateCallbackContext != null) {
            pendingCallback = mPendingPurchaseStateCallbackContext;
            // The pending callback stays registered and receives only purchase results, never an
            // error.
            isErrorMessage = false;
        }
        final int purchaseFlag = billingResult.getResponseCode();
        if (purchaseFlag == BillingClient.BillingResponseCode.OK && list != null)   {
            for (final Purchase purchase : list) {
                // Purchases in any other state, such as pending ones, are neither stored nor
                // reported here.
                if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                final String productId = purchase.getProducts().get(0);
                purchaseMap.put(productId,purchase);
                if(pendingCallback != null) {
                    JSONArray output =  getResultJSONArrayByPurchases(purchase);
                    PluginResult result = new PluginResult(PluginResult.Status.OK,output);
                    result.setKeepCallback(true);
                    pendingCallback.sendPluginResult(result);
                    isErrorMessage = false;
                }
            }
        }
        // When neither callback is set, isErrorMessage stays false, so the null callback is never
        // passed on.
        if(isErrorMessage) {
            notifyClientErrorMessage(billingResult,pendingCallback);
        }
    }

    private void startConnection(CallbackContext cb) {
        // A successful setup sends a kept-open OK to the createBillingClient callback; a failed
        // one only logs and leaves the callback unanswered.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    System.out.println("Finished=======连接google成功");
                    // The feature check needs a connected client, so it is made again on each setup.
                    mSupportProductDetailsAPI = mBillingClient.isFeatureSupported("fff").getResponseCode() == BillingClient.BillingResponseCode.OK;
                    PluginResult result = new PluginResult(PluginResult.Status.OK,"callback message");
                    result.setKeepCallback(true);
                    cb.sendPluginResult(result);
                }
                else {
                    System.out.println("Finished=======连接google失败");
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects with the same callback, so a later successful setup answers it again.
                startConnection(cb);
            }
        });
    }

    /**
     * Older launch path: queries the single id as an in-app SkuDetails and launches a flow for
     * each returned entry. It never sets the current callback, so the outcome reaches JavaScript
     * through the pending callback from createBillingClient.
     */
    private void querySkuDetailsAsync_fallback_to_sku(String productId, CallbackContext cb)
    {
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    GooglePlay.this.skuDetailsList = skuDetailsList;
                    for (SkuDetails skuDetails : GooglePlay.this.skuDetailsList)
                    {
                        BillingResult b = mBillingClient.launchBillingFlow(cordova.getActivity(), BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
                        // Only a failed launch is reported here; the result of a successful one
                        // arrives later through onPurchasesUpdated.
                        if (b.getResponseCode() !=  BillingClient.BillingResponseCode.OK) {
                            notifyClientErrorMessage(b,cb);
                        }
                    }
                } else {
                    notifyClientErrorMessage(billingResult,cb);
                }
            }
        });
    }

    /**
     * Takes one of three paths: the SkuDetails fallback, a cached ProductDetails from an earlier
     * queryProducts call, or a fresh one-product query whose first result is launched.
     */
    private void querySkuDetailsAsync(String productId,CallbackContext cb) {
        if (!mSupportProductDetailsAPI)  {
            querySkuDetailsAsync_fallback_to_sku(productId,cb);
            return;
        }
        if (mProductDetailsCache.containsKey(productId))
        {
            beginPurchase(mProductDetailsCache.get(productId),cb);
            return;
        }
        List<QueryProductDetailsParams.Product> queryList = new ArrayList<>();
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .setProductId(productId).build();
        queryList.add(product);
        final QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(queryList)
                .build();
        this.mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,  (billingResult, productDetailsList) -> {
            // An OK response with an empty list is also passed to notifyClientErrorMessage,
            // carrying the query's own code.
            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                beginPurchase(productDetailsList.get(0), cb);
            } else {
                notifyClientErrorMessage(billingResult,cb);
            }
        });

    }

    /**
     * Builds a one-product flow. Only a successful launch makes cb the current callback, so a
     * failed launch gets its error here and onPurchasesUpdated is not left waiting on it.
     */
    private void beginPurchase(ProductDetails productDetails ,CallbackContext cb)
    {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setProductDetailsParamsList(productDetailsParamsList);
        BillingResult b = mBillingClient.launchBillingFlow(cordova.getActivity(), builder.build());
        if (b.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            notifyClientErrorMessage(b,cb);
        } else {
            mCurrentPurchaseStateCallbackContext = cb;
        }
    }


    @Override
    public void initialize(final CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Reset here so each initialization starts with an empty cache.
        mProductDetailsCache = new HashMap<>();
        // enablePendingPurchases is set before build, and this instance is registered as the
        // listener for every purchase flow result.
        mBillingClient = BillingClient.newBuilder(cordova.getActivity()).setListener(this).enablePendingPurchases().build();
        // Chooses between the ProductDetails path and the SkuDetails fallback in both launch and
        // product queries. An unconnected client answers no here, so each connection checks again.
        mSupportProductDetailsAPI = mBillingClient.isFeatureSupported("fff").getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    private void QuerySKUInfo_fallback(JSONArray productIds,final CallbackContext cb) {
        List<String> skuList = new ArrayList<>();
        // Ids that cannot be read as strings are skipped silently, so the query covers only the
        // readable ones.
        for (int j = 0; j < productIds.length(); j++) {
            try {
                skuList.add(productIds.getString(j));
            }catch (JSONException e) {

            }
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                JSONObject json = new JSONObject();
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    GooglePlay.this.skuDetailsList = skuDetailsList;
                    for (SkuDetails skuDetails : GooglePlay.this.skuDetailsList) {
                        String productID;
                        String productName;
                        JSONObject productInfo;
                        try {
                            productID = skuDetails.getSku();
                            productName = skuDetails.getTitle();
                            String skuDetailsJson = skuDetails.getOriginalJson();
                            if (skuDetailsJson != null) {
                                JSONObject object = new JSONObject(skuDetailsJson);
                                // A name field in the raw SKU JSON replaces the title as the
                                // localized name.
                                if (object.has("name")) {
                                    productName = object.getString("name");
                                }
                            }
                            productInfo = new JSONObject();
                            productInfo.put("ID",productID);
                            productInfo.put("LocalizedPrice",skuDetails.getPrice());
                            productInfo.put("LocalizedName", productName);
                            productInfo.put("LocalizedDescription",skuDetails.getDescription());
                            productInfo.put("Currency",skuDetails.getPriceCurrencyCode());
                            // Micros become currency units: 990000 micros gives 0.99.
                            double price = skuDetails.getPriceAmountMicros() / 1000000.0;
                            productInfo.put("Price",price);
                            // Results are keyed by product id; an entry whose JSON building fails
                            // is left out.
                            json.put(productID,productInfo);
                        } catch (JSONException e) {
                            continue;
                        }
                    }
                }
                // success runs even after a failed query, so JavaScript gets an empty object
                // rather than an error.
                cb.success(json);
            }
        });
    }

    /**
     * Queries all ids in one ProductDetails request, caches each result for later launches, and
     * answers with an object keyed by product id holding price, name, description and currency.
     */
    private void QuerySKUInfo(JSONArray productIds,final CallbackContext cb)
    {
        if (!mSupportProductDetailsAPI)
        {
            QuerySKUInfo_fallback(productIds,cb);
            return;
        }
        List<QueryProductDetailsParams.Product> queryList = new ArrayList<>();
        for (int i = 0; i < productIds.length(); i++) {
            try {
                String productId = productIds.getString(i);
                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .setProductId(productId).build();
                queryList.add(product);
            } catch (JSONException e) {

            }
        }
        final QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(queryList)
                .build();
        this.mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,  (billingResult, productDetailsList) -> {
            JSONObject json = new JSONObject();
            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                for (ProductDetails productDetails : productDetailsList)  {
                    JSONObject productInfo = new JSONObject();
                    String productID = productDetails.getProductId();
                    // Caching happens before the offer check, so a product without a one-time
                    // offer is still cached even though it is left out of the reply.
                    mProductDetailsCache.put(productID,productDetails);
                    try {
                        productInfo.put("ID",productID);
                        ProductDetails.OneTimePurchaseOfferDetails p = productDetails.getOneTimePurchaseOfferDetails();
                        // The price fields come only from the one-time offer, so a product without
                        // one gets no entry in the reply.
                        if (p == null) continue;
                        productInfo.put("LocalizedPrice",p.getFormattedPrice());
                        productInfo.put("LocalizedName", productDetails.getName());
                        productInfo.put("LocalizedDescription",productDetails.getDescription());
                        productInfo.put("Currency",p.getPriceCurrencyCode());
                        // For example, 1990000 micros gives 1.99.
                        double price = p.getPriceAmountMicros() / 1000000.0;
                        productInfo.put("Price",price);
                        json.put(productID,productInfo);
                    } catch (JSONException e) {
                        continue;
                    }
                }
            }
            // As in the fallback, a failed query still answers with success and an empty object.
            cb.success(json);
        });
    }
}
