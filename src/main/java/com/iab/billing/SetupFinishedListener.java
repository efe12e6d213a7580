/*
 * Callback for finished billing setup. On success, and only while BillingHelper still holds a
 * helper, it queries the inventory and then calls finishSetup; a failed setup returns without
 * doing anything.
 */
package com.iab.billing;

class SetupFinishedListener implements SetupListener {
    final BillingHelper owner;

    SetupFinishedListener(BillingHelper billinghelper) {
        owner = billinghelper;
    }

    @Override
    public void onSetupFinished(BillingResult billingresult) {
        if (!billingresult.isSuccess()) {
            return;
        }
        if (owner.helper != null) {
            BillingHelper.log("Setup successful. Querying inventory.");
            owner.queryInventory();
            owner.finishSetup();
        }
    }
}
