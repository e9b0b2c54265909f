/*
 * Sends each in-app purchase to the SDK backend, and consumes the Google purchase once the server
 * accepts it. initialize must run first: it stores the application context, opens the preference
 * cache and registers a network observer. It also builds an IabHelper whose successful setup
 * re-reports every owned in-app item and reloads cached reports. Each reportPurchase builds a
 * ReportBean and either posts it through an IabReportTask or parks it in mReportData and the
 * preference cache until the network returns. Failed posts are retried by ReportHandler with
 * growing delays, and consumption runs one purchase at a time through mConsumeQueue.
 */
package com.nornevel.sdk.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.chartboost.sdk.Tracking.CBAnalytics;
import com.nornevel.sdk.GhwConfig;
import com.nornevel.sdk.GhwSdkProperties;
import com.nornevel.sdk.GhwSharedPrefHelper;
import com.nornevel.sdk.NetworkManager;
import com.nornevel.sdk.http.HttpRequest;
import com.nornevel.sdk.http.HttpResult;
import com.nornevel.sdk.model.GhwResult;
import com.nornevel.sdk.observer.NetworkObserver;
import com.nornevel.sdk.tracking.GhwTrackingSDK;
import com.nornevel.sdk.util.BeanRefUtils;
import com.nornevel.sdk.util.LogUtil;
import com.nornevel.sdk.util.StringUtil;
import com.nornevel.sdk.util.billing.google.IabHelper;
import com.nornevel.sdk.util.billing.google.IabResult;
import com.nornevel.sdk.util.billing.google.Inventory;
import com.nornevel.sdk.util.billing.google.Purchase;
import com.nornevel.sdk.util.ghw.GhwPaymentType;
import com.nornevel.sdk.util.ghw.GhwUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GHW Iab product report manager
 */
public class GhwIabReporter {
    private static final String TAG = "GHWSDK_3.3.0.3_GOOGLE_IAB";
    private static final String SHARE_PREF_IAB_REPORT_CACHE = "ghw_iab_report_cache";
    /**
     * 7 days in milliseconds (7*24*60*60*1000 = 604,800,000), which fits in an int. onReportError
     * compares the purchase age against it to decide between retrying and consuming the purchase
     * outright.
     */
    private static final long ORDER_EFFECTIVE_TIME = 7 * 24 * 60 * 60 * 1000;//订单有效时间

    /**
     * Lazily created in getInstance under the class lock, so every caller shares one reporter and
     * its pending state.
     */
    private static GhwIabReporter mInstance = null;
    /**
     * Reports not yet accepted by the server, keyed by merchant order id. ReportHandler, the
     * network observer and the cache loader read it, and writes are wrapped in synchronized blocks
     * on the map itself.
     */
    private final Map<String, ReportBean> mReportData = new HashMap<String, ReportBean>();
    private Context mContext;
    private GhwSharedPrefHelper mSharedPrefHelper;
    private IabHelper mHelper;
    /**
     * Purchases waiting to be consumed. Together with mConsuming it lets at most one consumeAsync
     * call be in flight; the rest wait here in arrival order.
     */
    private Deque<Purchase> mConsumeQueue = new ArrayDeque<Purchase>();
    /**
     * Created during construction, so it binds to the looper of the thread that first calls
     * getInstance; delayed retries are delivered on that thread.
     */
    private ReportHandler mReportHandler = new ReportHandler();
    /**
     * Guards initialize against running twice. Every reportPurchase overload throws
     * IllegalStateException while it is false.
     */
    private boolean mInitialized = false;
    /**
     * True from the moment consumeAsync is started until one of the consume listeners clears it;
     * notifyConsume does nothing while it is set.
     */
    private boolean mConsuming = false;

    private GhwIabReporter() {
    }

    /**
     * Creation is checked and done inside the class lock, so concurrent first calls still produce
     * a single instance.
     */
    public static GhwIabReporter getInstance() {
        synchronized (GhwIabReporter.class) {
            if (mInstance == null) {
                mInstance = new GhwIabReporter();
            }
        }
        return mInstance;
    }

    /**
     * Should initialized before reportPurchase callback,
     * Recommend in Activity onCreate() or Application onCreate()
     *
     * @param context Application context
     */
    public void initialize(Context context) {
        // Only the first call has any effect; later calls with a different context are ignored.
        if (!mInitialized) {
            // The application context is kept instead of the one passed in, so the long-lived
            // singleton does not hold on to an Activity.
            this.mContext = context.getApplicationContext();
            this.mSharedPrefHelper = GhwSharedPrefHelper.newInstance(mContext, SHARE_PREF_IAB_REPORT_CACHE);
            // The observer resubmits pending reports when connectivity comes back, which is how
            // the offline branches of reportPurchase eventually get sent.
            NetworkManager.getInstance(mContext).registerNetworkObserver(mNetworkObserver);
            // Helper setup is asynchronous. Its success callback queries the inventory and reloads
            // the cache, so those reports start after initialize returns.
            initIabHelper(mContext);
            mInitialized = true;
        }
    }

    /**
     * Google in-app billing product report
     *
     * @param purchase The success buy product data
     * @param status   The purchase order status
     * @param repeat   If true,when report failure, it will retry again,until 7 days after purchase time
     */
    public void reportPurchase(Purchase purchase, int status, boolean repeat) {
        if (!mInitialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }
        // A missing or disposed helper is rebuilt here. The report itself does not wait for the
        // new setup to finish.
        if (mHelper == null || mHelper.isDisposed()) {
            initIabHelper(mContext);
        }
        if (purchase == null) {
            LogUtil.e(TAG, "Purchase data is null, report action abort!");
            return;
        }
        // Cancels any pending retry keyed by this purchase's SKU before a fresh attempt is
        // started.
        if (mReportHandler.hasMessages(ReportHandler.MSG_REPORT_ACTION, purchase.getSku())) {
            mReportHandler.removeMessages(ReportHandler.MSG_REPORT_ACTION, purchase.getSku());
        }
        String payLoad = purchase.getDeveloperPayload();
        // The developer payload is the only source of the order fields here, so a purchase without
        // one is dropped without being reported or consumed.
        if (StringUtil.isEmpty(payLoad)) {
            LogUtil.e(TAG, "Developer payload data is null, report action abort!");
            return;
        }
        LogUtil.d(TAG, "Developer payload: " + payLoad);
        try {
            // Missing keys fall back to "" or 0 through optString and optLong. For example, a
            // payload of {"orderId":"A1","pA":990000} yields payAmount 990000 and priceAmount 0.
            JSONObject jsonObject = new JSONObject(payLoad);
            String userId = jsonObject.optString("userId");
            String serverId = jsonObject.optString("serverId");
            String orderId = jsonObject.optString("orderId");
            long priceAmount = jsonObject.optLong("priceAmountMicros");
            long payAmount = jsonObject.optLong("pA");
            long vA = jsonObject.optLong("vA");
            String vC = jsonObject.optString("vC");

            // Always tagged with the Google payment type. The purchase is kept on the bean so that
            // a successful report can consume it.
            ReportBean reportBean = new ReportBean(GhwPaymentType.GOOGLE.name(), userId, serverId, orderId, priceAmount,
                    payAmount, vA, vC, purchase, status);

            if (NetworkManager.getInstance(mContext).isNetworkConnected()) {
                // With no callback, the outcome is seen only through consumption on success or the
                // retry logic on failure.
                new IabReportTask(repeat).execute(reportBean);
            } else {
                LogUtil.w(TAG, "No network connection!");
                // Offline, the bean waits in memory until the network observer or a scheduled
                // retry sends it again.
                synchronized (mReportData) {
                    mReportData.put(reportBean.getOrderId(), reportBean);
                }
                // A status of 1 is kept in memory only, while every other status is also written
                // to preferences so it survives a restart.
                if (1 != reportBean.getStatus()) {
                    mSharedPrefHelper.saveString(reportBean.getOrderId(), toJSON(reportBean));
                }
            }
        } catch (JSONException e) {
            // Malformed payload JSON stops the report here; nothing is queued or retried for this
            // purchase.
            LogUtil.e(TAG, "Parse developer payload data error:" + LogUtil.getStackTrace(e));
        }
    }

    /**
     * Google in-app billing product report
     *
     * @param paymentType        Pay channel name
     * @param userId             User ID
     * @param gameServerId       Game server id or name
     * @param orderId            Purchase order id
     * @param defaultPriceAmount The product price amount in micro units(Google pay product default price.)
     * @param payPriceAmount     The product price amount in micro units (user pay real amount)
     * @param virtualCoinAmount  The product virtual coin's value
     * @param virtualCoinType    The product virtual coin type
     * @param purchase           The real purchase data from google(Maybe null)
     * @param status             Report status
     * @param repeat             If true,when report failure, it will retry again, until 7 days after purchase time
     * @param callback           report result callback
     */
    public void reportPurchase(String paymentType, String userId, String gameServerId, String orderId, long defaultPriceAmount, long payPriceAmount,
                               long virtualCoinAmount, String virtualCoinType, Purchase purchase, int status, boolean repeat, ReportCallback callback) {
        if (!mInitialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }
        if (mHelper == null || mHelper.isDisposed()) {
            initIabHelper(mContext);
        }
        // The purchase may be null in this overload, such as for non-Google channels, so the
        // SKU-keyed retry is only cancelled when one exists.
        if (purchase != null && mReportHandler.hasMessages(ReportHandler.MSG_REPORT_ACTION, purchase.getSku())) {
            mReportHandler.removeMessages(ReportHandler.MSG_REPORT_ACTION, purchase.getSku());
        }

        // Without a purchase, the bean's purchaseTime becomes the current time. The 7-day retry
        // window therefore counts from this call.
        ReportBean reportBean = new ReportBean(paymentType, userId, gameServerId, orderId, defaultPriceAmount, payPriceAmount, virtualCoinAmount,
                virtualCoinType, purchase, status);
        if (NetworkManager.getInstance(mContext).isNetworkConnected()) {
            new IabReportTask(repeat, callback).execute(reportBean);
        } else {
            LogUtil.w(TAG, "No network connection!");
            synchronized (mReportData) {
                mReportData.put(reportBean.getOrderId(), reportBean);
            }
            if (1 != reportBean.getStatus()) {
                mSharedPrefHelper.saveString(reportBean.getOrderId(), toJSON(reportBean));
            }
            if (callback != null) {
                // Offline, the callback is answered at once with failure code 2 and the bean, even
                // though the report stays queued for a later resend.
                ReportResult reportResult = new ReportResult();
                reportResult.setCode(2);
                reportResult.setStatus(reportBean.getStatus());
                reportResult.setMessage("No network connection found");
                reportResult.setData(reportBean);
                callback.onReportFinished(reportResult);
            }
        }
    }

    private void initIabHelper(Context context) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        // The public key is looked up by resource name. When no such string resource exists the
        // identifier is 0, so no helper is created and billing stays unavailable.
        int publicKeyId = resources.getIdentifier("google_base64EncodedPublicKey", "string", packageName);
        if (publicKeyId != 0) {
            String base64EncodedPublicKey = resources.getString(publicKeyId);
            // Every call replaces mHelper with a new helper; callers reach this only when the
            // current one is null or disposed, or from notifyConsume.
            mHelper = new IabHelper(context, base64EncodedPublicKey);
            mHelper.enableDebugLogging(LogUtil.isDebugMode(), TAG);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        LogUtil.d(TAG, "Google In-app Billing is setup OK");
                        // Each successful setup re-queries owned in-app items and reports them
                        // again with status 1, so unconsumed purchases from earlier sessions get
                        // another chance.
                        mHelper.queryInventoryAsync(true, mQueryInventoryFinishedListener);
                        // Cached reports are restored only after billing setup succeeds, so their
                        // purchases can be consumed by a working helper.
                        loadReportCacheAsync();
                    } else {
                        LogUtil.e(TAG, "Google In-app Billing setup failed: " + result);
                    }
                }

                @Override
                public void onServiceDisconnected() {

                }
            });
        }
    }

    /**
     * Internal resend path used by retries, the network observer and the cache loader. It does not
     * touch SKU-keyed messages and has no callback.
     */
    private void reportPurchase(ReportBean reportBean, boolean repeat) {
        if (!mInitialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }
        if (mHelper == null || mHelper.isDisposed()) {
            initIabHelper(mContext);
        }
        if (NetworkManager.getInstance(mContext).isNetworkConnected()) {
            IabReportTask iabReportTask = new IabReportTask(repeat);
            iabReportTask.execute(reportBean);
        } else {
            LogUtil.w(TAG, "No network connection!");
            synchronized (mReportData) {
                mReportData.put(reportBean.getOrderId(), reportBean);
            }
            if (1 != reportBean.getStatus()) {
                mSharedPrefHelper.saveString(reportBean.getOrderId(), toJSON(reportBean));
            }
        }
    }

    /**
     * Serialises every field except the Purchase, which is left out. A bean rebuilt by fromJSON
     * therefore has a null purchase.
     */
    private String toJSON(ReportBean reportBean) {
        Map<String, Object> reportBeanFieldValues = BeanRefUtils.getFieldValueMap(reportBean);
        JSONObject jsonObject = new JSONObject();
        Set<String> filedNames = reportBeanFieldValues.keySet();
        for (String name : filedNames) {
            try {
                Object value = reportBeanFieldValues.get(name);
                // Purchase values are skipped. Other values go straight into the JSONObject, and a
                // value it rejects only drops that one field.
                if (!(value instanceof Purchase)) {
                    jsonObject.put(name, value);
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, "Error to add field " + name + " to JSON string: " + LogUtil.getStackTrace(e));
            }
        }
        return jsonObject.toString();
    }

    /**
     * Field names come from an empty bean through BeanRefUtils. Each one is read with opt, which
     * gives null for a key the JSON lacks, before all values are written back.
     */
    private ReportBean fromJSON(String jsonString) {
        ReportBean reportBean = new ReportBean();
        Map<String, Object> reportBeanFieldValues = BeanRefUtils.getFieldValueMap(reportBean);
        Set<String> filedNames = reportBeanFieldValues.keySet();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            for (String name : filedNames) {
                Object value = jsonObject.opt(name);
                reportBeanFieldValues.put(name, value);
            }
            BeanRefUtils.setFieldValues(reportBean, reportBeanFieldValues);
        } catch (JSONException e) {
            LogUtil.e(TAG, "Parse from json error,JSON string: " + jsonString + "\n" + LogUtil.getStackTrace(e));
            // An unparsable cache entry yields null, and loadReportCacheAsync then skips it.
            reportBean = null;
        }
        return reportBean;
    }

    /**
     * Runs on its own thread so that reading every preference entry and rebuilding beans stays off
     * the caller's thread.
     */
    private void loadReportCacheAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> iabReportCache = (Map<String, String>) mSharedPrefHelper.getAll();
                Set<String> cacheKeys = iabReportCache.keySet();
                for (String key : cacheKeys) {
                    String jsonString = iabReportCache.get(key);
                    if (!StringUtil.isEmpty(jsonString)) {
                        // Each cached entry is rebuilt and resubmitted with retries on. Because
                        // the purchase was not cached, a later success removes the entry instead
                        // of consuming anything.
                        ReportBean reportBean = fromJSON(jsonString);
                        if (reportBean != null) {
                            synchronized (mReportData) {
                                mReportData.put(key, reportBean);
                            }
                            reportPurchase(reportBean, true);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Consume google product purchase data
     *
     * @param purchase Purchase obj
     */
    private void consumePurchase(Purchase purchase) {
        if (purchase != null) {
            // Appended to the tail, so purchases are consumed in the order their reports
            // succeeded.
            mConsumeQueue.offerLast(purchase);
            notifyConsume();
        }
    }

    /**
     * Starts at most one consumption. Any consumption already in flight calls back here when done,
     * and that pulls the next queued purchase.
     */
    private void notifyConsume() {
        if (!mConsuming) {
            if (mHelper != null && !mHelper.isDisposed()) {
                if (!mConsumeQueue.isEmpty()) {
                    Purchase purchase = mConsumeQueue.pollFirst();
                    if (purchase != null) {
                        mConsuming = true;
                        mHelper.consumeAsync(purchase, mFirstConsumeFinishedListener);
                    }
                }
            } else {
                // Without a usable helper, nothing is taken from the queue and a new helper is
                // built. Queued purchases wait until another consume request or consume callback
                // calls this again.
                initIabHelper(mContext);
            }
        }
    }

    /**
     * Does nothing when the report had no bean, as with a parameter error, or when retries are
     * off. In those cases a failed report is simply dropped.
     */
    private void onReportError(ReportBean reportBean, boolean repeat) {
        if (reportBean != null) {
            if (repeat) {
                long purchaseTime = reportBean.getPurchaseTime();
                long nowTime = System.currentTimeMillis();
                // Past the 7-day window, the purchase is consumed even though the server never
                // accepted it, and the report is forgotten in memory. A purchase-less bean has
                // nothing to consume here.
                if (nowTime - purchaseTime > ORDER_EFFECTIVE_TIME) {//超过订单有效时间则直接消耗该购买
                    Purchase purchase = reportBean.getPurchase();
                    consumePurchase(purchase);
                    synchronized (mReportData) {
                        mReportData.remove(reportBean.getOrderId());
                    }
                } else {
                    // The retry delay grows with each failure. A first failure starts from
                    // duration 0, so the next attempt is 60,000 ms later.
                    reportBean.setDuration(getDuration(reportBean.getDuration()));
                    synchronized (mReportData) {
                        mReportData.put(reportBean.getOrderId(), reportBean);
                    }
                    if (1 != reportBean.getStatus()) {
                        mSharedPrefHelper.saveString(reportBean.getOrderId(), toJSON(reportBean));
                    }
                    // Retries are keyed by order id, so repeated failures for one order never
                    // stack more than one pending message.
                    if (!mReportHandler.hasMessages(ReportHandler.MSG_REPORT_ACTION, reportBean.getOrderId())) {
                        mReportHandler.sendMessageDelayed(mReportHandler.obtainMessage(ReportHandler.MSG_REPORT_ACTION,
                                reportBean.getOrderId()), reportBean.getDuration());
                    }
                }
            }
        }
    }

    private void trackEvent(Purchase purchase) {
        try {
            if (GhwSdkIabProxy.isTrackingEnabled() && purchase != null) {
                String payLoad = purchase.getDeveloperPayload();
                JSONObject jsonObject = new JSONObject(payLoad);
                String userId = jsonObject.optString("userId");
                String serverId = jsonObject.optString("serverId");
                String orderId = jsonObject.optString("orderId");
                String productId = jsonObject.optString("productId");
                String productName = jsonObject.optString("pN");
                String productDesc = jsonObject.optString("productDesc");
                String priceCurrencyCode = jsonObject.optString("pC");
                float currencyAmount = GhwUtil.microsToDollar(jsonObject.optLong("priceAmountMicros"));
                long vA = jsonObject.optLong("vA");
                String vC = jsonObject.optString("vC");
                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put("userId", userId);
                eventValues.put("serverId", serverId);
                eventValues.put("transactionId", orderId);
                eventValues.put("paymentType", GhwPaymentType.GOOGLE);
                eventValues.put("currencyType", priceCurrencyCode);
                eventValues.put("currencyAmount", currencyAmount);
                eventValues.put("virtualCoinAmount", vA);
                eventValues.put("virtualCurrency", vC);
                eventValues.put("iapId", productId);
                eventValues.put("iapName", productName);
                eventValues.put("iapAmount", 1);
                eventValues.put("level", GhwSdkProperties.getInstance().getLevel());
                GhwTrackingSDK.trackingEvent(mContext, "ghw_payment", currencyAmount, eventValues);
                if (GhwTrackingSDK.chartboostEnabled()) {
                    CBAnalytics.trackInAppGooglePlayPurchaseEvent(
                            productName, productDesc, priceCurrencyCode + " " + currencyAmount, priceCurrencyCode,
                            purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
                    LogUtil.logEvent(Log.DEBUG, "trackInAppGooglePlayPurchaseEvent", System.currentTimeMillis(), "productName：" + productName +
                            "\nproductDesc：" + productDesc + "\nprice：" + priceCurrencyCode + " " + currencyAmount + "\npriceCurrencyCode：" + priceCurrencyCode +
                            "\npurchase->Sku：" + purchase.getSku() + "\npurchase->OriginalJson：" + purchase.getOriginalJson() +
                            "\npurchase->Signature：" + purchase.getSignature());
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, LogUtil.getStackTrace(e));
        }

    }

    /**
     * Picks the next retry delay from the previous one, in milliseconds. 0 or less than 1 minute
     * becomes 60,000, anything under 5 minutes becomes 300,000, then each call adds 300,000 until
     * 1,800,000. So the delays run 1, 5, 10, 15, 20, 25 and 30 minutes, then stay at 30 minutes.
     */
    private long getDuration(long lastDuration) {
        // 1500*40 = 60,000, 1500*200 = 300,000 and 1500*1200 = 1,800,000 milliseconds.
        if (lastDuration < 1500 * 40) {
            lastDuration = 1500 * 40;//1mins
        } else if (lastDuration < 1500 * 200) {
            lastDuration = 1500 * 200;//5mins
        } else if (lastDuration < 1500 * 1200) {
            lastDuration += 1500 * 200;//+5mins
        } else {
            // Reached once the delay is already 30 minutes or more, which keeps it capped there.
            lastDuration = 1500 * 1200;//30mins
        }
        return lastDuration;
    }

    /**
     * Only a change to connected triggers work; losing the network leaves pending reports where
     * they are.
     */
    private NetworkObserver mNetworkObserver = new NetworkObserver() {
        @Override
        public void onNetworkStateChanged(boolean connected, NetworkInfo cNetwork, NetworkInfo pNetwork) {
            if (connected) {//网络可用后重新提交未完成提交的订单
                if (!mReportData.isEmpty()) {
                    Set<String> orderIds = mReportData.keySet();
                    for (String orderId : orderIds) {
                        // Orders that already have a scheduled retry are left to that message, so
                        // a resend is not started twice.
                        if (!mReportHandler.hasMessages(ReportHandler.MSG_REPORT_ACTION, orderId)) {
                            ReportBean reportBean = mReportData.get(orderId);
                            reportPurchase(reportBean, true);
                        }
                    }
                }
            }
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            LogUtil.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                LogUtil.e(TAG, "Failed to query inventory: " + result);
                return;
            }

            LogUtil.d(TAG, "Query inventory was successful.");
            // Report every owned in-app purchase
            if (inv != null) {
                // Only in-app items are reported. Each is sent with status 1 and retries on,
                // through the payload-based overload.
                for (Purchase purchase : inv.getAllOwnedPurchases(IabHelper.ITEM_TYPE_INAPP)) {
                    getInstance().reportPurchase(purchase, 1, true);
                }

                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            }
        }
    };

    /**
     * Handles the first consume attempt. Success frees the queue and records the tracking event,
     * while response 8 just moves on. Any other failure gets one retry through
     * mRetryConsumeFinishedListener.
     */
    private IabHelper.OnConsumeFinishedListener mFirstConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                // The flag must be cleared before notifyConsume, or the next queued purchase would
                // never start.
                mConsuming = false;
                LogUtil.d(TAG, "Purchase consume success: " + purchase.toString());
                notifyConsume();
                // Tracking fires only after consumption, so an unconsumed purchase is never
                // tracked.
                trackEvent(purchase);
            } else {
                LogUtil.d(TAG, "Purchase consume error: " + purchase.toString());
                // 8: item not owned
                if (8 == result.getResponse()) {
                    mConsuming = false;
                    notifyConsume();
                } else {
                    // mConsuming stays true during this retry, which keeps the queue paused until
                    // the retry listener answers.
                    mHelper.consumeAsync(purchase, mRetryConsumeFinishedListener);
                }
            }
        }
    };

    /**
     * Ends the single retry whatever its result: the queue is released and the event is tracked
     * even if this attempt also failed.
     */
    private IabHelper.OnConsumeFinishedListener mRetryConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            mConsuming = false;
            notifyConsume();
            trackEvent(purchase);
        }
    };


    /**
     * GHW product purchase report callback
     */
    interface ReportCallback {

        /**
         * Called on the main thread from onPostExecute with code 1 for success or 2 for failure.
         * The offline branch of reportPurchase also calls it directly.
         */
        void onReportFinished(ReportResult reportResult);

        /**
         * Called only when the IabReportTask is cancelled.
         */
        void onReportCancelled();

    }

    /**
     * Outcome of one report. The inherited code is set to 1 or 2 by this class, status is the
     * order status, and data is the bean that was reported.
     */
    class ReportResult extends GhwResult {
        /**
         * Normally the bean's own status; a successful response whose body status is 4 replaces it
         * with 4.
         */
        private int status;
        private ReportBean data;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public ReportBean getData() {
            return data;
        }

        public void setData(ReportBean data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "ReportResult{" +
                    "status=" + status +
                    ", data=" + data +
                    "} " + super.toString();
        }

        public final Parcelable.Creator<ReportResult> CREATOR = new Parcelable.Creator<ReportResult>() {
            @Override
            public ReportResult createFromParcel(Parcel in) {
                return null;
            }

            @Override
            public ReportResult[] newArray(int size) {
                return new ReportResult[size];
            }
        };
    }

    /**
     * The inner class represent a purchase order data
     */
    private class ReportBean {
        private String paymentType;
        private String userId;
        /**
         * No constructor sets this field; the request reads the game user id from GhwSdkProperties
         * instead.
         */
        private String gameUserId;
        private String serverId;
        private long defaultAmountMicros;
        private long payAmountMicros;
        private String orderId;
        private int status;
        private Purchase purchase;
        /**
         * Basis of the 7-day retry window: the Google purchase time when a purchase exists,
         * otherwise the time the bean was built.
         */
        private long purchaseTime;
        /**
         * Last retry delay in milliseconds. getDuration derives the next one from it, and the
         * handler message is posted with it.
         */
        private long duration = 0;//Default 0
        private long virtualCoinAmount;
        private String virtualCurrency;

        /**
         * Used by fromJSON, which fills the fields reflectively after construction.
         */
        public ReportBean() {

        }

        public ReportBean(String paymentType, String userId, String serverId, String orderId, long defaultAmountMicros, long payAmountMicros,
                          long virtualCoinAmount, String virtualCurrency, Purchase purchase, int status) {
            this.paymentType = paymentType;
            this.userId = userId;
            this.serverId = serverId;
            this.orderId = orderId;
            this.defaultAmountMicros = defaultAmountMicros;
            this.payAmountMicros = payAmountMicros;
            this.purchase = purchase;
            this.status = status;
            this.purchaseTime = purchase == null ? System.currentTimeMillis() : purchase.getPurchaseTime();
            this.virtualCoinAmount = virtualCoinAmount;
            this.virtualCurrency = virtualCurrency;
        }

        public String getPaymentType() {
            return paymentType;
        }

        public void setPaymentType(String paymentType) {
            this.paymentType = paymentType;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getGameUserId() {
            return gameUserId;
        }

        public void setGameUserId(String gameUserId) {
            this.gameUserId = gameUserId;
        }

        public String getServerId() {
            return serverId;
        }

        public void setServerId(String serverId) {
            this.serverId = serverId;
        }

        public long getPayAmountMicros() {
            return payAmountMicros;
        }

        public void setPayAmountMicros(long payAmountMicros) {
            this.payAmountMicros = payAmountMicros;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public Purchase getPurchase() {
            return purchase;
        }

        public void setPurchase(Purchase purchase) {
            this.purchase = purchase;
        }

        public long getPurchaseTime() {
            return purchaseTime;
        }

        public void setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
        }

        public long getDuration() {
            return duration;
        }

        public long getDefaultAmountMicros() {
            return defaultAmountMicros;
        }

        public void setDefaultAmountMicros(long defaultAmountMicros) {
            this.defaultAmountMicros = defaultAmountMicros;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public long getVirtualCoinAmount() {
            return virtualCoinAmount;
        }

        public void setVirtualCoinAmount(long virtualCoinAmount) {
            this.virtualCoinAmount = virtualCoinAmount;
        }

        public String getVirtualCurrency() {
            return virtualCurrency;
        }

        public void setVirtualCurrency(String virtualCurrency) {
            this.virtualCurrency = virtualCurrency;
        }

        @Override
        public String toString() {
            return "ReportBean{" +
                    "paymentType='" + paymentType + '\'' +
                    ", userId='" + userId + '\'' +
                    ", gameUserId='" + gameUserId + '\'' +
                    ", serverId='" + serverId + '\'' +
                    ", defaultAmountMicros=" + defaultAmountMicros +
                    ", payAmountMicros=" + payAmountMicros +
                    ", orderId='" + orderId + '\'' +
                    ", status=" + status +
                    ", purchase=" + purchase +
                    ", purchaseTime=" + purchaseTime +
                    ", duration=" + duration +
                    ", virtualCoinAmount=" + virtualCoinAmount +
                    ", virtualCurrency='" + virtualCurrency + '\'' +
                    '}';
        }
    }

    /**
     * Posts one report off the main thread and handles the result on the main thread. Success
     * queues the purchase for consumption; failure hands the bean to onReportError.
     */
    private class IabReportTask extends AsyncTask<ReportBean, Integer, ReportResult> {

        /**
         * Passed to onReportError to decide whether a failure is retried or dropped.
         */
        private boolean mmRepeat = true;
        private ReportCallback mmCallback;

        public IabReportTask(boolean repeat) {
            this.mmRepeat = repeat;
            this.mmCallback = null;
        }

        public IabReportTask(boolean repeat, ReportCallback callback) {
            this.mmRepeat = repeat;
            this.mmCallback = callback;
        }

        @Override
        protected ReportResult doInBackground(ReportBean... params) {
            ReportResult reportResult = new ReportResult();
            // Only the first bean is used. An empty call returns code 2 with no data, which
            // onPostExecute then treats as a non-retryable failure.
            if (params != null && params.length >= 1) {
                ReportBean reportBean = params[0];
                Purchase purchase = reportBean.getPurchase();
                int status = reportBean.getStatus();
                // The signature covers app id, app key, channel, client id, order id, pay amount,
                // SDK version, server id, game user id, status, Google order id, token and user
                // id, in that order. Changing the order or any field changes the MD5 hex.
                StringBuilder signStringBuilder = new StringBuilder();
                signStringBuilder.append(GhwSdkProperties.getInstance().getSdkAppId());
                signStringBuilder.append(GhwSdkProperties.getInstance().getSdkAppKey());
                signStringBuilder.append(reportBean.getPaymentType());
                signStringBuilder.append(GhwSdkProperties.getInstance().getClientId());
                signStringBuilder.append(reportBean.getOrderId());
                signStringBuilder.append(reportBean.getPayAmountMicros());
                signStringBuilder.append(GhwSdkProperties.getInstance().getSdkVer());
                signStringBuilder.append(reportBean.getServerId());
                signStringBuilder.append(GhwSdkProperties.getInstance().getGameUserId());
                signStringBuilder.append(status);
                // A null purchase contributes empty strings, matching the empty trxId and trxToken
                // sent below.
                signStringBuilder.append(purchase == null ? "" : purchase.getOrderId());
                signStringBuilder.append(purchase == null ? "" : purchase.getToken());
                signStringBuilder.append(reportBean.getUserId());
                String osign = null;
                try {
                    // If MD5 is unavailable, no request is sent and a code-2 result is returned,
                    // so the failure follows the normal retry path.
                    osign = GhwUtil.getMD5Hex(signStringBuilder.toString());
                } catch (NoSuchAlgorithmException e) {
                    reportResult.setCode(2);
                    reportResult.setStatus(reportBean.getStatus());
                    reportResult.setMessage("Report purchase request sign error:" + LogUtil.getStackTrace(e));
                    reportResult.setData(params[0]);
                    LogUtil.e(TAG, "Report purchase request sign error:" + LogUtil.getStackTrace(e));
                    return reportResult;
                }

                Map<String, Object> requestParams = new HashMap<String, Object>();
                requestParams.put("appId", GhwSdkProperties.getInstance().getSdkAppId());
                requestParams.put("clientId", GhwSdkProperties.getInstance().getClientId());
                requestParams.put("sdkVer", GhwSdkProperties.getInstance().getSdkVer());
                requestParams.put("os", GhwSdkProperties.getInstance().getOS());

                requestParams.put("channel", reportBean.getPaymentType());
                requestParams.put("gameUserId", GhwSdkProperties.getInstance().getGameUserId());
                requestParams.put("userId", reportBean.getUserId());
                requestParams.put("serverId", reportBean.getServerId());
                requestParams.put("payAmountMicros", reportBean.getPayAmountMicros());
                requestParams.put("orderId", reportBean.getOrderId());
                requestParams.put("trxId", purchase == null ? "" : purchase.getOrderId());
                requestParams.put("trxToken", purchase == null ? "" : purchase.getToken());
                requestParams.put("status", status);
                requestParams.put("osign", osign);
                HttpResult<String> httpResult = null;
                try {
                    httpResult = HttpRequest.httpPostRequest(GhwSdkProperties.getInstance().getSdkRequestBaseUrl() + GhwConfig.REQUEST_URL_PAY_RESULT, requestParams);
                    String responseData = httpResult.getResponseData();
                    LogUtil.d(TAG, "Report purchase，response data：" + responseData);
                    // Success needs both HTTP 200 and a body code of 200. An HTTP 200 with any
                    // other body code is still a failure.
                    if (200 == httpResult.getResponseCode()) {
                        JSONObject jsonObject = new JSONObject(responseData);
                        int code = jsonObject.optInt("code");
                        int respStatus = jsonObject.optInt("status");
                        String msg = jsonObject.optString("msg");
                        if (200 == code) {
                            reportResult.setCode(1);
                            // A body status of 4 is passed on to the caller; any other status
                            // echoes the status that was sent.
                            if (4 == respStatus) {
                                reportResult.setStatus(4);
                            } else {
                                reportResult.setStatus(reportBean.getStatus());
                            }
                            reportResult.setMessage(msg);
                            reportResult.setData(params[0]);
                        } else {
                            reportResult.setCode(2);
                            reportResult.setStatus(reportBean.getStatus());
                            reportResult.setMessage(msg);
                            reportResult.setData(params[0]);
                        }
                    } else {
                        // Error bodies are read with the key "message" rather than "msg". A
                        // non-JSON error body throws and lands in the JSONException branch below.
                        JSONObject jsonObject = new JSONObject(responseData);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("message");
                        reportResult.setCode(2);
                        reportResult.setStatus(reportBean.getStatus());
                        reportResult.setMessage("Report purchase http request error: " + code + "--" + (msg == null ? "" : msg));
                        reportResult.setData(params[0]);
                        LogUtil.e(TAG, "Report purchase, http request error, response code:" + msg);
                    }
                } catch (IOException e) {
                    reportResult.setCode(2);
                    reportResult.setStatus(reportBean.getStatus());
                    reportResult.setMessage("Report purchase，IOException：" + LogUtil.getStackTrace(e));
                    reportResult.setData(params[0]);
                    LogUtil.e(TAG, "Report purchase，IOException：" + LogUtil.getStackTrace(e));
                } catch (JSONException e) {
                    reportResult.setCode(2);
                    reportResult.setStatus(reportBean.getStatus());
                    reportResult.setMessage("Report purchase，JSONException：" + LogUtil.getStackTrace(e));
                    reportResult.setData(params[0]);
                    LogUtil.e(TAG, "Report purchase，JSONException：" + LogUtil.getStackTrace(e));
                }
            } else {
                reportResult.setCode(2);
                reportResult.setMessage("Parameters error");
            }

            return reportResult;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mmCallback != null) {
                mmCallback.onReportCancelled();
            }
        }

        @Override
        protected void onPostExecute(ReportResult reportResult) {
            super.onPostExecute(reportResult);
            // May be null when the task got no parameters. The default branch then passes null and
            // nothing is retried.
            ReportBean reportBean = reportResult.getData();
            switch (reportResult.getCode()) {
                case 1:
                    if (reportBean != null) {
                        // With no helper, a successful report changes nothing here: no
                        // consumption, and the cache and pending entries stay.
                        if (mHelper != null) {
                            Purchase purchase = reportBean.getPurchase();
                            consumePurchase(purchase);
                            // Only purchase-less beans, such as cached reports or non-Google
                            // channels, are removed from the cache and from pending reports here.
                            // Beans carrying a purchase are only queued for consumption.
                            if (purchase == null) {
                                mSharedPrefHelper.remove(reportBean.getOrderId());
                                synchronized (mReportData) {
                                    mReportData.remove(reportBean.getOrderId());
                                }
                            }
                        }
                    }
                    break;
                default:
                    // Every code other than 1 counts as a failure and goes through the retry
                    // logic.
                    onReportError(reportBean, mmRepeat);
                    break;
            }
            // The callback runs after consumption or retry scheduling has been arranged, on the
            // same thread.
            if (mmCallback != null) {
                mmCallback.onReportFinished(reportResult);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private class ReportHandler extends Handler {

        public static final int MSG_REPORT_ACTION = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REPORT_ACTION:
                    // The bean is looked up at delivery time, so a report removed from mReportData
                    // in the meantime is silently skipped.
                    ReportBean reportBean = mReportData.get(msg.obj);
                    if (reportBean != null) {
                        reportPurchase(reportBean, true);
                    }
                    break;
            }
        }
    }
}
