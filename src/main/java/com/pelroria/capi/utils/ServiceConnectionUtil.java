/*
 * Starts, binds, unbinds and stops SubmitDataService for a context passed in by the caller.
 * bindService both starts and binds the service, so unbinding alone leaves it running until
 * stopService is called.
 */
package com.pelroria.capi.utils;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;

import com.pelroria.capi.services.SubmitDataService;

/**
 * 服务连接工具
 */
public class ServiceConnectionUtil {

	/**
	 * 根据传入的 Context 启动并绑定 SubmitDataService
	 * 
	 * @return 是否成功
	 */
	public static boolean bindService(ContextWrapper context,
			ServiceConnection conn) {
		// Stays true unless an argument is null or one of the two calls throws.
		boolean isSuccess = true;
		if (context != null && conn != null) {
			try {
				ContextWrapper cw = new ContextWrapper(context);
				Intent in = new Intent(context, SubmitDataService.class);
				// Starting before binding keeps the service alive after the last unbind, because a
				// started service runs until it is stopped.
				cw.startService(in);// 这个方法保证跨页面的服务没有被中止
				cw.bindService(new Intent(context, SubmitDataService.class),
						conn, context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				e.printStackTrace();
				isSuccess = false;
			}
		} else {
			isSuccess = false;
		}
		return isSuccess;

	}

	public static void unbindService(ContextWrapper context,
			ServiceConnection conn) {
		// With a null context nothing is unbound.
		if (context != null) {

			context.unbindService(conn);
		}

	}

	/**
	 * 终止服务
	 */
	public static void stopService(ContextWrapper context) {
		ContextWrapper cw = new ContextWrapper(context);
		Intent in = new Intent(context, SubmitDataService.class);
		cw.stopService(in);
	}

	private ServiceConnectionUtil() {

	}

}
