/*
 * The OK button of the sign-in prompt sets LOAD_FROM_CLOUD, so onSignInSucceeded loads
 * pendingSlot, and then starts sign-in.
 */
package com.nordadex.pirates.thirdparty;

import android.content.DialogInterface;

class SignInOkListener implements DialogInterface.OnClickListener {
	
	final SignInCallback owner;
	
	SignInOkListener(SignInCallback owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		owner.owner.operation = CloudOperation.LOAD_FROM_CLOUD;
		owner.owner.signIn();
	}
	
}
