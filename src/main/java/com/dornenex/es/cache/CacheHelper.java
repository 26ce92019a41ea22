package com.dornenex.es.cache;

import com.dornenex.es.entity.Records;

import java.util.List;

/**
 * 页面上显示的记录
 *
 */
public class CacheHelper {

	/** 当前用户的记录，按时间先后 */
	public static List<Records> recordList;

	/** 当前用户的记录，最新在前 */
	public static List<Records> recordListDesc;

}
