/*
 * Confirm handler for the already-owned dialog. If BillingHelper holds a restoreRequest, it sets
 * "isOne" to "1" on it and passes it to the activity's requestRestoreProductIdentifier; onUnload
 * does nothing.
 */
package com.iab.billing;

import com.nordadex.pirates.thirdparty.ValueHolder;

import org.json.JSONException;

class RestoreProductCallback extends ValueHolder {
    final PurchaseFinishedListener owner;

    RestoreProductCallback(PurchaseFinishedListener purchasefinishedlistener) {
        owner = purchasefinishedlistener;
    }

    @Override
    public void onLoad() {
        // With no stored request, confirming does nothing.
        if (owner.owner.restoreRequest != null) {
            BillingHelper.log("restore");
            try {
                owner.owner.restoreRequest.put("isOne", "1");
            } catch (JSONException jsonexception) {
                jsonexception.printStackTrace();
            }
            BillingHelper.log("buy result ----------------------------------------- ");
            owner.owner.activity.requestRestoreProductIdentifier(owner.owner.restoreRequest);
        }
    }

    @Override
    public void onUnload() {

    }
}
