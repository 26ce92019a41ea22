/*
 * Holds app-wide constants and mutable static state: scale type codes, units, the current user,
 * reload flags and the export folder. The current unit is compared by reference, so it must always
 * be one of the unit constants themselves. Both unit() here and the preference reader make sure of
 * that.
 */
package com.dornenex.es.constant;

import android.content.Intent;

import com.dornenex.es.entity.UserModel;
import com.dornenex.es.util.SharedPreferencesUtil;

import java.io.File;

/**
 * 全局常量与运行时状态
 *
 */
public class UtilConstants {

	/** 配置读写，由启动页设置 */
	public static SharedPreferencesUtil su;

	/** 秤型：帧的前两位 */
	public static final String BODY_SCALE = "cf";
	public static final String BATHROOM_SCALE = "ce";
	public static final String BABY_SCALE = "cb";

	/** 当前秤型 */
	public static String CURRENT_SCALE = BODY_SCALE;
	/** 用户选择的秤型 */
	public static String SELECT_SCALE = "";

	/**
	 * 单位：CHOICE_KG 与它们用 == 比较，只能赋这几个常量本身
	 * （SharedPreferencesUtil.readbackUp 读回的字符串已 intern，与常量同一对象）
	 */
	public static final String UNIT_KG = "kg";
	public static final String UNIT_LB = "lb";
	public static final String UNIT_ST = "st";
	public static final String UNIT_FATLB = "lb:oz";

	/** 当前单位 */
	public static String CHOICE_KG = UNIT_KG;

	/** 保存的单位换成单位常量本身，未知时为 kg */
	public static String unit(String danwei) {
		// Comparing from the constant side lets a null argument fall through to kg. For example, a
		// saved "st" returns UNIT_ST, while null or "g" returns UNIT_KG.
		if (UNIT_LB.equals(danwei)) {
			return UNIT_LB;
		} else if (UNIT_ST.equals(danwei)) {
			return UNIT_ST;
		} else if (UNIT_FATLB.equals(danwei)) {
			return UNIT_FATLB;
		}
		return UNIT_KG;
	}

	/** 当前用户 */
	public static UserModel CURRENT_USER;

	/** 启动 ScaneBluetoothService 的 Intent */
	public static Intent serveIntent;

	public static String homeUrl = "http://www.easyhomescale.com";

	/** 图表是否为体重 */
	public static boolean isWeight = true;

	public static int deviceWidth;

	/** 每种秤最多的用户组数（P1-P9, P0） */
	public static final int MAX_GROUP = 10;

	/** 保存或删除后主页重新加载，并跳到 sType/uGroup 的用户 */
	public static boolean isReLoad = false;
	public static boolean isJump = false;
	public static String sType;
	public static String uGroup;

	/** S Health 开关：1 开，0 关 */
	public static int SHEALTH_SWITCH = 0;

	/** 导出文件的目录 */
	private static final String DIR = "/mnt/sdcard/HealthScale/";

	/**
	 * 创建导出目录
	 */
	public static void initDir() {
		File dir = new File(DIR);
		if (!dir.exists()) {
			// mkdirs also creates any missing parent folders; a folder that already exists is left
			// as it is.
			dir.mkdirs();
		}
	}

}
