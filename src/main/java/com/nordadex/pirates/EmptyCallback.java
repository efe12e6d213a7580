package com.nordadex.pirates;

/**
 * Callback for dialogs where neither answer needs any action.
 */
class EmptyCallback extends com.nordadex.pirates.thirdparty.ValueHolder {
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
	EmptyCallback(final GoPirates pirateInstance) {
		game = pirateInstance;
	}

	/**
	 * user pressed "yes"
	 */
	@Override
	public void onLoad() {
	}

	/**
	 * user pressed "no"
	 */
	@Override
	public void onUnload() {
	}
}
