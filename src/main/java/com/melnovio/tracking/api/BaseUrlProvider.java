/*
 * Supplies the base URL that each submission reads when it posts.
 */
package com.melnovio.tracking.api;

public interface BaseUrlProvider {

	public String getBaseUrl();

}
