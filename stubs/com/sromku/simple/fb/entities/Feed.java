/*
 * Stand-in for SimpleFacebook's feed post: what is published.
 */
package com.sromku.simple.fb.entities;

import com.sromku.simple.fb.Privacy;

public class Feed {

	private final Builder builder;

	private Feed(Builder builder) {
		this.builder = builder;
	}

	public String getMessage() {
		return builder.message;
	}

	public String getName() {
		return builder.name;
	}

	public String getCaption() {
		return builder.caption;
	}

	public String getDescription() {
		return builder.description;
	}

	public String getPicture() {
		return builder.picture;
	}

	public String getLink() {
		return builder.link;
	}

	public Privacy getPrivacy() {
		return builder.privacy;
	}

	@Override
	public String toString() {
		return "name=" + builder.name + " caption=" + builder.caption + " picture=" + builder.picture;
	}

	public static class Builder {
		private String message;
		private String name;
		private String caption;
		private String description;
		private String picture;
		private String link;
		private Privacy privacy;

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setCaption(String caption) {
			this.caption = caption;
			return this;
		}

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setPicture(String picture) {
			this.picture = picture;
			return this;
		}

		public Builder setLink(String link) {
			this.link = link;
			return this;
		}

		public Builder setPrivacy(Privacy privacy) {
			this.privacy = privacy;
			return this;
		}

		public Feed build() {
			return new Feed(this);
		}
	}
}
