/*
 * Persists login credentials as strings in a private SharedPreferences file named
 * weibo_config_private and reads them back. saveSetting writes four entries taken from a Bundle,
 * getOauth2AccessToken rebuilds a token from two of them, isLogin builds on that token, and getUid
 * reads the uid entry. clearSetting wipes the file, after which every reader returns null or
 * false.
 */
package com.weibo.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * 保存和调用认证信息
 */
public class WeiboUtils{
	
	/**
     * 保存认证后的User info到/data/data/<BUNDLE_ID>/shared_prefs/weibo_config_private文件中
     *
     * @param context
     * @param values  里面包括(uid/expires_in/remind_in/access_token)
     */
    public static void saveSetting(Context context, Bundle values) {
    	// A key missing from the Bundle gives null here, and putString with null removes that
    	// preference, so later reads fall back to their defaults.
    	String uid = values.getString("uid");
        String expires_in = values.getString("expires_in");
        String remind_in = values.getString("remind_in");
        String access_token = values.getString("access_token");
        SharedPreferences prefs = context.getSharedPreferences("weibo_config_private", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("uid", uid);
        editor.putString("expires_in", expires_in);
        editor.putString("remind_in", remind_in);
        editor.putString("access_token", access_token);
        // commit writes synchronously, so values read right after this call reflect the save.
        editor.commit();
    }
    
    /**
     * 获取是否登录
     * 
     * @param mContext
     * @return 	如果access_token存在且没有过期返回true
     */
    public static boolean isLogin(Context mContext) {
    	Oauth2AccessToken accessToken = getOauth2AccessToken(mContext);
    	// The null check comes first, so isSessionValid runs only when both expires_in and
    	// access_token were stored.
    	return accessToken != null && accessToken.isSessionValid();
    }
    
    /**
     * 清空注销时认证信息
     * 
     * @param mContext
     */
    public static void clearSetting(Context mContext) {
    	SharedPreferences prefs = mContext.getSharedPreferences("weibo_config_private", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
        // Removes every key in the file, including uid, so getUid returns null afterwards.
        editor.clear();
        editor.commit();
    }
    
    /**
     * 
     * @param mContext
     * @return Oauth2AccessToken
     */
    public static Oauth2AccessToken getOauth2AccessToken(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("weibo_config_private", Context.MODE_PRIVATE);
        String expires_in = prefs.getString("expires_in", null);
        String access_token = prefs.getString("access_token", null);
        // Both entries must be present; if either is missing the result is null, never a partial
        // token. remind_in is not read here.
        return expires_in != null && access_token != null ? new Oauth2AccessToken(access_token, expires_in) : null;
    }
    
    /**
     * 
     * @param mContext
     * @return weibo uid
     */
    public static String getUid(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("weibo_config_private", Context.MODE_PRIVATE);
        return prefs.getString("uid", null);
    }

}
