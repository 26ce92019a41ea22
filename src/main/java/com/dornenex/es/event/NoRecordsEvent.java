/*
 * Carries no fields, so receivers react only to its type.
 */
package com.dornenex.es.event;

/**
 * 无数据事件
 * 
 * 
 */
public class NoRecordsEvent {

	public NoRecordsEvent() {
	}

}
