/*
 * Stand-in for the Sina Weibo SDK's statuses API (social services are not rebuilt here). upload
 * reads the picture and answers with what it would post, on its own thread, as the real API does.
 */
package com.weibo.android.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {
	private Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void upload(final String content, final String file, String lat, String lon, final RequestListener listener) {
		new Thread(new Runnable() {
			public void run() {
				if (token == null || !token.isSessionValid()) {
					listener.onError(new WeiboException("invalid access token"));
					return;
				}
				try {
					File picture = new File(file);
					FileInputStream in = new FileInputStream(picture);
					long size = 0;
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						size += len;
					}
					in.close();
					listener.onComplete(new JSONObject().put("text", content).put("pic", picture.getName())
							.put("size", size).toString());
				} catch (IOException e) {
					listener.onIOException(e);
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.getMessage()));
				}
			}
		}).start();
	}
}
