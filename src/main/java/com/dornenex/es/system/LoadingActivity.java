/*
 * Starts the app. It sets up UtilConstants.su and reads the saved scale and unit from the
 * "lefuconfig" store. With no saved scale it opens SelectESActivity; otherwise it marks the scale
 * as current and selected and opens MainActivity.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.util.SharedPreferencesUtil;

/**
 * 启动页：读取保存的秤和单位，首次启动选择秤，否则进入主页
 */
public class LoadingActivity extends Activity {
	public static Activity loadingActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Held in a static field so another activity can close this page later.
		loadingActivity = this;
		UtilConstants.su = new SharedPreferencesUtil(this);
		String scale = (String) UtilConstants.su.readbackUp("lefuconfig", "scale", String.class);
		String unit = (String) UtilConstants.su.readbackUp("lefuconfig", "unit", String.class);
		// 单位必须指向常量本身（DataDealActivity 用 == 比较）
		UtilConstants.CHOICE_KG = UtilConstants.unit(unit);
		Intent intent = new Intent();
		if (scale == null || "".equals(scale.trim())) {
			// 第一次使用：选择秤（返回键时 SelectESActivity 关闭本页）
			intent.setClass(this, SelectESActivity.class);
			startActivity(intent);
		} else {
			UtilConstants.CURRENT_SCALE = scale;
			UtilConstants.SELECT_SCALE = scale;
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
