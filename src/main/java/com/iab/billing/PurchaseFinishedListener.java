/*
 * Callback for a finished purchase. It first consumes the purchase unless its SKU is in
 * BillingHelper.NOT_CONSUMED, then acts on the response code. For code 7 it either consumes again
 * and shows a try-again error for a fixed set of SKUs, or shows an already-owned dialog whose
 * confirm starts a restore through RestoreProductCallback. Any other code is passed, together with
 * owner.objResult, to the activity's handleBuyItem.
 */
package com.iab.billing;

import com.nordadex.pirates.R;

class PurchaseFinishedListener implements PurchaseListener {
    final BillingHelper owner;

    PurchaseFinishedListener(BillingHelper billinghelper) {
        owner = billinghelper;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        // Without a helper nothing can be consumed, so the callback returns before logging or
        // telling the activity.
        if (owner.helper == null)
            return;
        if (purchase != null) {
            BillingHelper.log((new StringBuilder()).append("mPurchaseFinishedListener").append(":").append("info=").append(purchase.toString()).toString());
            // these products are not consumed
            if (!BillingHelper.NOT_CONSUMED.contains(purchase.getSku())) {
                BillingHelper.log((new StringBuilder()).append("consume").append(" async").toString());
                owner.helper.consumeAsync(purchase, owner.consumeFinishedListener);
            } else {
                BillingHelper.log("not consume async");
            }
        }
        BillingHelper.log((new StringBuilder()).append("Purchase finished: ").append(result).append(", purchase: ").append(purchase).toString());
        int i = result.getResponse();
        BillingHelper.log((new StringBuilder()).append("codeResult = ").append(i).toString());
        // 7: the item is already owned
        if (i == 7) {
            // For these SKUs under code 7 the user is asked to try again; TryAgainCallback has
            // empty onLoad and onUnload, so neither button triggers further work from it.
            if (purchase != null && (purchase.getSku().equals("com.nordadex.gopirates.1500toes")
                    || purchase.getSku().equals("com.nordadex.gopirates.12500toes")
                    || purchase.getSku().equals("com.nordadex.gopirates.250ktoes")
                    || purchase.getSku().equals("com.nordadex.gopirates.30000toes")
                    || purchase.getSku().equals("com.nordadex.gopirates.5000toes")
                    || purchase.getSku().equals("com.nordadex.gopirates.90000toes"))) {
                owner.helper.consumeAsync(purchase, owner.consumeFinishedListener);
                owner.showDialog(owner.activity.getString(R.string.error), owner.activity.getString(R.string.try_again), false, new TryAgainCallback(this));
            } else {
                // A null purchase under code 7 also takes this branch and gets the already-owned
                // dialog.
                owner.showDialog(owner.activity.getString(R.string.error), owner.activity.getString(R.string.already_owned), true, new RestoreProductCallback(this));
            }
        } else {
            BillingHelper.log((new StringBuilder()).append("activity = ").append(String.valueOf(owner.activity)).toString());
            BillingHelper.log((new StringBuilder()).append("result = ").append(result).append("; ").append("info = ").append(purchase).append("; ").append("objResult").append(" = ").append(String.valueOf(owner.objResult)).toString());
            // With no activity the result is dropped without notice.
            if (owner.activity != null) {
                owner.activity.handleBuyItem(result, purchase, owner.objResult);
            }
        }
    }
}
