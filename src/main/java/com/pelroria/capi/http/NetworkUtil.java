/*
 * Static helpers that query the active network through ConnectivityManager, open the system
 * wireless settings screen, and build URL-encoded form bodies. checkNetWork and isNetworkAvailable
 * give the same answer.
 */
package com.pelroria.capi.http;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class NetworkUtil {

	public static boolean checkNetWork(Context context) {
		return isNetworkAvailable(context);
	}

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	public static boolean isWifiActive(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A connected network of any type other than TYPE_WIFI, such as mobile data, returns
		// false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	/**
	 * 打开系统的网络设置
	 */
	public static void settingWork(Context context) {
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	/**
	 * 表单参数 k1=v1&k2=v2（UTF-8 URL 编码，null 值为空）
	 */
	public static StringBuffer getRequestData(Map<String, String> params) {
		StringBuffer data = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The separator goes before every entry except the first; for example, {a: 1, b: x
				// y} gives a=1&b=x+y. Entry order follows the map's iteration order.
				if (data.length() > 0) {
					data.append("&");
				}
				// A null value is encoded as an empty string, giving key= with nothing after it.
				String value = entry.getValue() == null ? "" : entry.getValue();
				data.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not expected. It is rethrown
			// unchecked instead of returning a partial result.
			throw new IllegalStateException(e);
		}
		return data;
	}
}
