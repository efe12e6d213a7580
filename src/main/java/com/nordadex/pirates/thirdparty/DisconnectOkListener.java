/*
 * The OK button of the no-network dialog closes the dialog and ends any list load through
 * finishPendingLoads.
 */
package com.nordadex.pirates.thirdparty;

import android.content.DialogInterface;

class DisconnectOkListener implements DialogInterface.OnClickListener {
	
	final SignInCallback owner;
	
	DisconnectOkListener(SignInCallback pOwner) {
		owner = pOwner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		owner.owner.finishPendingLoads();
	}
}
