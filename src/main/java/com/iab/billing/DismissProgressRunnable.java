/*
 * Task, posted with runOnUiThread, that dismisses a progress dialog if one was given;
 * RestoreArrayCallback posts it after showing its disconnect alert.
 */
package com.iab.billing;

import android.app.ProgressDialog;

class DismissProgressRunnable implements Runnable {
    private final ProgressDialog dialog;
    final RestoreArrayCallback parent;

    DismissProgressRunnable(RestoreArrayCallback restorearraycallback, ProgressDialog progressdialog) {
        parent = restorearraycallback;
        dialog = progressdialog;
    }

    @Override
    public void run() {
        // A null dialog is allowed, so the task does nothing instead of failing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
