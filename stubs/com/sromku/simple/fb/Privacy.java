/*
 * Stand-in for SimpleFacebook's privacy of a post.
 */
package com.sromku.simple.fb;

public class Privacy {

	public enum PrivacySettings {
		EVERYONE, ALL_FRIENDS, FRIENDS_OF_FRIENDS, SELF
	}

	private final PrivacySettings setting;

	public Privacy(PrivacySettings setting) {
		this.setting = setting;
	}

	public PrivacySettings getSetting() {
		return setting;
	}
}
