/*
 * Wraps Google Play's in-app billing service for items of type inapp. startSetup binds the service
 * and sets mSetupDone once isBillingSupported answers OK; every query, purchase and consume checks
 * that flag first. queryInventory and consumeAsync call the bound mService directly; the async
 * forms run on a new thread and post results to the main looper, dropping them once dispose has
 * run. A purchase spans two calls: launchPurchaseFlow stores the request code and listener, and
 * the activity's onActivityResult must pass its result to handleActivityResult. Service codes and
 * the helper's own negative codes both travel in IabResult.
 */
package com.nornevel.sdk.util.billing.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service, version 3: binds it, reads product details and
 * owned purchases, launches the purchase flow and consumes purchases. Every purchase's signature is
 * checked against the app's public key; one that does not verify is not taken as paid.
 */
public class IabHelper {

    /**
     * Codes the billing service itself returns; 0 means success and is also assumed when a
     * response carries no code.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final int IABHELPER_ERROR_BASE = -1000;
    /**
     * The helper's own failure codes; being negative, they stay apart from the service codes 0 to
     * 8 above, and getResponseDesc names -1001 to -1006.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Passed as the API version in every service call.
     */
    private static final int API_VERSION = 3;
    /**
     * Keys the service uses in its result Bundles and Intents.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * The application context from the constructor, used for binding and for the package name in
     * every service call.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Listener calls from worker threads are posted through this, so async listeners run on the
     * main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";
    /**
     * True only from a successful setup until dispose; while it is false, checkSetupDone throws
     * IllegalStateException.
     */
    private boolean mSetupDone = false;
    /**
     * Nothing here clears this once set, so a disposed helper ignores a late service connection
     * and drops async results.
     */
    private boolean mDisposed = false;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Held between launchPurchaseFlow and handleActivityResult; a second launch before the first
     * result arrives replaces both, so only one flow is tracked at a time.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);

        /**
         * Called when a bound service drops; mService is already null by then.
         */
        void onServiceDisconnected();
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /**
     * Binds the billing service and checks that it supports in-app items; the listener is told on
     * the main thread.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Only a successful setup blocks a repeat; after a failed setup, startSetup may be called
        // again.
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        // The system calls these back on the main thread, so setup results reach the listener
        // there.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                listener.onServiceDisconnected();
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(service);
                // asInterface gives null for a null binder, and that case is reported as billing
                // unavailable, code 3.
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    // Any non-zero answer reaches the listener unchanged, and setup stays not
                    // done.
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response,
                                "Error checking for billing v3 support."));
                        return;
                    }
                    // Set before the listener runs, so the listener may start queries at once.
                    mSetupDone = true;
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                }
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the Play Store package makes the intent explicit, which Android 5.0 and later
        // require for bindService.
        serviceIntent.setPackage("com.android.vending");
        // When binding fails, the listener is told at once on the caller's thread, not later
        // through the connection.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        mSetupDone = false;
        if (mServiceConn != null && mContext != null) {
            // Unbinding happens only while a connection object exists, so a second dispose, or a
            // dispose after failed binding, does not unbind twice.
            mContext.unbindService(mServiceConn);
        }
        mDisposed = true;
        mServiceConn = null;
        mService = null;
        // With the listener gone, a result arriving later makes handleActivityResult return false.
        mPurchaseListener = null;
    }

    public boolean isDisposed() {
        return mDisposed;
    }

    /**
     * Reads the owned purchases and, when asked, the details of those and of moreSkus.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        // Calls mService synchronously. An IabException carrying a service code passes through
        // unchanged, while RemoteException and JSONException are wrapped with codes -1001 and
        // -1002.
        checkSetupDone("queryInventory");
        try {
            Inventory inv = new Inventory();
            // Purchases come first, because querySkuDetails asks for details of the owned SKUs
            // found here.
            queryPurchases(inv);
            if (querySkuDetails) {
                querySkuDetails(inv, moreSkus);
            }
            return inv;
        } catch (RemoteException e) {
            throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while refreshing inventory."), e);
        } catch (JSONException e) {
            throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE,
                    "Error parsing JSON response while refreshing inventory."), e);
        }
    }

    /** queryInventory on a thread of its own; the listener is told on the main thread. */
    public void queryInventoryAsync(final boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
        // Checked on the calling thread, so a helper that is not set up throws to the caller
        // rather than inside the worker.
        checkSetupDone("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    // The async form never adds extra SKUs, so the details cover only owned items.
                    inv = queryInventory(querySkuDetails, null);
                } catch (IabException e) {
                    // On failure the listener gets the exception's result and a null inventory.
                    result = e.getResult();
                }
                final IabResult resultFinal = result;
                final Inventory invFinal = inv;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the posted task runs, so a dispose between query and
                        // delivery silences the listener.
                        if (!mDisposed) {
                            listener.onQueryInventoryFinished(resultFinal, invFinal);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the service for a purchase of sku and starts its flow; the result comes to the listener,
     * through handleActivityResult when the flow opens a screen.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            // A response without a code counts as OK. Any other code, for example 7 for an item
            // already owned, ends here with a null purchase and no flow started.
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logDebug("Unable to buy item, Error response: " + getResponseDesc(response));
                if (listener != null) {
                    listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                }
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored before the flow starts, because its result returns through the activity and
            // handleActivityResult needs both to match it.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The caller's activity must forward onActivityResult to handleActivityResult with
            // this request code.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                        "Failed to send intent."), null);
            }
        } catch (RemoteException e) {
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                        "Remote exception while starting purchase flow"), null);
            }
        }
    }

    /**
     * Takes the result of the purchase flow; returns false for any other request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False lets the caller handle its own activity results; it also covers a result arriving
        // after dispose or after the flow was already reported.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any listener call, so each flow is reported only once.
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // An Intent without extras, or without RESPONSE_CODE, is read as code 0.
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // RESULT_OK with code 0 goes on to parsing and the signature check; RESULT_OK with any
        // other code passes that code on; RESULT_CANCELED gives -1005; any other result code gives
        // -1006.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            try {
                // Parsed before the check, so a verification failure can still name the SKU and
                // hand over the Purchase; unparsable data gives -1002.
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                if (!verifyPurchase(purchaseData, dataSignature)) {
                    // Here the Purchase arrives with code -1003, so a listener must test the
                    // result code, not merely a non-null Purchase, before treating the item as
                    // paid.
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                            "Signature verification failed for sku " + purchase.getSku()), purchase);
                    return true;
                }
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /** Consumes a purchase on a thread of its own; the listener is told on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // The service identifies the purchase by its token; any non-zero answer
                    // becomes the result code as it is.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = response == BILLING_RESPONSE_RESULT_OK
                            ? new IabResult(response, "Successful consume of sku " + purchase.getSku())
                            : new IabResult(response, "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "Remote exception while consuming. PurchaseInfo: " + purchase);
                }
                final IabResult resultFinal = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed here, and a disposed helper drops the result.
                        if (!mDisposed && listener != null) {
                            listener.onConsumeFinished(purchase, resultFinal);
                        }
                    }
                });
            }
        }).start();
    }

    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
            // Codes 2, 4 and 5 have no constant here. Any code not listed, such as -1008, gets the
            // default text, for example "-1008:Unknown IAB Helper Error".
            case 2: return "2:Unknown";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
            case 4: return "4:Item unavailable";
            case 5: return "5:Developer Error";
            case BILLING_RESPONSE_RESULT_ERROR: return "6:Error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "7:Item Already Owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "8:Item not owned";
            case IABHELPER_REMOTE_EXCEPTION: return "-1001:Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
            case IABHELPER_VERIFICATION_FAILED: return "-1003:Purchase signature verification failed";
            case IABHELPER_SEND_INTENT_FAILED: return "-1004:Send intent failed";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "-1006:Unknown purchase response";
            default: return code + ":Unknown IAB Helper Error";
        }
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void queryPurchases(Inventory inv) throws RemoteException, JSONException, IabException {
        String continueToken = null;
        // Owned items arrive in pages. Each answer may carry a continuation token, which is passed
        // back on the next call until the token is null or empty.
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP,
                    continueToken);
            int response = getResponseCodeFromBundle(ownedItems);
            // The first non-OK page aborts the whole query with the service's code; purchases
            // added from earlier pages go with the discarded Inventory.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // A page without a purchase list adds nothing; each purchase is paired with the
            // signature at the same index.
            for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // A purchase whose signature does not verify is left out of the inventory and is
                // logged only when debug logging is on.
                if (verifyPurchase(purchaseData, signature)) {
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
                } else {
                    logDebug("Purchase signature verification FAILED: " + purchaseData);
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (continueToken != null && continueToken.length() > 0);
    }

    private void querySkuDetails(Inventory inv, List<String> moreSkus)
            throws RemoteException, JSONException, IabException {
        // Owned SKUs come first, then each extra SKU not already present: owned [a, b] with extras
        // [b, c] gives [a, b, c].
        ArrayList<String> skuList = new ArrayList<String>(inv.getAllOwnedSkus(ITEM_TYPE_INAPP));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        // With nothing to ask about, the service is not called and the inventory holds no details.
        if (skuList.isEmpty()) {
            return;
        }
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
        Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
        int response = getResponseCodeFromBundle(skuDetails);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error refreshing inventory (querying prices of items).");
        }
        ArrayList<String> responseList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        for (int i = 0; responseList != null && i < responseList.size(); i++) {
            inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, responseList.get(i)));
        }
    }

    /** Whether signature is the app key's SHA1withRSA signature of purchaseData. */
    private boolean verifyPurchase(String purchaseData, String signature) {
        // A missing key or value fails verification, so without a key no purchase is ever
        // accepted.
        if (purchaseData == null || signature == null || mSignatureBase64 == null) {
            return false;
        }
        try {
            // The key is a Base64 X.509 SubjectPublicKeyInfo; bad Base64, a malformed key or any
            // other exception ends in the catch and counts as unverified.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The bytes checked are the UTF-8 form of the JSON exactly as received, so the data
            // must not be reformatted before this point.
            sig.update(purchaseData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Signature verification error: " + e);
            return false;
        }
    }

    private int getResponseCodeFromBundle(Bundle b) {
        // The code may be missing (read as OK), an Integer, or a Long narrowed to int; any other
        // type throws a RuntimeException, which none of the callers here catch.
        Object o = b.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        throw new RuntimeException("Unexpected type for bundle response code: " + o.getClass().getName());
    }

    private int getResponseCodeFromIntent(Intent i) {
        Bundle extras = i.getExtras();
        return extras == null ? BILLING_RESPONSE_RESULT_OK : getResponseCodeFromBundle(extras);
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(mDebugTag, msg);
        }
    }
}
