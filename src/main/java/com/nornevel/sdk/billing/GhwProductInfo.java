/*
 * Product record used by the billing API. The package-private constructor copies store listing
 * data from a SkuDetails. The default currency, default amount and virtual coin fields are set
 * only through setters and stay null or 0 until then. Query listeners receive lists of these, and
 * buyProduct takes one as input.
 */
package com.nornevel.sdk.billing;

import com.nornevel.sdk.util.billing.google.SkuDetails;

public class GhwProductInfo {

    // 商品的编号
    private String productId;

    // 商品的类型
    private String type;

    // 本地化的含有格式化货币信息的商品价格
    private String price;

    // 商品的标题。
    private String title;

    // 商品的描述。
    private String description;

    // 商品价格,以10^6为单位
    private String priceAmountMicros;

    // 商品价格的货币格式,ISO 4217 标准格式
    private String priceCurrencyCode;

    // 默认的支付货币,ISO 4217 标准格式
    private String defaultCurrency;

    // 对应支付货币的默认价格,以10^6为单位
    private long defaultAmountMicro;

    // 商品货币代币兑换数量
    private long virtualCoinAmount;

    // 商品货币代币名称
    private String virtualCurrency;


    /**
     * Package-private, so only this package can build a product from store details.
     * priceAmountMicros is kept as text here, while defaultAmountMicro is a long.
     */
    GhwProductInfo(SkuDetails skuDetails) {
        // A null SkuDetails gives an object with every field null or 0 rather than an exception.
        if (skuDetails != null) {
            this.productId = skuDetails.getSku();
            this.type = skuDetails.getType();
            this.price = skuDetails.getPrice();
            this.title = skuDetails.getTitle();
            this.description = skuDetails.getDescription();
            this.priceAmountMicros = skuDetails.getPriceAmountMicros();
            this.priceCurrencyCode = skuDetails.getPriceCurrencyCode();
        }
    }

    /**
     * Lets code outside the package create a product and fill it through setters, for example
     * before passing it to buyProduct.
     */
    public GhwProductInfo() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Text amount in millionths of the currency unit; a price of 0.99 would read "990000".
     */
    public String getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(String priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    /**
     * Millionths of defaultCurrency, so 1990000 means 1.99; 0 when never set.
     */
    public long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public void setDefaultAmountMicro(long defaultAmountMicro) {
        this.defaultAmountMicro = defaultAmountMicro;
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

    /**
     * Lists all eleven fields, with strings quoted and longs bare; null fields print as null.
     */
    @Override
    public String toString() {
        return "GhwProductInfo{" +
                "productId='" + productId + '\'' +
                ", type='" + type + '\'' +
                ", price='" + price + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", priceAmountMicros='" + priceAmountMicros + '\'' +
                ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
                ", defaultCurrency='" + defaultCurrency + '\'' +
                ", defaultAmountMicro=" + defaultAmountMicro +
                ", virtualCoinAmount=" + virtualCoinAmount +
                ", virtualCurrency='" + virtualCurrency + '\'' +
                '}';
    }
}
