/*
 * A product row of the wallet list. Gson fills the server fields, the pages fill the store fields
 * once billing answers, and the getters choose between them. getPriceText prefers the store price
 * text and falls back to the server price; getSalePrice prefers priceAmount over both.
 * getMoneyText formats currencyCode and priceMicros, which applyPrice can overwrite.
 */
package com.kk.planet.network.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.kk.planet.ui.my.ItemTypes;
import com.kk.planet.ui.my.WalletFragment;

import java.util.Locale;

/**
 * A coin pack or VIP plan of kk/pay/currency/list and kk/pay/currency/payScene. The server price is
 * replaced by the store's price once billing has it (the sku and price fields set by the pages).
 */
public class ChargeProduct implements WalletFragment.ItemModel {
    @SerializedName("productId")
    public String productId;
    /** COIN, VIP_SUB or a pay scene. */
    @SerializedName("productType")
    public String productType;
    @SerializedName("coinCount")
    public int coinCount;
    @SerializedName("coinNum")
    public int coinNum;
    @SerializedName("coinAmount")
    public int coinAmount;
    @SerializedName("bonusCoin")
    public int bonusCoin;
    @SerializedName("freeDays")
    public int freeDays;
    /** Discount in percent. */
    @SerializedName("discount")
    public int discount;
    @SerializedName("discountPercent")
    public int discountPercent;
    @SerializedName("savePercent")
    public int savePercent;
    /** 1 marks the best offer. */
    @SerializedName("bestFlag")
    public int bestFlag;
    @SerializedName("bestSeller")
    public int bestSeller;
    /** 1 marks a hot plan. */
    @SerializedName("hot")
    public int hot;
    /** VIP card slot, 1 to 3. */
    @SerializedName("cardPosition")
    public int cardPosition;
    @SerializedName("dayText")
    public String dayText;
    @SerializedName("iconUrl")
    public String iconUrl;
    /** Display price, e.g. "$4.99". */
    @SerializedName("price")
    public String price;
    @SerializedName("originalPrice")
    public String originalPrice;
    @SerializedName("currencyCode")
    public String currencyCode;
    @SerializedName("priceMicros")
    public long priceMicros;

    // Store (billing) prices, written by the pages.
    public String priceCurrencyCode;
    public long priceAmountMicros;
    public String skuPrice;
    public long skuPriceMicros;
    public String skuCurrency;
    public String skuCurrencyCode;
    public String priceAmount;
    public long priceText;
    public String priceCurrency;

    /**
     * Every product reports the same item type, whatever productType holds.
     */
    @Override
    public int getItemType() {
        return ItemTypes.PRODUCT;
    }

    /**
     * Only the exact text VIP_SUB counts; a null productType gives false, since equals is called
     * on the literal.
     */
    public boolean isSubscription() {
        return "VIP_SUB".equals(productType);
    }

    public String getPriceText() {
        // TextUtils.isEmpty treats null and "" alike: a store price "€4,99" wins, and an unset
        // skuPrice gives the server price "$4.99".
        return TextUtils.isEmpty(skuPrice) ? price : skuPrice;
    }

    public String getFormattedPrice() {
        return getPriceText();
    }

    public String getSalePrice() {
        // Two fallbacks: priceAmount, else the store price text, else the server price.
        return TextUtils.isEmpty(priceAmount) ? getPriceText() : priceAmount;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    /** The currency code and amount, e.g. "USD 4.99". */
    public String getMoneyText() {
        // priceMicros counts millionths: 4990000 with USD gives "USD 4.99", and 1999999 rounds to
        // "2.00". Locale.US keeps a dot as the decimal mark on every device.
        return String.format(Locale.US, "%s %.2f", currencyCode, priceMicros / 1e6);
    }

    /**
     * Overwrites the server's currency and amount, so getMoneyText shows this price from then on.
     */
    public void applyPrice(String currency, long micros) {
        currencyCode = currency;
        priceMicros = micros;
    }

    /**
     * Writes only the store-side code and micros; getPriceText and getSalePrice read skuPrice and
     * priceAmount, not these.
     */
    public void applySkuPrice(String currency, long micros) {
        skuCurrencyCode = currency;
        skuPriceMicros = micros;
    }
}
