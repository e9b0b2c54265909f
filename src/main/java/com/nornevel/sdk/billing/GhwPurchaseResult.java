/*
 * Purchase outcome delivered to a GhwBuyProductListener. It carries store purchase fields copied
 * from a Purchase, the default currency and amount, a status code and a message, plus virtual coin
 * fields. Both constructors are package-private, so instances are built in this package. Outside
 * code can read every field but change only the virtual coin fields.
 */
package com.nornevel.sdk.billing;

import com.nornevel.sdk.util.billing.google.Purchase;

public class GhwPurchaseResult {

    // 商品的类型
    private String mItemType;

    // 交易订单编号
    private String mOrderId;

    // 购买商品的包名
    private String mPackageName;

    // 商品编号
    private String mProductId;

    // Product purchase时间
    private long mPurchaseTime;

    // 购买的状态
    private int mPurchaseState;

    // 开发者提供的本地化数据
    private String mDeveloperPayload;

    // purchase的token
    private String mToken;

    // Purchase JSON对象的原始JSON数据
    private String mOriginalJson;

    // 签名数据
    private String mSignature;

    // 对应支付货币的默认币种
    private String defaultCurrency;

    // 对应支付货币的默认支付金额
    private long defaultAmountMicro;

    // 代币购买数量
    private long virtualCoinAmount;

    // 代币货币类型
    private String virtualCurrency;

    // 交易状态,详情参考 GhwBuyProductListener, 如果成功,status为1
    private int status;

    private String msg;


    /**
     * Status-only result for failures before any purchase exists. All purchase fields stay null or
     * 0, defaultCurrency stays null and defaultAmountMicro stays 0.
     */
    GhwPurchaseResult(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    GhwPurchaseResult(Purchase purchase,
                      String defaultCurrency,
                      long defaultAmountMicro,
                      int status,
                      String msg) {
        // With a null purchase the store fields stay null or 0, but currency, amount, status and
        // msg are still set. Read status before relying on the order fields.
        if (purchase != null) {
            this.mItemType = purchase.getItemType();
            this.mOrderId = purchase.getOrderId();
            this.mPackageName = purchase.getPackageName();
            this.mProductId = purchase.getSku();
            this.mPurchaseTime = purchase.getPurchaseTime();
            this.mPurchaseState = purchase.getPurchaseState();
            this.mDeveloperPayload = purchase.getDeveloperPayload();
            this.mToken = purchase.getToken();
            this.mOriginalJson = purchase.getOriginalJson();
            this.mSignature = purchase.getSignature();
        }
        this.defaultCurrency = defaultCurrency;
        this.defaultAmountMicro = defaultAmountMicro;
        this.status = status;
        this.msg = msg;
    }

    /**
     * Getters keep the field's m prefix in their names, as in getmOrderId.
     */
    public String getmItemType() {
        return mItemType;
    }

    public String getmOrderId() {
        return mOrderId;
    }

    public String getmPackageName() {
        return mPackageName;
    }

    public String getmProductId() {
        return mProductId;
    }

    /**
     * Time exactly as copied from the Purchase; 0 when no purchase was given.
     */
    public long getmPurchaseTime() {
        return mPurchaseTime;
    }

    public int getmPurchaseState() {
        return mPurchaseState;
    }

    public String getmDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getmToken() {
        return mToken;
    }

    public String getmOriginalJson() {
        return mOriginalJson;
    }

    public String getmSignature() {
        return mSignature;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    /**
     * Millionths of defaultCurrency, so 4990000 means 4.99; 0 from the status-only constructor.
     */
    public long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    /**
     * Neither constructor sets the virtual coin fields, so they stay 0 or null unless these
     * setters are called.
     */
    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    /**
     * The field comment gives 1 for success, which equals CODE_SUCCESS inherited through
     * GhwBuyProductListener. Other values are the CODE_* constants there.
     */
    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Prints all sixteen fields in full, with strings quoted and numbers bare.
     */
    @Override
    public String toString() {
        return "GhwPurchaseResult{" +
                "mItemType='" + mItemType + '\'' +
                ", mOrderId='" + mOrderId + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                ", mProductId='" + mProductId + '\'' +
                ", mPurchaseTime=" + mPurchaseTime +
                ", mPurchaseState=" + mPurchaseState +
                ", mDeveloperPayload='" + mDeveloperPayload + '\'' +
                ", mToken='" + mToken + '\'' +
                ", mOriginalJson='" + mOriginalJson + '\'' +
                ", mSignature='" + mSignature + '\'' +
                ", defaultCurrency='" + defaultCurrency + '\'' +
                ", defaultAmountMicro=" + defaultAmountMicro +
                ", virtualCoinAmount=" + virtualCoinAmount +
                ", virtualCurrency='" + virtualCurrency + '\'' +
                ", status=" + status +
                ", msg='" + msg + '\'' +
                '}';
    }
}
