package com.nordadex.pirates;

import android.content.DialogInterface;

/**
 * Click listener that does nothing
 */
class IgnoreClickListener implements DialogInterface.OnClickListener {
	/**
	 * Pirates instance
	 */
	final GoPirates game;

	/**
	 * Constructor
	 * 
	 * @param pirateInstance
	 *            Pirates instance
	 */
	IgnoreClickListener(final GoPirates pirateInstance) {
		game = pirateInstance;
	}

	/**
	 * Does nothing; the dialog just closes
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
