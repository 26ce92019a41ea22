/*
 * When a broadcast arrives and the shared chat service is not connected, hands the adapter's
 * bonded devices to a background task that connects to a device named "Electronic Scale". The chat
 * service and adapter are shared through static fields of BluetoolUtil. onReceive is synchronized,
 * but the task runs after it returns, so the task checks the connection state again before
 * connecting.
 */
package com.dornenex.es.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.dornenex.es.constant.BluetoolUtil;

import java.util.Set;

/**
 * 定时触发，未连接时尝试连接已配对的秤
 * 
 * 
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		if (BluetoolUtil.mChatService != null) {
			// 状态 3 表示已连接
			if (BluetoolUtil.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
				if (BluetoolUtil.mBluetoothAdapter != null) {
					if (BluetoolUtil.mBluetoothAdapter.isDiscovering()) {
					}
					Set<BluetoothDevice> pairedDevices = BluetoolUtil.mBluetoothAdapter.getBondedDevices();
					// The 1000 reaches doInBackground as params but is not read there.
					ProgressBarAsyncTask task = new ProgressBarAsyncTask(pairedDevices);
					task.execute(1000);

				}

			}
		}

	}

	/**
	 * 在已配对设备中查找秤并连接
	 * 
	 * 
	 */
	class ProgressBarAsyncTask extends AsyncTask<Integer, Integer, String> {

		private Set<BluetoothDevice> pairedDevices;

		public ProgressBarAsyncTask(Set<BluetoothDevice> pairedDevices) {
			this.pairedDevices = pairedDevices;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Integer... params) {
			if (pairedDevices != null && pairedDevices.size() > 0) {
				// 如果有已经 配置过的蓝牙
				for (BluetoothDevice bluetoothDevice : pairedDevices) {

					if ("Electronic Scale".equals(bluetoothDevice.getName())) {

						if (BluetoolUtil.mChatService != null) {
							if (BluetoolUtil.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
								// 当前没有连接，而且存在此设备，连接
								Log.e("test", "连接........." + bluetoothDevice.getName() + "_" + bluetoothDevice.getAddress());

								// connect is attempted only when connectTest accepts the device;
								// otherwise the loop moves on to the next bonded device.
								if (BluetoolUtil.mChatService.connectTest(bluetoothDevice)) {
									try {
										BluetoolUtil.mChatService.connect(bluetoothDevice, true);
										// Returns after the first accepted scale whether connect
										// succeeded or threw, so each run makes at most one
										// connect call.
										return "over";
									} catch (Exception e) {
										return "over";
									}
								}

							}
						}

					}

				}

			}

			// Every path yields "over", and onPostExecute ignores the result.
			return "over";
		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

	}

}
