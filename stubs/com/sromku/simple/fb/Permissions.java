/*
 * Stand-in for SimpleFacebook's permissions: each one's Graph name and whether it is a publish one.
 */
package com.sromku.simple.fb;

public enum Permissions {
	USER_PHOTOS("user_photos", false),
	EMAIL("email", false),
	PUBLISH_ACTION("publish_actions", true),
	PUBLISH_STREAM("publish_stream", true);

	private final String value;
	private final boolean publish;

	Permissions(String value, boolean publish) {
		this.value = value;
		this.publish = publish;
	}

	public String getValue() {
		return value;
	}

	public boolean isPublish() {
		return publish;
	}
}
