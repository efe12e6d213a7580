/*
 * Handles the "local" button of the slot conflict dialog. It reports the local copy of the slot to
 * the CloudListener and writes that copy back through the AppStateClient. During a multi-slot load
 * it also keeps the list going.
 */
package com.nordadex.pirates.thirdparty;

import android.content.DialogInterface;

import com.google.android.gms.appstate.OnStateLoadedListener;

import org.json.JSONObject;

class LocalChoiceListener implements DialogInterface.OnClickListener {
	
	final CloudStateManager owner;
	private final byte[] localData;
	private final int slot;
	private final boolean resolveConflict;
	private final String version;
	private final OnStateLoadedListener listener;
	
	LocalChoiceListener(CloudStateManager owner, byte[] localData,
			int slot, boolean resolveConflict, OnStateLoadedListener listener, String version) {
		this.owner = owner;
		this.localData = localData;
		this.slot = slot;
		this.resolveConflict = resolveConflict;
		this.listener = listener;
		this.version = version;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		byte[] selectedData = this.localData;
		// parseState returns null for bytes that are not valid JSON, so onSlotResolved can receive
		// a null state.
		JSONObject selectedObject = owner.parseState(selectedData);
		owner.callback.onSlotResolved(this.slot, selectedObject, this.resolveConflict);
		// resolveState answers the server conflict using its version and reports to the listener,
		// which advances the list. updateState only writes the slot, so the list is advanced below
		// instead.
		if(this.resolveConflict) {
			owner.getAppStateClient().resolveState(listener, slot, version, selectedData);
		}else {
			owner.getAppStateClient().updateState(slot, selectedData);
		}
		
		// While a slot list loads, restarts the timeout that the dialog cancelled; the list goes on
		// from here, or from the resolved state that reaches the listener.
		if(owner.slotState == SlotLoadState.LOAD_NEXT_SLOT_IN_PENDING_SLOTS){
			owner.startTimer();
			if(!this.resolveConflict) {
				owner.loadPendingSlots(owner.pendingSlots, owner.overwrite, owner.keepLocal);
			}
		}
	}

}
