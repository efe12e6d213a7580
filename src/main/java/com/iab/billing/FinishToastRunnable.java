/*
 * Task that shows a long "finish" toast on the owning BillingHelper's activity.
 */
package com.iab.billing;

import android.widget.Toast;

class FinishToastRunnable implements Runnable {
    final BillingHelper owner;

    FinishToastRunnable(BillingHelper billinghelper) {
        owner = billinghelper;
    }

    @Override
    public void run() {
        Toast.makeText(owner.activity, "finish", Toast.LENGTH_LONG).show();
    }
}
