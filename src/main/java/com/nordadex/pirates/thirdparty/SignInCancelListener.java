/*
 * The cancel button of the sign-in prompt closes the dialog and resets the operation to NONE. It
 * then ends any list load through finishPendingLoads.
 */
package com.nordadex.pirates.thirdparty;

import android.content.DialogInterface;

class SignInCancelListener implements DialogInterface.OnClickListener {
	
	final SignInCallback owner;
	
	SignInCancelListener(SignInCallback owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		owner.owner.operation = CloudOperation.NONE;
		owner.owner.finishPendingLoads();
	}
}
