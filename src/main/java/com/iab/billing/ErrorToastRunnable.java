/*
 * Task that shows a long toast with a consume failure's text on the activity of the listener's
 * BillingHelper. It is posted with runOnUiThread so that the toast is made on the UI thread.
 */
package com.iab.billing;

import android.widget.Toast;

class ErrorToastRunnable implements Runnable {
    private final BillingException error;
    final InventoryQueryListener parent;

    ErrorToastRunnable(InventoryQueryListener inventoryquerylistener, BillingException billingexception) {
        parent = inventoryquerylistener;
        error = billingexception;
    }

    @Override
    public void run() {
        Toast.makeText(parent.owner.activity, "error:" + error.toString(), Toast.LENGTH_LONG).show();
    }
}
