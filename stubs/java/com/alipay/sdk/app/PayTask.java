/*
 * Stand-in for the Alipay payment SDK's PayTask (billing is not rebuilt here). It takes the order
 * and always answers unpaid: no payment can be made through it.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
	public static final String TAG = "PayTask";

	public PayTask(Activity activity) {
	}

	/**
	 * @return the result string; always unpaid
	 */
	public String pay(String orderInfo) {
		String result = "resultStatus={6001};memo={unpaid: the payment SDK is a stand-in};result={" + orderInfo + "}";
		Log.i(TAG, result);
		return result;
	}
}
