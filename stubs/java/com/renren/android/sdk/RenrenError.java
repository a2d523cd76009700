/* Stand-in for the Renren SDK's API error. */
package com.renren.android.sdk;

public class RenrenError extends RuntimeException {
	public RenrenError(String message) {
		super(message);
	}
}
