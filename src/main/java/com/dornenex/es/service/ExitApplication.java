/*
 * Lazily created singleton that shuts the app down: it stops the scan service if its Intent was
 * stored, then finishes the given screen.
 */
package com.dornenex.es.service;

import android.app.Activity;
import android.content.Context;

import com.dornenex.es.constant.UtilConstants;

/**
 * 退出程序：停止扫描服务，关闭页面
 *
 */
public class ExitApplication {
	private static ExitApplication instance;

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void exit(Context context) {
		if (UtilConstants.serveIntent != null) {
			context.stopService(UtilConstants.serveIntent);
		}
		// With a context that is not an Activity, only the service is stopped.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

}
