/*
 * Exercises the GooglePlay billing plug-in through the running app against a BillingClient whose
 * catalog and static switches decide every answer. Each play call runs one action and idles the
 * main looper, so the client's posted answers reach that call's result list. The tests check
 * product queries on both the ProductDetails and SkuDetails paths, unpaid and paid billing flows,
 * which callback a purchase reaches, consuming owned purchases, and an unknown action.
 */
package org.lantanix.googleplay;

import static com.zenrovia.escape.sshbygoogle.AppRun.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.zenrovia.escape.sshbygoogle.AppRun;

import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {
    private PluginManager plugins;

    @After
    public void restoreFeatures() {
        // The client's switch is static, so it is reset after each test. The paid-flow switch
        // clears itself when a flow uses it.
        BillingClient.setProductDetailsUnsupported(false);
    }

    private List<PluginResult> play(String action, String args) {
        // The first call of a test starts the app, and later calls reuse it.
        if (plugins == null) {
            plugins = AppRun.plugins(AppRun.start().get());
        }
        List<PluginResult> results = call(plugins, "GooglePlay", action, args);
        AppRun.idle();
        return results;
    }

    /**
     * Asserts exactly one result with the given status ordinal and parses its message as a JSON
     * object.
     */
    private static JSONObject only(List<PluginResult> results, int status) throws Exception {
        assertEquals(1, results.size());
        assertEquals(status, results.get(0).getStatus());
        return new JSONObject(results.get(0).getMessage());
    }

    @Test
    public void createBillingClientConnects() {
        List<PluginResult> results = play("createBillingClient", "[]");
        assertEquals(1, results.size());
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
        assertEquals("\"callback message\"", results.get(0).getMessage());
        // The connection callback stays open, so later purchase updates can arrive on it.
        assertTrue(results.get(0).getKeepCallback());
    }

    private void assertCatalogProducts() throws Exception {
        // "nope" is not in the catalog, so only two products come back, keyed by their IDs.
        JSONObject products = only(play("queryProducts", "[[\"coins_100\",\"nope\",\"hint_pack\"]]"), PluginResult.Status.OK.ordinal());
        assertEquals(2, products.length());
        assertFalse(products.has("nope"));
        JSONObject coins = products.getJSONObject("coins_100");
        assertEquals("coins_100", coins.getString("ID"));
        assertEquals("100 Coins", coins.getString("LocalizedName"));
        assertEquals("A pouch of 100 coins", coins.getString("LocalizedDescription"));
        assertEquals("$0.99", coins.getString("LocalizedPrice"));
        assertEquals("USD", coins.getString("Currency"));
        // Price is the number behind LocalizedPrice: $0.99 gives 0.99.
        assertEquals(0.99, coins.getDouble("Price"), 1e-6);
        assertEquals("EUR", products.getJSONObject("hint_pack").getString("Currency"));
    }

    @Test
    public void queryProductsAnswersTheKnownIds() throws Exception {
        assertCatalogProducts();
    }

    @Test
    public void queryProductsFallsBackToSkuDetails() throws Exception {
        // With ProductDetails reported unsupported, the plug-in takes the SkuDetails path and must
        // give the same answer.
        BillingClient.setProductDetailsUnsupported(true);
        assertCatalogProducts();
    }

    @Test
    public void unpaidFlowAnswersAnError() throws Exception {
        play("createBillingClient", "[]");
        JSONObject error = only(play("launchBillingFlow", "[\"coins_100\"]"), PluginResult.Status.ERROR.ordinal());
        // Without payNextFlow the client answers USER_CANCELED, which reaches the flow's call as
        // an ERROR.
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, error.getInt("code"));
        assertFalse(error.getString("message").isEmpty());
        // queryPurchases sends one result per owned purchase, and nothing is owned here.
        assertTrue(play("queryPurchases", "[]").isEmpty());
    }

    private static void assertPurchase(PluginResult result, String productId) throws Exception {
        // A purchase result is an array: the signed JSON (signedData plus signature), then the
        // orderId, then the productId.
        JSONArray purchase = new JSONArray(result.getMessage());
        JSONObject signed = new JSONObject(purchase.getString(0));
        assertEquals(productId, signed.getJSONObject("signedData").getString("productId"));
        assertEquals(purchase.getString(1), signed.getJSONObject("signedData").getString("orderId"));
        assertFalse(signed.getString("signature").isEmpty());
        assertEquals(productId, purchase.getString(2));
    }

    @Test
    public void paidFlowReachesTheFlowsCallbackThenIsConsumed() throws Exception {
        List<PluginResult> connection = play("createBillingClient", "[]");
        BillingClient.payNextFlow();
        List<PluginResult> flow = play("launchBillingFlow", "[\"remove_ads\"]");
        assertEquals(1, flow.size());
        assertPurchase(flow.get(0), "remove_ads");
        // The purchase reached the flow's callback, not the connection's, which still holds only
        // its setup message.
        assertEquals(1, connection.size());

        List<PluginResult> owned = play("queryPurchases", "[]");
        assertEquals(1, owned.size());
        assertPurchase(owned.get(0), "remove_ads");

        // handlePurchase of a product that is not owned sends nothing and leaves remove_ads owned.
        // Handling remove_ads then consumes it.
        assertTrue(play("handlePurchase", "[\"coins_100\"]").isEmpty());
        assertEquals(1, play("queryPurchases", "[]").size());
        assertTrue(play("handlePurchase", "[\"remove_ads\"]").isEmpty());
        assertTrue(play("queryPurchases", "[]").isEmpty());
    }

    @Test
    public void skuDetailsFlowReportsToTheConnectionsCallback() throws Exception {
        BillingClient.setProductDetailsUnsupported(true);
        List<PluginResult> connection = play("createBillingClient", "[]");
        BillingClient.payNextFlow();
        // On the SkuDetails path the flow's call sends nothing, and the purchase arrives as the
        // connection callback's second result.
        assertTrue(play("launchBillingFlow", "[\"coins_100\"]").isEmpty());
        assertEquals(2, connection.size());
        assertPurchase(connection.get(1), "coins_100");
    }

    @Test
    public void unknownActionIsInvalid() {
        // refund is not an action of the plug-in, so execute returns false and AppRun.call answers
        // INVALID_ACTION.
        List<PluginResult> results = play("refund", "[]");
        assertEquals(1, results.size());
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), results.get(0).getStatus());
    }
}
