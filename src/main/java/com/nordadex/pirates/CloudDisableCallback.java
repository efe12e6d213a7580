package com.nordadex.pirates;

/**
 * Callback that disables the cloud when the user confirms
 */
class CloudDisableCallback extends com.nordadex.pirates.thirdparty.ValueHolder {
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
	CloudDisableCallback(final GoPirates pirateInstance) {
		game = pirateInstance;
	}

	/**
	 * User pressed handle YES button and confirm to disable cloud
	 */
	@Override
	public void onLoad() {
		// Same disable-and-notify steps as declining in CloudEnableCallback.
		game.disableCloud(null);
		AndroidNDKHelper.SendMessageWithParameters("ResponseCancelCloud", null);
	}

	/**
	 * do nothing if user pressed NO
	 */
	@Override
	public void onUnload() {
	}
}
