/*
 * Global holders for the scale connection, the Bluetooth adapter and the last connected scale;
 * each stays null until other code sets it.
 */
package com.dornenex.es.constant;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dornenex.es.service.BluetoothChatService;

/**
 * 蓝牙连接的全局对象
 */
public class BluetoolUtil {
	/** 与秤的 RFCOMM 连接 */
	public static BluetoothChatService mChatService = null;
	public static BluetoothAdapter mBluetoothAdapter = null;
	/** 最后连接的秤 */
	public static BluetoothDevice lastDevice = null;
}
