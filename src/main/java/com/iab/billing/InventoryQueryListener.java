/*
 * Callback for a finished inventory query that consumes every reported purchase synchronously, one
 * after another. When one consume throws, the error is printed and toasted on the UI thread, and
 * the loop goes on to the next purchase.
 */
package com.iab.billing;

class InventoryQueryListener implements InventoryListener {
    final BillingHelper owner;

    InventoryQueryListener(BillingHelper billinghelper) {
        owner = billinghelper;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult billingresult, Inventory inventory) {
        // The inventory is walked without looking at billingresult, so it must be non-null even
        // when the query failed.
        for (Purchase purchase : inventory.getAllPurchases()) {
            try {
                owner.helper.consume(purchase);
            } catch (BillingException billingexception) {
                billingexception.printStackTrace();
                owner.activity.runOnUiThread(new ErrorToastRunnable(this, billingexception));
            }
        }
    }
}
