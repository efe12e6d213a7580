/*
 * The network-check callback that CloudStateManager.loadSlot hands to NetworkManager. Online and
 * signed in, it requests the slot with the manager as listener. Online but signed out, it stores
 * the slot in pendingSlot and either signs in at once or asks first, so onSignInSucceeded can
 * resume the load. Offline, it shows a dialog whose OK ends any list load. Both paths that do not
 * load cancel the sync timer first.
 */
package com.nordadex.pirates.thirdparty;

import android.app.AlertDialog;

import com.nordadex.pirates.R;

class SignInCallback extends ValueHolder {
	
	final CloudStateManager owner;
	private final int slot;
	private final boolean showProgress;
	private final boolean autoSignIn;
	
	SignInCallback(CloudStateManager owner, boolean showProgress, int slot, boolean autoSignIn) {
		this.owner = owner;
		this.showProgress = showProgress;
		this.slot = slot;
		this.autoSignIn = autoSignIn;
	}
	
	@Override
	public void onLoad() {
		if(owner.isConnected()) {
			if(showProgress){
				owner.progressDialog.show();
			}
			// The result arrives at the manager's onStateLoaded or onStateConflict.
			owner.getAppStateClient().loadState(owner, slot);
		}else {
			// stopped is cleared so the result that follows sign-in is not dropped as aborted.
			owner.stopped = false;
			if(owner.timer != null){
				owner.timer.cancel();
				owner.timer = null;
			}
			owner.pendingSlot = slot;
			if(autoSignIn){
				// This flag makes onSignInSucceeded load pendingSlot once sign-in completes.
				owner.operation = CloudOperation.LOAD_FROM_CLOUD;
				owner.signIn();
			}else{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(owner.activity);
				// set title
				alertDialogBuilder.setTitle(owner.activity.getString(R.string.app_name));
				// set dialog message
				alertDialogBuilder.setMessage("Please sign in with google account to use cloud.").setCancelable(false).setPositiveButton(owner.activity.getString(R.string.ok), new SignInOkListener(this)).setNegativeButton(owner.activity.getString(R.string.cancel), new SignInCancelListener(this));
				alertDialogBuilder.create().show();
			}
		}
	}

	@Override
	public void onUnload() {
		// The timer is cancelled so the time the disconnect dialog stays open is not counted as a
		// sync timeout.
		owner.stopped = false;
		if(owner.timer != null){
			owner.timer.cancel();
			owner.timer = null;
		}
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(owner.activity);
		// set dialog message
		alertDialogBuilder.setMessage(owner.activity.getString(R.string.disconnect, owner.activity.getString(R.string.use_cloud))).setCancelable(false).setPositiveButton(owner.activity.getString(R.string.ok), new DisconnectOkListener(this));
		alertDialogBuilder.create().show();
	}
}
