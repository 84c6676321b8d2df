// Stand-in for the in-app billing helper's SkuDetails (com.ixlarel.util): a product's store listing.
// There is no store here, so the stand-in never makes one (Inventory.hasDetails is always false);
// the getters exist because CheckBilling reads them when details are present.
package com.ixlarel.util;

public class SkuDetails {
    String mType;
    String mPrice;
    String mPriceCurrencyCode;
    long mPriceAmountMicros;
    String mTitle;
    String mDescription;
    String mJson;

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getJsonString() {
        return mJson;
    }
}
