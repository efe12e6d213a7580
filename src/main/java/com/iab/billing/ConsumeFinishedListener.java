/*
 * Listener for finished consumes that only logs the consumed purchase's SKU and the result.
 * PurchaseFinishedListener hands BillingHelper's instance of it to consumeAsync.
 */
package com.iab.billing;

class ConsumeFinishedListener implements ConsumeListener {
    final BillingHelper owner;

    ConsumeFinishedListener(BillingHelper billinghelper) {
        owner = billinghelper;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, BillingResult billingresult) {
        // purchase must be non-null, since getSku is called on it directly.
        BillingHelper.log((new StringBuilder()).append("consume item = ").append(purchase.getSku()).append(", result = ").append(billingresult).toString());
    }
}
