/*
 * Stand-in for the Sina Weibo SDK's users API (social services are not rebuilt here). show answers
 * on its own thread, as the real API does.
 */
package com.weibo.android.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
	private Oauth2AccessToken token;

	public UsersAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void show(final long uid, final RequestListener listener) {
		new Thread(new Runnable() {
			public void run() {
				if (token == null || !token.isSessionValid()) {
					listener.onError(new WeiboException("invalid access token"));
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("id", uid).put("screen_name", "weibo_" + uid).toString());
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.getMessage()));
				}
			}
		}).start();
	}
}
