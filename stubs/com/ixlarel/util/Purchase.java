// Stand-in for the in-app billing helper's Purchase (com.ixlarel.util): an owned SKU. The stand-in
// makes one only for a SKU that a test marked owned with IabHelper.markOwned.
package com.ixlarel.util;

public class Purchase {
    String mSku;
    String mDeveloperPayload;

    Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
