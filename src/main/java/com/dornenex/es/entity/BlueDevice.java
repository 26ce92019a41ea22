/*
 * Plain value holder for a saved scale, pairing an identifier with a device name; the no-argument
 * constructor leaves both null.
 */
package com.dornenex.es.entity;

/**
 * 保存过的蓝牙秤
 *
 */
public class BlueDevice {
	private String uuid;
	private String deviceName;

	public BlueDevice() {
	}

	public BlueDevice(String uuid, String deviceName) {
		this.uuid = uuid;
		this.deviceName = deviceName;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

}
