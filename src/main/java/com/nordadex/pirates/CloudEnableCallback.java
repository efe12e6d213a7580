package com.nordadex.pirates;

/**
 * Callback to be invoked when user interacts with dialog window that asks
 * whether the cloud may be used
 */
class CloudEnableCallback extends com.nordadex.pirates.thirdparty.ValueHolder {
	/**
	 * Pirate instance
	 */
	final GoPirates game;

	/**
	 * Constructor with pirates instance
	 * 
	 * @param pirateInstance
	 *            Pirates instance
	 */
	CloudEnableCallback(final GoPirates pirateInstance) {
		game = pirateInstance;
	}

	/**
	 * Code handle YES button to enable cloud services
	 */
	@Override
	public void onLoad() {
		game.print("press yes");

		// The flag is set before loading so the load runs with the cloud enabled.
		game.isCloudEnabled = true;
		game.loadSlotsFromCloud(true, true);
	}

	/**
	 * User pressed NO button on the dialog
	 */
	@Override
	public void onUnload() {
		game.print("press no");

		game.disableCloud(null);
		// Declining is reported to the native side as a cloud cancel.
		AndroidNDKHelper.SendMessageWithParameters("ResponseCancelCloud", null);
	}
}
