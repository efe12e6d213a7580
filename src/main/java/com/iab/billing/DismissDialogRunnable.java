/*
 * Task, posted with runOnUiThread, that dismisses a progress dialog if one was given;
 * RestoreArrayCallback posts it when billing setup is not done.
 */
package com.iab.billing;

import android.app.ProgressDialog;

class DismissDialogRunnable implements Runnable {
    private final ProgressDialog dialog;
    final RestoreArrayCallback parent;

    DismissDialogRunnable(RestoreArrayCallback restorearraycallback, ProgressDialog progressdialog) {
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
