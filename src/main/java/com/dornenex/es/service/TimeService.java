/*
 * Static flag marking whether the measuring screen is open; it lasts until the process ends.
 */
package com.dornenex.es.service;

/**
 * 测量页是否打开：打开时主页不再打开第二个
 *
 */
public class TimeService {
	private static boolean isdoing = false;

	public static boolean isIsdoing() {
		return isdoing;
	}

	public static void setIsdoing(boolean doing) {
		isdoing = doing;
	}

}
