/*
 * ValueHolder whose onLoad and onUnload are both empty. PurchaseFinishedListener gives it to the
 * try-again dialog, so neither button choice triggers any further action from it.
 */
package com.iab.billing;

import com.nordadex.pirates.thirdparty.ValueHolder;

class TryAgainCallback extends ValueHolder {
    final PurchaseFinishedListener owner;

    TryAgainCallback(PurchaseFinishedListener purchasefinishedlistener) {
        owner = purchasefinishedlistener;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onUnload() {
    }
}
