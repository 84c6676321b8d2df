/*
 * Callback contract that receives the SKU string of an updated billing item.
 */
package com.ixlarel.backgroundchanger;

public interface BillingUpdateInterface {
    void onUpdateBilling(String sku);
}
