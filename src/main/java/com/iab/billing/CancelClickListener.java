/*
 * Dialog button handler that cancels the dialog it is attached to; onClick does not use the stored
 * RestoreArrayCallback.
 */
package com.iab.billing;

import android.content.DialogInterface;

class CancelClickListener implements android.content.DialogInterface.OnClickListener {
    final RestoreArrayCallback parent;

    CancelClickListener(RestoreArrayCallback restorearraycallback) {
        parent = restorearraycallback;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
