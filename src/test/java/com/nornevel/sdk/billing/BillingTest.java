/*
 * Tests purchasing from two sides. The first side is the game activity's product-list and buy
 * calls, checked through messages to the game and server records. The second is IabHelper used
 * directly against a bound billing service that answers every buy request. The last test signs
 * purchase data with a private key, so the helper's check against the app's public key passes. It
 * then reuses that signature on altered data, so the check fails.
 */
package com.nornevel.sdk.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.StandInBillingService;
import com.nornevel.sdk.util.billing.google.IabHelper;
import com.nornevel.sdk.util.billing.google.IabResult;
import com.nornevel.sdk.util.billing.google.Purchase;
import com.nornevel.sdk.util.ghw.GhwPaymentType;
import com.welneza.lancetown.HostTestCase;
import com.welneza.lancetown.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class BillingTest extends HostTestCase {

    @Test
    public void theProductListComesWithPricesAndAgainTheSame() throws Exception {
        UnityPlayerActivity game = startGame();
        // startGame has already sent one OnGetProductList with data "0|"; asking again must send
        // the very same message, making two.
        assertEquals("0|", unityData("OnGetProductList"));
        game.GetProductList();
        waitFor("second list", () -> unityMessages().stream().filter(m -> m.equals("OnGetProductList 0|")).count() == 2);

        final List<GhwProductInfo> products = new ArrayList<GhwProductInfo>();
        // The same list queried through the proxy; the listener keeps only onResult's products.
        GhwSdkIabProxy.queryProductList(GhwPaymentType.GOOGLE, new GhwQueryProductListener() {
            public void onStart() {
            }

            public void onProgress(int code, int progress, String msg) {
            }

            @Override
            public void onResult(int code, int progress, String msg, List<GhwProductInfo> result) {
                products.addAll(result);
            }
        });
        waitFor("products", () -> products.size() == 2);
        // Order and values are fixed: the 100-gem item comes first at $0.99, and the second sits
        // at 4990000 micros, that is 4.99.
        assertEquals("lancetown.gems.100", products.get(0).getProductId());
        assertEquals("$0.99", products.get(0).getPrice());
        assertEquals("4990000", products.get(1).getPriceAmountMicros());
    }

    @Test
    public void aPurchaseIsOrderedAnsweredUnpaidAndReported() throws Exception {
        UnityPlayerActivity game = startGame();
        game.BuyProduct("lancetown.gems.100", "s1", "chest");
        // The billing service answers this purchase without payment, and the game receives result
        // 3.
        assertEquals("3", waitForUnity("OnPayResult"));
        // The order carries the price in micro-units: $0.99 gives 990000.
        assertEquals("990000", records("/v1/pay/create_order.do").get(0).params.get("orderAmountMicros"));
        // The pay result is posted separately, so the test waits for its record before checking
        // status 3.
        waitFor("pay result", () -> records("/v1/pay/pay_result.do").size() == 1);
        assertEquals("3", records("/v1/pay/pay_result.do").get(0).params.get("status"));
    }

    @Test
    public void buyingBeforeTheListOrAnUnlistedIdStartsNoPurchase() throws Exception {
        // Before any product list is loaded, buying answers 2 straight away.
        UnityPlayerActivity early = Robolectric.buildActivity(UnityPlayerActivity.class).create().get();
        early.BuyProduct("lancetown.gems.100", "s1", "chest");
        assertEquals("2", unityData("OnPayResult"));

        UnityPlayerActivity game = startGame();
        game.BuyProduct("lancetown.gems.999", "s1", "chest");
        settle(300);
        // An unlisted ID also answers 2, making two such messages, and no order reaches the
        // server.
        assertEquals(2, unityMessages().stream().filter(m -> m.equals("OnPayResult 2")).count());
        assertTrue(records("/v1/pay/create_order.do").isEmpty());
    }

    /** The billing stand-in made to answer paid, by the tests alone, with a purchase signed by its key. */
    private static class PaidBillingService extends StandInBillingService {
        /**
         * Answers every buy request with RESPONSE_CODE 0 and an empty immutable PendingIntent, so
         * launchPurchaseFlow gets a buy intent to start.
         */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    }

    @Test
    public void onlyAPurchaseSignedWithTheAppKeyIsPaid() throws Exception {
        // Binding to the billing package is routed to PaidBillingService, so IabHelper's setup
        // connects to it.
        Intent bind = new Intent(StandInBillingService.BIND_ACTION).setPackage(StandInBillingService.PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(StandInBillingService.PACKAGE, "paid"), new PaidBillingService());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app's base64 public key from its string resources; the helper verifies purchase
        // signatures with it.
        String publicKey = activity.getString(activity.getResources().getIdentifier(
                "google_base64EncodedPublicKey", "string", activity.getPackageName()));
        IabHelper helper = new IabHelper(activity, publicKey);
        final List<IabResult> setup = new ArrayList<IabResult>();
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                setup.add(result);
            }

            public void onServiceDisconnected() {
            }
        });
        // Purchases are launched only after setup has reported a result.
        waitFor("setup", () -> !setup.isEmpty());

        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"lancetown.gems.100\",\"purchaseToken\":\"tok\",\"developerPayload\":\"{}\"}";
        // A base64 PKCS#8 private key from test resources, which must pair with the resource
        // public key for the first purchase to verify.
        byte[] key = Base64.decode(new String(Files.readAllBytes(Paths.get("src/test/resources/billing_private_key.b64"))).trim(), Base64.DEFAULT);
        PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(privateKey);
        signer.update(data.getBytes("UTF-8"));
        // SHA1withRSA over the UTF-8 bytes of the exact data string, encoded without line breaks.
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        final List<IabResult> results = new ArrayList<IabResult>();
        final List<Purchase> purchases = new ArrayList<Purchase>();
        IabHelper.OnIabPurchaseFinishedListener listener = (result, purchase) -> {
            results.add(result);
            purchases.add(purchase);
        };
        // Request code 7 links this launch to the handleActivityResult call, which passes the same
        // code.
        helper.launchPurchaseFlow(activity, "lancetown.gems.100", 7, listener, "{}");
        // The result intent carries the signed data and its signature; handling it gives success
        // and a parsed purchase.
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature)));
        assertTrue(results.get(0).isSuccess());
        assertNotNull(purchases.get(0));

        helper.launchPurchaseFlow(activity, "lancetown.gems.100", 7, listener, "{}");
        // The product ID in the data changes to 550 while the signature stays the old one, so
        // verification fails.
        helper.handleActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data.replace("100", "550")).putExtra("INAPP_DATA_SIGNATURE", signature));
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, results.get(1).getResponse());
    }
}
