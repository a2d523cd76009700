/* Stand-in for the Renren SDK's feed answer. */
package com.renren.android.sdk;

public class FeedPublishResponseBean {
	private long postId;

	public FeedPublishResponseBean(long postId) {
		this.postId = postId;
	}
}
