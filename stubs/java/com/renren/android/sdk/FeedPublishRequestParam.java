/* Stand-in for the Renren SDK's feed parameters. */
package com.renren.android.sdk;

public class FeedPublishRequestParam {
	private String description;

	/**
	 * Keeps only description; the Renren SDK's class keeps every argument.
	 */
	public FeedPublishRequestParam(String name, String description, String url, String imageUrl,
			String caption, String actionName, String actionLink, String message) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
