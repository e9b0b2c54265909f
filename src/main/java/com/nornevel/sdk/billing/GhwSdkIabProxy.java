/*
 * Static entry point for the billing SDK. Calls for the GOOGLE payment type are forwarded to the
 * GhwSdkGoogleIabImpl singleton. Other types get an immediate failure through the listener, or are
 * ignored by clean and handleActivityResult. initialize sets up CrashHandler first and then the
 * Google implementation. The only state kept here is the tracking flag.
 */
package com.nornevel.sdk.billing;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornevel.sdk.observer.GhwBillingObserver;
import com.nornevel.sdk.util.CrashHandler;
import com.nornevel.sdk.util.ghw.GhwPaymentType;

public final class GhwSdkIabProxy {

    /**
     * Defaults to true. Only enableTracking writes it and isTrackingEnabled reads it in this
     * class.
     */
    private static boolean mEnableTracking = true;

    /**
     * iab sdk 初始化.
     *
     * @param context  Context
     * @param listener 初始化结果回调
     */
    public static void initialize(Context context, GhwBillingInitListener listener) {
        CrashHandler.getInstance().initialize(context);
        GhwSdkGoogleIabImpl.getInstance().initialize(context, listener);
    }

    /**
     * 判断Google支付服务是否可用
     */
    public static boolean isGoogleBillingServiceAvailable(Context context) {
        boolean effectiveResult = GhwSdkGoogleIabImpl.getInstance().isBillingServiceAvailable(context);
        return effectiveResult;
    }

    /**
     * 查询可购买商品列表
     *
     * @param paymentType 支付类型,当前可支持:google支付
     * @param listener    商品列表查询回调
     */
    public static void queryProductList(GhwPaymentType paymentType, GhwQueryProductListener listener) {
        // Other types never reach the implementation. The listener, if present, gets onResult at
        // once with a null result and the type name in msg, and a null listener means nothing is
        // reported.
        if (GhwPaymentType.GOOGLE == paymentType) {
            GhwSdkGoogleIabImpl.getInstance().queryProductList(listener);
        } else {
            if (listener != null) {
                listener.onResult(GhwQueryProductListener.CODE_FAILED, 1
                        , "Unsupported payment type" + paymentType.name()
                        , null);
            }
        }
    }

    /**
     * @param extInfo     ghw后台接口使用的扩展字段(为了支付校验使用)
     * @param productInfo 商品信息
     * @param paymentType 商品支付方式
     * @param listener    购买商品运行的结果回调
     */
    public static void buyProduct(@Nullable String extInfo
            , @NonNull GhwProductInfo productInfo
            , @NonNull GhwPaymentType paymentType
            , @Nullable GhwBuyProductListener listener) {
        // Same dispatch as queryProductList. extInfo is passed through unchanged for the backend
        // to use in payment verification.
        if (GhwPaymentType.GOOGLE == paymentType) {
            GhwSdkGoogleIabImpl.getInstance().buyProduct(extInfo, productInfo, listener);
        } else {
            if (listener != null) {
                listener.onResult(GhwBuyProductListener.CODE_FAILED, 1
                        , "Unsupported payment type" + paymentType.name()
                        , null);
            }
        }
    }

    /**
     * 是否启用支付信息跟踪日志
     */
    public static void enableTracking(boolean enableTracking) {
        mEnableTracking = enableTracking;
    }

    /**
     * 注册GHW支付监测的Observer
     */
    public static void registerBillingObserver(@NonNull GhwBillingObserver billingObserver) {
        // Observers are held by the Google implementation, so registering does not depend on a
        // payment type.
        GhwSdkGoogleIabImpl.getInstance().registerBillingObserver(billingObserver);
    }

    /**
     * 取消注册GHW支付监测的Observer
     */
    public static void unregisterBillingObserver(@NonNull GhwBillingObserver billingObserver) {
        GhwSdkGoogleIabImpl.getInstance().unregisterBillingObserver(billingObserver);
    }

    /**
     * 取消注册所有GHW支付监测的Observer
     */
    public static void unregisterAllBillingOberver() {
        GhwSdkGoogleIabImpl.getInstance().unregisterAllBillingObserver();
    }

    /**
     * 支付日志跟踪是否开启
     */
    public static boolean isTrackingEnabled() {
        return mEnableTracking;
    }

    public static void clean(@NonNull GhwPaymentType paymentType) {
        // Only GOOGLE has cleanup; any other type is silently ignored.
        if (GhwPaymentType.GOOGLE == paymentType) {
            GhwSdkGoogleIabImpl.getInstance().doClean();
        }
    }

    /**
     * @param payType           是activity运行结果的类型
     * @param requestCode       请求码
     * @param resultCode        返回码
     * @param data              Intent数据
     */
    public static boolean handleActivityResult(@NonNull GhwPaymentType payType
            , int requestCode, int resultCode, Intent data) {
        // Stays false for any type other than GOOGLE. For GOOGLE the implementation's answer is
        // returned, so a false lets the caller handle the result itself.
        boolean handleResult = false;
        if(GhwPaymentType.GOOGLE == payType){
            handleResult = GhwSdkGoogleIabImpl.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
        return handleResult;
    }

}
