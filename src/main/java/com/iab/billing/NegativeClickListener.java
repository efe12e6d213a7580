/*
 * Dialog button handler that runs the given ValueHolder's onUnload and then dismisses the dialog.
 * PositiveClickListener is the matching handler that calls onLoad.
 */
package com.iab.billing;

import android.content.DialogInterface;

import com.nordadex.pirates.thirdparty.ValueHolder;

class NegativeClickListener implements android.content.DialogInterface.OnClickListener {
    private final ValueHolder callback;
    final BillingHelper owner;

    NegativeClickListener(BillingHelper billinghelper, ValueHolder valueholder) {
        owner = billinghelper;
        callback = valueholder;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        // With a null callback the click only closes the dialog; the callback runs before dismiss,
        // so the dialog is still open while it runs.
        if (callback != null) {
            callback.onUnload();
        }
        dialoginterface.dismiss();
    }
}
