/*
 * Marks whether CloudStateManager is working through a slot list. In
 * LOAD_NEXT_SLOT_IN_PENDING_SLOTS, results go into savedData and advance the list instead of
 * reaching onSlotLoaded.
 */
package com.nordadex.pirates.thirdparty;

public enum SlotLoadState {
	NONE,
	LOAD_NEXT_SLOT_IN_PENDING_SLOTS
}
