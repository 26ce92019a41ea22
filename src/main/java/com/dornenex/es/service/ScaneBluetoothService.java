/*
 * Runs a Bluetooth discovery each time the service is started and connects the shared chat service
 * to a found device named "Electronic Scale". onCreate registers one receiver for discovery
 * started, device found and discovery finished; onStartCommand clears the found set and calls
 * doDiscovery. A found scale is added to devices, passed to BluetoolUtil.mChatService.connect and
 * stored as BluetoolUtil.lastDevice, after which discovery is cancelled and the service stops
 * itself; a finished discovery also stops it. The public static discoverying flag lets other code
 * see whether a scan is running.
 */
package com.dornenex.es.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.dornenex.es.constant.BluetoolUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 * 扫描周边的设备，找到秤后连接
 * 
 * 
 */
public class ScaneBluetoothService extends Service {
	private static final String TAG = "ScaneBluetoothService";
	public static final String ACTION = TAG;
	/**
	 * 是否在扫描中
	 */
	public static boolean discoverying = false;

	private BluetoothAdapter mBtAdapter;
	/**
	 * 扫描到的设备集合
	 */
	Set<BluetoothDevice> devices = new HashSet<BluetoothDevice>();

	@Override
	public void onCreate() {
		// 初始化蓝牙
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver is registered with three filters, and the single unregisterReceiver in
		// onDestroy removes it for all of them.
		registerReceiver(mReceiver, filter);

		// 注册当蓝牙扫描完成后需要接收到的消息的广播。
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		registerReceiver(mReceiver, filter);

	}

	/**
	 * 注册蓝牙扫描后的广播接收器
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Discovery start is relayed as a plain "ACTION_START_DISCOVERY" broadcast for other
			// components.
			if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				// 扫描开始
				sendBroadcast(new Intent("ACTION_START_DISCOVERY"));
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {

				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				device.getName();
				Log.e("test", "ACTION_FOUND!" + device.getName());

				// Devices reporting no name are ignored, so an unnamed scale is never connected
				// here.
				if (device != null && device.getName() != null) {
					if ("Electronic Scale".equals(device.getName())) {

						// 找到秤，保存下来并连接
						Log.e(TAG, "连接未绑定设备 ：" + device.getName());
						devices.add(device);
						// With no chat service the scale is only recorded, and discovery runs on
						// until the finished broadcast stops the service.
						if (BluetoolUtil.mChatService != null) {
							BluetoolUtil.mChatService.connect(device, true);
							BluetoolUtil.lastDevice = device;
							// Discovery is cancelled once a scale is chosen, and the flag is
							// cleared to match.
							mBtAdapter.cancelDiscovery();
							discoverying = false;
							Log.e(TAG, "扫描完成：" + devices.size());
							
							stopSelf();
							
						}

					}
				}

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				discoverying = false;
				Log.e(TAG, "扫描完成：" + devices.size());

				// Reached when discovery ends without the found branch stopping the service first,
				// for example when no scale was seen.
				stopSelf();

			}
		}
	};

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "开始循环扫描服务... ");
		// Each start command begins from an empty set of found devices.
		devices.clear();

		Log.e(TAG, "动扫描服务... ");
		doDiscovery();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only by start commands.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Make sure we're not doing discovery anymore
		if (mBtAdapter != null) {
			// Discovery is cancelled on every destroy, even when a found scale already cancelled
			// it.
			mBtAdapter.cancelDiscovery();
		}
		// Unregister broadcast listeners
		unregisterReceiver(mReceiver);

		stopSelf();
	}

	/**
	 * Connects to the first bonded device named "Electronic Scale" when the chat service is not
	 * connected, returning "over" in every case.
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
							// 状态 3 表示已连接
							if (BluetoolUtil.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
								// 当前没有连接，而且存在此设备，连接
								Log.e("test", "连接........." + bluetoothDevice.getName() + "_" + bluetoothDevice.getAddress());

								// connect runs only when connectTest accepts the device.
								if (BluetoolUtil.mChatService.connectTest(bluetoothDevice)) {
									try {
										BluetoolUtil.mChatService.connect(bluetoothDevice, true);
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

			return "over";
		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

	}

	/**
	 * 开始DISCOVER
	 */
	private void doDiscovery() {

		// 清空上次扫描到的设备
		if (devices.size() > 0) {
			devices.clear();
		}

		// Without a Bluetooth adapter no scan starts, and nothing here stops the service.
		if (mBtAdapter != null) {

			// If we're already discovering, stop it
			if (mBtAdapter.isDiscovering()) {
				// A scan already running is cancelled so startDiscovery begins a fresh one.
				mBtAdapter.cancelDiscovery();
				discoverying = false;
			}

			// The flag is set before startDiscovery and stays true until a found scale or the
			// finished broadcast clears it.
			discoverying = true;
			// Request discover from BluetoothAdapter
			mBtAdapter.startDiscovery();

			Log.i("开始扫描", "扫描中");

		}

	}

}
