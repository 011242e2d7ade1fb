/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (not the vendor's code): reports nothing, only
 * logs each call.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onError(Context context) {
		Log.d(TAG, "onError (crash reporting) " + context.getClass().getSimpleName());
	}

	public static void onError(Context context, String error) {
		Log.e(TAG, "onError " + context.getClass().getSimpleName() + ": " + error);
	}
}
