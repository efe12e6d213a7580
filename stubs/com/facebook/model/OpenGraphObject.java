/*
 * Stand-in for the Facebook SDK's Open Graph object: it keeps the properties set on it.
 */
package com.facebook.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenGraphObject {

	public final Map<String, Object> properties = new HashMap<String, Object>();

	public static final class Factory {
		private Factory() {
		}

		public static OpenGraphObject createForPost(String graphObjectType) {
			OpenGraphObject object = new OpenGraphObject();
			object.properties.put("type", graphObjectType);
			return object;
		}
	}

	public void setImageUrls(List<String> urls) {
		properties.put("image", urls);
	}

	public void setTitle(String title) {
		properties.put("title", title);
	}

	public void setUrl(String url) {
		properties.put("url", url);
	}

	public void setType(String type) {
		properties.put("type", type);
	}

	public void setDescription(String description) {
		properties.put("description", description);
	}
}
