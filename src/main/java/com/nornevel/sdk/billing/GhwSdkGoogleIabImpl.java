package com.nornevel.sdk.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.nornevel.sdk.GhwConfig;
import com.nornevel.sdk.GhwSdkProperties;
import com.nornevel.sdk.http.HttpRequest;
import com.nornevel.sdk.http.HttpResult;
import com.nornevel.sdk.model.GhwCallbackManagerImpl;
import com.nornevel.sdk.model.GhwResult;
import com.nornevel.sdk.observer.GhwBillingObservable;
import com.nornevel.sdk.observer.GhwBillingObserver;
import com.nornevel.sdk.tracking.GhwTrackingSDK;
import com.nornevel.sdk.util.LogUtil;
import com.nornevel.sdk.util.StringUtil;
import com.nornevel.sdk.util.billing.google.IabException;
import com.nornevel.sdk.util.billing.google.IabHelper;
import com.nornevel.sdk.util.billing.google.IabResult;
import com.nornevel.sdk.util.billing.google.Inventory;
import com.nornevel.sdk.util.billing.google.Purchase;
import com.nornevel.sdk.util.billing.google.SkuDetails;
import com.nornevel.sdk.util.ghw.GhwPaymentType;
import com.nornevel.sdk.util.ghw.GhwUtil;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GhwSdkGoogleIabImpl {

    public static final int PAY_RESULT_SUCCESS = 1;
    public static final int PAY_RESULT_FAILED = 2;
    public static final int PAY_RESULT_CANCEL = 3;
    public static final int PAY_RESULT_ORDER_CHECKING_FAILED = 4;

    private static final String TAG_IAB = "GHWSDK_3.3.0.3_GOOGLE_IAB";

    private static GhwSdkGoogleIabImpl mInstance;

    private IabHelper mHelper;

    private boolean mGoogleIabUsable = false;

    private Context mContext;

    private final SortedMap<String, GhwProductInfo> mProductCache = new TreeMap<>();

    private GhwBillingObservable mBillingObservable = new GhwBillingObservable();

    private GhwSdkGoogleIabImpl() {}

    public static synchronized GhwSdkGoogleIabImpl getInstance() {
        if (mInstance == null) {
            mInstance = new GhwSdkGoogleIabImpl();
        }
        return mInstance;
    }

    public void initialize(final Context context, final GhwBillingInitListener listener) {
        mContext = context;

        final Resources resources = context.getResources();
        final String packageName = context.getPackageName();
        int resid = resources.getIdentifier("google_base64EncodedPublicKey", "string", packageName);
        if (resid == 0) {
            listener.onBillingInitFinished(new GhwResult(6, "No google public key " +
                    "found in string.xml named 'google_base64EncodedPublicKey'"));
            return;
        }

        String base64EncodedPublicKey = resources.getString(resid);

        if (mHelper != null && !mHelper.isDisposed()) {
            mHelper.dispose();
        }
        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.enableDebugLogging(GhwSdkProperties.mDebugMode, TAG_IAB);

        //初始化IAB上报
        GhwIabReporter.getInstance().initialize(mContext);

        mGoogleIabUsable = false;
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                mGoogleIabUsable = (result != null && result.isSuccess());
                if (listener != null) {
                    listener.onBillingInitFinished(new GhwResult(result.getResponse(), result.getMessage()));
                }
            }

            @Override
            public void onServiceDisconnected() {
                mGoogleIabUsable = false;
                if (listener != null) {
                    listener.onServiceDisconnected();
                }
            }
        });
    }

    public boolean isBillingServiceAvailable(Context context) {
        return GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == 0;
    }

    /**
     * 注册支付观察者
     */
    public void registerBillingObserver(@NonNull GhwBillingObserver observer) {
        mBillingObservable.registerObserver(observer);
    }

    /**
     * 反注册支付观察者
     */
    public void unregisterBillingObserver(@NonNull GhwBillingObserver observer) {
        mBillingObservable.unregisterObserver(observer);
    }

    /**
     * 反注册所有监听者
     */
    public void unregisterAllBillingObserver() {
        mBillingObservable.unregisterAll();
    }

    public void queryProductList(GhwQueryProductListener listener) {
        if (!mGoogleIabUsable) {
            if (listener != null) {
                listener.onResult(2, 1, "Google in-app billing not usable", null);
            }
        } else {
            final ProductHandler handler = new ProductHandler(listener);
            if (listener != null) {
                listener.onStart();
            }

            GhwSdkProperties.getInstance().addExecTask(new Runnable() {

                @Override
                public void run() {
                    doQueryProductListRequest(handler);
                }
            });
        }
    }

    private void doQueryProductListRequest(ProductHandler handler) {
        int status = 1;
        handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_PROGRESS, status, -1,
                "Loading inventory"));

        String osign = null;
        StringBuilder signSb = new StringBuilder();
        long ots = GhwUtil.getCurrentTimestamp();
        signSb.append(GhwSdkProperties.getInstance().getSdkAppId()).append(GhwSdkProperties.getInstance().getSdkAppKey())
                .append(GhwPaymentType.GOOGLE.name()).append(GhwSdkProperties.getInstance().getClientId())
                .append(ots).append(GhwSdkProperties.getInstance().getSdkVer());
        try {
            osign = GhwUtil.getMD5Hex(signSb.toString());
        } catch (NoSuchAlgorithmException e) {
            handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, status, 2,
                    "Loading inventory failed" + LogUtil.getStackTrace(e)));
            LogUtil.e(TAG_IAB, "Query products request sign error:" + LogUtil.getStackTrace(e));
            return;
        }

        SortedMap<String, Object> params = new TreeMap<>();
        params.put("sdkVer", GhwSdkProperties.getInstance().getSdkVer());
        params.put("clientId", GhwSdkProperties.getInstance().getClientId());
        params.put("ots", ots);
        params.put("appId", GhwSdkProperties.getInstance().getSdkAppId());
        params.put("userId", GhwSdkProperties.getInstance().getUserId());
        params.put("channel", GhwPaymentType.GOOGLE.name());
        params.put("osign", osign);
        String respData;
        try {
            HttpResult<String> httpResult =
                    HttpRequest.httpPostRequest(GhwSdkProperties.getInstance().getSdkRequestBaseUrl() + GhwConfig.REQUEST_URL_GET_PRODUCTS, params);
            respData = httpResult.getResponseData();
            LogUtil.d(TAG_IAB, "Query product list--response data:" + respData);

            if (200 == httpResult.getResponseCode()) {
                JSONObject respJson = new JSONObject(respData);
                int code = respJson.optInt("code");
                String msg = respJson.optString("msg");
                if (200 == code) {
                    JSONArray productIdArray = respJson.optJSONArray("productIds");
                    List<String> productIds = new ArrayList<>();
                    for (int i = 0; i < productIdArray.length(); i++) {
                        String productId = productIdArray.optString(i);
                        if (productId != null && productId.length() >= 1) {
                            productIds.add(productId);
                        }
                    }

                    status = 2;
                    handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_PROGRESS, status, -1,
                            "Loading inventory details"));
                    List<GhwProductInfo> productInfos = new ArrayList<>();

                    // Query product details in batches of 20
                    int skuNumber = 20;
                    for (int index = 0; index < productIds.size(); index += skuNumber) {
                        int endIndex;
                        if (index + skuNumber > productIds.size()) {
                            endIndex = productIds.size();
                        } else {
                            endIndex = index + skuNumber;
                        }

                        List<String> skuList = productIds.subList(index, endIndex);
                        Inventory inventory = mHelper.queryInventory(true, skuList);
                        if (inventory == null) {
                            continue;
                        }
                        for (String productId : skuList) {
                            SkuDetails skuDetails = inventory.getSkuDetails(productId);
                            if (skuDetails != null) {
                                GhwProductInfo productInfo = new GhwProductInfo(skuDetails);
                                productInfos.add(productInfo);
                            }
                        }
                    }

                    refreshProductsCache(productInfos);
                    handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_SUCCESS, status, 1, productInfos));
                } else {

                    handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, status, 2, msg));
                }

            } else {
                JSONObject respJson = new JSONObject(respData);
                int code = respJson.optInt("code");
                String msg = respJson.optString("msg");
                handler.sendMessage(handler.obtainMessage(
                        ProductHandler.MSG_FAILED, status, 2,
                        "Loading inventory failed, code: " + code + ", message: " + msg));
                LogUtil.e(TAG_IAB, "Query product list error，response data is null");
            }

        } catch (IOException ex) {
            handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, status, 2,
                    LogUtil.getStackTrace(ex)));
            LogUtil.e(TAG_IAB, "Query product list, IOException:" + LogUtil.getStackTrace(ex));
        } catch (JSONException ex) {
            handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, status, 2,
                    LogUtil.getStackTrace(ex)));
            LogUtil.e(TAG_IAB, "Query product list, JSONException:" + LogUtil.getStackTrace(ex));
        } catch (IabException ex) {
            handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, status, 2,
                    LogUtil.getStackTrace(ex)));
            LogUtil.e(TAG_IAB, "Query product list, IabException:" + LogUtil.getStackTrace(ex));
        }

    }

    public void buyProduct(final String extInfo, final GhwProductInfo productInfo, GhwBuyProductListener listener) {
        if (!mGoogleIabUsable) {
            if (listener != null) {
                listener.onResult(2, 1, "Google in-app billing not usable", null);
            }
        } else {
            final ProductHandler handler = new ProductHandler(listener);
            GhwSdkProperties.getInstance().addExecTask(new Runnable() {

                @Override
                public void run() {
                    doCreateOrderRequest(extInfo, productInfo, handler);
                }
            });
        }
    }

    public void buyProduct(final String extInfo, final String productId, GhwBuyProductListener listener) {
        if (!mGoogleIabUsable) {
            if (listener != null) {
                listener.onResult(2, 1, "Google in-app billing not usable", null);
            }
        } else {
            final GhwProductInfo productInfo = mProductCache.get(productId);
            if (productInfo == null) {
                if (listener != null) {
                    listener.onResult(2, 1, "Product dose not exits", null);
                }
            } else {
                final ProductHandler handler = new ProductHandler(listener);
                GhwSdkProperties.getInstance().addExecTask(new Runnable() {

                    @Override
                    public void run() {
                        doCreateOrderRequest(extInfo, productInfo, handler);
                    }
                });
            }

        }
    }

    private void doCreateOrderRequest(String extInfo, GhwProductInfo productInfo, ProductHandler handler) {

        int status = 1;
        handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_PROGRESS, status, -1,
                "Generating order"));

        try {
            Inventory inventory = mHelper.queryInventory(true, null);
            //获取所有已拥有的非订阅商品ID
            List<String> ownedSkuList = inventory.getAllOwnedSkus(IabHelper.ITEM_TYPE_INAPP);

            //判断当前拥有商品中是否有即将购买的商品
            if (ownedSkuList.contains(productInfo.getProductId())) {

                handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, status, 5,
                        "You have owned this product and unconsumed, please try again later"));

                //上报已拥有未消耗的根商品
                GhwIabReporter.getInstance().reportPurchase(inventory.getPurchase(productInfo.getProductId()), 1, false);
                //上报其他已拥有未消耗商品
                ownedSkuList.remove(productInfo.getProductId());
                for (String productId : ownedSkuList) {
                    GhwIabReporter.getInstance().reportPurchase(inventory.getPurchase(productId), 1, false);
                }
                return;
            }

        } catch (IabException e) {
            LogUtil.e(TAG_IAB, "Query inventory error: " + LogUtil.getStackTrace(e));
        }

        //上报事件
        if (GhwSdkIabProxy.isTrackingEnabled()) {
            Map<String, Object> eventValues = new HashMap<>();
            GhwTrackingSDK.trackingEvent(mContext, "ghw_initiated_payment", 0f, eventValues);
        }

        String userId = GhwSdkProperties.getInstance().getUserId();
        String gameUserId = GhwSdkProperties.getInstance().getGameUserId();
        String serverId = GhwSdkProperties.getInstance().getServerId();
        String channelId = GhwSdkProperties.getInstance().getChannelId();
        String campaignId = GhwSdkProperties.getInstance().getCampaignId();

        String osign = null;
        long ots = GhwUtil.getCurrentTimestamp();
        StringBuilder signSb = new StringBuilder();
        signSb.append(GhwSdkProperties.getInstance().getSdkAppId()).append(GhwSdkProperties.getInstance().getSdkAppKey())
                .append(GhwPaymentType.GOOGLE.name()).append(GhwSdkProperties.getInstance().getClientId())
                .append(productInfo.getPriceCurrencyCode()).append(extInfo)
                .append(productInfo.getPriceAmountMicros()).append(ots)
                .append(productInfo.getProductId()).append(GhwSdkProperties.getInstance().getSdkVer())
                .append(serverId)
                .append(gameUserId)
                .append(userId)
                .append(channelId)
                .append(campaignId);
        try {
            osign = GhwUtil.getMD5Hex(signSb.toString());
        } catch (NoSuchAlgorithmException e) {
            handler.sendMessage(handler.obtainMessage(
                    ProductHandler.MSG_FAILED, status, 2,
                    "Generating order failed" + LogUtil.getStackTrace(e)));
            LogUtil.e(TAG_IAB, "Create order request sign error:" + LogUtil.getStackTrace(e));
            return;
        }

        String orderId;
        try {
            SortedMap<String, Object> params = new TreeMap<>();
            params.put("sdkVer", GhwSdkProperties.getInstance().getSdkVer());
            params.put("os", GhwSdkProperties.getInstance().getOS());
            params.put("clientId", GhwSdkProperties.getInstance().getClientId());
            params.put("appId", GhwSdkProperties.getInstance().getSdkAppId());
            params.put("userId", userId);
            params.put("gameUserId", gameUserId);
            params.put("serverId", serverId);
            params.put("ots", ots);
            params.put("channel", GhwPaymentType.GOOGLE.name());
            params.put("productId", productInfo.getProductId());
            params.put("productName", productInfo.getTitle());
            params.put("orderAmountMicros", productInfo.getPriceAmountMicros());
            params.put("currencyCode", productInfo.getPriceCurrencyCode());
            params.put("extInfo", extInfo);
            params.put("channelId", channelId);
            params.put("campaignId", campaignId);

            params.put("osign", osign);
            HttpResult<String> httpResult
                    = HttpRequest.httpPostRequest(
                    GhwSdkProperties.getInstance().getSdkRequestBaseUrl()
                            + GhwConfig.REQUEST_URL_CREATE_ORDER, params);
            String respData = httpResult.getResponseData();
            LogUtil.d(TAG_IAB, "Buy--CreateOrder--response data:" + respData);

            if (200 == httpResult.getResponseCode()) {

                JSONObject respJson = new JSONObject(respData);
                int code = respJson.optInt("code");
                String msg = respJson.optString("msg");

                if (200 == code) {
                    orderId = respJson.optString("orderId");
                    String defaultCurrency = respJson.optString("defaultCurrency");
                    long defaultAmountMicro = respJson.optLong("defaultAmountMicro");
                    long virtualCoinAmount = respJson.optLong("virtualCoinAmount");
                    String virtualCurrency = respJson.optString("virtualCurrency");

                    productInfo.setDefaultCurrency(defaultCurrency);
                    productInfo.setDefaultAmountMicro(defaultAmountMicro);
                    productInfo.setVirtualCoinAmount(virtualCoinAmount);
                    productInfo.setVirtualCurrency(virtualCurrency);
                    String devPayload = createDeveloperPayloadJsonStr(userId, serverId, orderId, productInfo);
                    LogUtil.i(TAG_IAB, "Google IAP PayLoad string: " + devPayload);
                    openPayFlow(productInfo, devPayload, handler);
                    return;
                } else {
                    handler.sendMessage(handler.obtainMessage(
                            ProductHandler.MSG_FAILED, status, 6, msg));
                    return;
                }
            } else {
                JSONObject respJson = new JSONObject(respData);
                int code = respJson.optInt("code");
                String msg = respJson.optString("msg");
                handler.sendMessage(handler.obtainMessage(
                        ProductHandler.MSG_FAILED, status, 6,
                        "Loading inventory failed, code: " + code + ", message: " + msg));
                LogUtil.e(TAG_IAB, "Create order error，response data is null");

            }

        } catch (IOException ex) {
            handler.sendMessage(handler.obtainMessage(
                    ProductHandler.MSG_FAILED, status, 6,
                    LogUtil.getStackTrace(ex)));
            LogUtil.e(TAG_IAB, "Create order, IOException:" + LogUtil.getStackTrace(ex));
        } catch (JSONException ex) {
            handler.sendMessage(handler.obtainMessage(
                    ProductHandler.MSG_FAILED, status, 6,
                    LogUtil.getStackTrace(ex)));
            LogUtil.e(TAG_IAB, "Create order, JSONException:" + LogUtil.getStackTrace(ex));
        }


    }

    private String createDeveloperPayloadJsonStr(String userId, String serverId, String orderId, GhwProductInfo productInfo) {

        String productName = productInfo.getTitle();
        if (StringUtil.isEmpty(productName)) {
            productName = productInfo.getProductId();
        } else {
            productName = productName.replaceAll("[^\u0001-\u0127]", "")
                    .replaceAll("^\\s+", "").replaceAll("\\s", "-");
            if (StringUtil.isEmpty(productName)) {
                productName = productInfo.getProductId();
            } else if (productName.length() > 20) {
                productName = productName.substring(0, 20);
            }
        }

        StringBuilder jsonSb = new StringBuilder();
        jsonSb.append("{").append("'userId':'").append(userId).append("','serverId':'")
                .append(serverId).append("','orderId':'").append(orderId)
                .append("','productId':'").append(productInfo.getProductId())
                .append("','pN':'").append(productName)
                .append("','priceAmountMicros':").append(productInfo.getDefaultAmountMicro()).append(",")
                .append("'pC':'").append(productInfo.getDefaultCurrency())
                .append("','vA':").append(productInfo.getVirtualCoinAmount()).append(",")
                .append("'vC':'").append(productInfo.getVirtualCurrency())
                .append("','pA':").append(productInfo.getPriceAmountMicros())
                .append("}");

        return jsonSb.toString();
    }

    private void openPayFlow(GhwProductInfo productInfo, String devPayload, ProductHandler handler) {

        int status = 2;
        // 设置支付监听
        final PayListener payListener = new PayListener(productInfo, devPayload, handler);

        // 通知支付开始
        handler.sendMessage(handler.obtainMessage(
                ProductHandler.MSG_PROGRESS, status, -1, "Start payment"));
        Activity mainActivity = (Activity) mContext;
        int payRequestCode;

        payRequestCode = GhwCallbackManagerImpl.RequestCodeOffset.GoogleIabBilling.toRequestCode();

        // 开启支付界面
        mHelper.launchPurchaseFlow(mainActivity, productInfo.getProductId(), payRequestCode, payListener, devPayload);

    }

    private class PayListener implements IabHelper.OnIabPurchaseFinishedListener {

        private GhwProductInfo mmProduct;

        private String mmDeveloperPayload;

        private ProductHandler mmHandler;

        public PayListener(GhwProductInfo product, String developerPayload, ProductHandler handler) {
            mmProduct = product;
            mmDeveloperPayload = developerPayload;
            mmHandler = handler;
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            int status = 3;
            int orderCheckStatus;
            if (result.isSuccess()) {
                // 支付成功
                orderCheckStatus = 1;
                LogUtil.d(TAG_IAB, "onIabPurchaseFinished---Pay success:" + purchase);
                mmHandler.sendMessage(mmHandler.obtainMessage(
                        ProductHandler.MSG_PROGRESS, status, -1, "Payment complete, result：Pay success!"));
            } else if (-1005 == result.getResponse()
                    || 1 == result.getResponse()
                    || (purchase != null && 1 == purchase.getPurchaseState())) {
                // 支付取消或未完成
                orderCheckStatus = 3;
                LogUtil.d(TAG_IAB, "onIabPurchaseFinished---Pay canceled");
                mmHandler.sendMessage(mmHandler.obtainMessage(
                        ProductHandler.MSG_CANCELED, status, 3, result.getMessage()));
            } else if (7 == result.getResponse()) {
                // 已拥有未消耗商品
                orderCheckStatus = 2;
                LogUtil.d(TAG_IAB, "onIabPurchaseFinished---Pay failed: item already owned");
                mmHandler.sendMessage(mmHandler.obtainMessage(
                        ProductHandler.MSG_CANCELED, status, 5, result.getMessage()));
            } else {
                // 其他原因失败
                orderCheckStatus = 2;
                LogUtil.d(TAG_IAB, "onIabPurchaseFinished---Pay error:" + result.getMessage());
                mmHandler.sendMessage(mmHandler.obtainMessage(
                        ProductHandler.MSG_FAILED, status, 2, result.getMessage()));
            }

            String dev = null;
            if (purchase == null) {
                dev = mmDeveloperPayload;
            } else {
                dev = purchase.getDeveloperPayload();
            }

            if (dev == null) {
                dev = mmDeveloperPayload;

            }
            try {
                JSONObject devJson = new JSONObject(dev);
                String userId = devJson.optString("userId");
                String serverId = devJson.optString("serverId");
                String orderId = devJson.optString("orderId");
                long virtualCoinAmount = devJson.optLong("vA");
                String virtualCurrency = devJson.optString("vC");
                reportPurchaseResult(GhwPaymentType.GOOGLE, userId, serverId,
                        orderId, mmProduct.getDefaultCurrency(), virtualCoinAmount, virtualCurrency, purchase,
                        mmProduct.getDefaultAmountMicro(), Long.valueOf(mmProduct.getPriceAmountMicros()),
                        orderCheckStatus, mmHandler);
            } catch (JSONException jsonE) {
                LogUtil.e(TAG_IAB, "Parse purchase result error:" + LogUtil.getStackTrace(jsonE));
            }
        }
    }

    private void reportPurchaseResult(GhwPaymentType paymentType, String userId, String serverId, String orderId,
                                      String defaultCurrency, long virtualCoinAmount, String virtualCurrency,
                                      Purchase purchase, long defaultAmountMicro, long payAmountMicros,
                                      int status, final ProductHandler handler) {

        final int orderCheckStatus = purchase == null ? 5 : 4;

        handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_PROGRESS, orderCheckStatus, -1,
                "Processing payment result"));

        GhwIabReporter.getInstance().reportPurchase(paymentType.name(), userId, serverId, orderId, defaultAmountMicro,
                payAmountMicros, virtualCoinAmount, virtualCurrency, purchase, status, true,
                new GhwIabReporter.ReportCallback() {
                    @Override
                    public void onReportFinished(GhwIabReporter.ReportResult result) {
                        switch (result.getCode()) {
                            case 1:
                                if (1 == result.getStatus()) {
                                    GhwPurchaseResult purchaseResult = new GhwPurchaseResult(purchase, defaultCurrency, defaultAmountMicro, result.getStatus(), result.getMessage());
                                    handler.sendMessage(handler.obtainMessage(
                                            ProductHandler.MSG_SUCCESS, orderCheckStatus, 1, purchaseResult));
                                } else if (4 == result.getStatus()) {
                                    GhwPurchaseResult purchaseResult = new GhwPurchaseResult(purchase, defaultCurrency,
                                            defaultAmountMicro, result.getStatus(), result.getMessage());
                                    handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_SUCCESS,
                                            orderCheckStatus, 7, purchaseResult));
                                }
                                break;
                            default:
                                if (1 == result.getStatus()) {
                                    GhwPurchaseResult purchaseResult = new GhwPurchaseResult(purchase, defaultCurrency,
                                            defaultAmountMicro, result.getStatus(), "Purchase failed");
                                    handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED,
                                            orderCheckStatus, 4, purchaseResult));
                                }
                                break;

                        }
                    }

                    @Override
                    public void onReportCancelled() {
                    }
                });
    }

    private class ProductHandler extends Handler {

        public static final int MSG_FAILED = 1;
        public static final int MSG_PROGRESS = 2;
        public static final int MSG_CANCELED = 3;
        public static final int MSG_SUCCESS = 0;
        private GhwProductListener mmListener;

        ProductHandler(GhwProductListener listener) {
            mmListener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mmListener != null) {
                if (mmListener instanceof GhwQueryProductListener) {
                    switch (msg.what) {
                        case MSG_SUCCESS:
                            List<GhwProductInfo> productInfos = (List<GhwProductInfo>) msg.obj;
                            ((GhwQueryProductListener) mmListener).onResult(msg.arg2, msg.arg1, "", productInfos);
                            break;
                        case MSG_PROGRESS:
                            ((GhwQueryProductListener) mmListener).onProgress(msg.arg2, msg.arg1, (String) msg.obj);
                            break;
                        case MSG_FAILED:
                            ((GhwQueryProductListener) mmListener).onResult(msg.arg2, msg.arg1, (String) msg.obj, null);
                            break;
                        default:
                    }
                } else if (mmListener instanceof GhwBuyProductListener) {
                    switch (msg.what) {
                        case MSG_SUCCESS: {
                            GhwPurchaseResult purchaseResult = (GhwPurchaseResult) msg.obj;
                            ((GhwBuyProductListener) mmListener).onResult(msg.arg2, msg.arg1,
                                    purchaseResult.getMsg(), purchaseResult);
                            mBillingObservable.notifyBillingFinished(msg.arg2, msg.arg1,
                                    purchaseResult.getMsg(), purchaseResult);
                        }
                        break;
                        case MSG_PROGRESS:
                            ((GhwBuyProductListener) mmListener).onProgress(msg.arg2, msg.arg1, (String) msg.obj);
                            break;
                        case MSG_CANCELED:
                            ((GhwBuyProductListener) mmListener).onResult(msg.arg2, msg.arg1, "User canceled", null);
                            mBillingObservable.notifyBillingFinished(msg.arg2, msg.arg1, "User canceled", null);
                            break;
                        default: {
                            GhwPurchaseResult failedResult;
                            if ((msg.obj != null) && (msg.obj instanceof GhwPurchaseResult)) {
                                failedResult = (GhwPurchaseResult) msg.obj;
                            } else {
                                failedResult = new GhwPurchaseResult(2
                                        , "Pay error");
                            }
                            ((GhwBuyProductListener) mmListener).onResult(msg.arg2, msg.arg1, failedResult.getMsg(),
                                    failedResult);
                            mBillingObservable.notifyBillingFinished(msg.arg2, msg.arg1, failedResult.getMsg(),
                                    failedResult);
                        }
                    }
                }
                super.handleMessage(msg);
            }
        }
    }

    public void doClean() {
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    private void refreshProductsCache(List<GhwProductInfo> productInfos) {
        synchronized (mProductCache) {
            mProductCache.clear();
            for (GhwProductInfo productInfo : productInfos) {
                mProductCache.put(productInfo.getProductId(), productInfo);
            }
        }
    }
}
