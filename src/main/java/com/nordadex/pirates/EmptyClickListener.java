package com.nordadex.pirates;

import android.content.DialogInterface;

/**
 * Click listener that does nothing
 */
class EmptyClickListener implements DialogInterface.OnClickListener {
	/**
	 * Instance of application
	 */
	final GoPirates game;

	/**
	 * Constructor with instance of application
	 * 
	 * @param pirateInstance
	 *            Application instance
	 */
	EmptyClickListener(final GoPirates pirateInstance) {
		game = pirateInstance;
	}

	/**
	 * Does nothing; the dialog closes by itself after the click.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
