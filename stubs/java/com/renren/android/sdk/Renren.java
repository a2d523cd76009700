/*
 * Stand-in for the Renren SDK's client (social services are not rebuilt here). requestJSON answers
 * the users.getInfo call with the one user this stand-in knows, named after the api key.
 */
package com.renren.android.sdk;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Renren {
	private String apiKey;

	public Renren(String apiKey, String secret, String appId, Context context) {
		this.apiKey = apiKey;
	}

	public String requestJSON(Bundle parameters) {
		String method = parameters.getString("method");
		try {
			if ("users.getInfo".equals(method)) {
				return new JSONArray().put(new JSONObject().put("uid", Math.abs(apiKey.hashCode()))
						.put("name", "renren_" + apiKey)).toString();
			}
			return new JSONObject().put("error_code", 3).put("error_msg", "unknown method " + method).toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
