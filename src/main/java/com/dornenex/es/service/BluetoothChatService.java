/*
 * Keeps one RFCOMM link to a scale. connect starts a ConnectThread that opens the socket and, on
 * success, hands it to a ConnectedThread. That thread reads bytes, cuts them into frames and posts
 * each frame to the Handler as MESSAGE_READ with a lowercase hex string. Thread and state fields
 * change only inside methods synchronized on the service, and a finishing thread first checks that
 * it is still the current one, so a replaced thread cannot undo a newer connection. A failed
 * connect or a closed stream returns the state to STATE_NONE.
 */
package com.dornenex.es.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 与秤的 RFCOMM 连接：连接线程和读数据线程，把字节流切成帧（小写十六进制）交给主页的 Handler
 */
public class BluetoothChatService {
	private static final String TAG = "BluetoothChatService";
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	/** Handler 消息：收到一帧，obj 为十六进制字符串 */
	public static final int MESSAGE_READ = 2;

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState;

	public BluetoothChatService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = STATE_NONE;
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * 是否可以去连接这个设备（蓝牙打开，且没有正在连接）
	 */
	public synchronized boolean connectTest(BluetoothDevice device) {
		// Returns false while an attempt is in progress but true when already connected, so a
		// caller may reconnect.
		return device != null && mAdapter != null && mAdapter.isEnabled() && mState != STATE_CONNECTING;
	}

	/**
	 * 连接秤
	 */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		// Any earlier attempt or open link is cancelled first, so only one pair of threads is
		// current.
		stopThreads();
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		// The state can be set after start because the new thread needs this object's lock to
		// reach connected or connectionLost, so it cannot get there before connect returns.
		mState = STATE_CONNECTING;
	}

	private synchronized void connected(BluetoothSocket socket) {
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		mState = STATE_CONNECTED;
	}

	private synchronized void stopThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private synchronized void connectionLost(Thread thread) {
		// Reports from a thread that has already been replaced are ignored, leaving the newer
		// state intact.
		if (thread == mConnectThread || thread == mConnectedThread) {
			mConnectThread = null;
			mConnectedThread = null;
			mState = STATE_NONE;
		}
	}

	private class ConnectThread extends Thread {
		private BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;
		private final boolean secure;

		public ConnectThread(BluetoothDevice device, boolean secure) {
			mmDevice = device;
			this.secure = secure;
		}

		public void run() {
			try {
				mmSocket = secure ? mmDevice.createRfcommSocketToServiceRecord(MY_UUID)
						: mmDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);
				if (mAdapter != null) {
					mAdapter.cancelDiscovery();
				}
				mmSocket.connect();
			} catch (Exception e) {
				Log.e(TAG, "connect failed", e);
				cancel();
				connectionLost(this);
				return;
			}
			// After the blocking connect, the socket is kept only if this thread is still
			// mConnectThread; if connect or stopThreads replaced it meanwhile, the fresh socket is
			// closed instead.
			synchronized (BluetoothChatService.this) {
				if (mConnectThread != this) {
					cancel();
					return;
				}
				connected(mmSocket);
			}
		}

		public void cancel() {
			try {
				if (mmSocket != null) {
					mmSocket.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;

		public ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
		}

		public void run() {
			// 未成帧的字节
			byte[] frame = new byte[24];
			// len counts the bytes held in frame; cut runs after every single byte and clears a
			// frame as soon as it is complete, so len never exceeds 24, the longest frame size.
			int len = 0;
			byte[] buffer = new byte[1024];
			try {
				InputStream in = mmSocket.getInputStream();
				int n;
				while ((n = in.read(buffer)) != -1) {
					for (int i = 0; i < n; i++) {
						frame[len++] = buffer[i];
						len = cut(frame, len);
					}
				}
			} catch (IOException e) {
				Log.e(TAG, "disconnected", e);
			}
			// End of stream and read errors both end here: the socket is closed and the state
			// reset, if this is still the current thread.
			cancel();
			connectionLost(this);
		}

		/**
		 * 帧：16 字节以 0xc? 开头，或 24 字节以 ff ff c? 开头；返回剩下的字节数
		 */
		private int cut(byte[] frame, int len) {
			// Example: bytes ff c5 give len 2; the second byte is not ff, so ff is dropped, c5
			// then opens a 16-byte frame, and cut returns 1 until all 16 bytes have arrived. A
			// lone ff with len 1 is kept as a possible 24-byte frame start.
			while (len > 0) {
				int b0 = frame[0] & 0xff;
				int size;
				if ((b0 & 0xf0) == 0xc0) {
					size = 16;
				} else if (b0 == 0xff && (len < 2 || (frame[1] & 0xff) == 0xff)
						&& (len < 3 || (frame[2] & 0xf0) == 0xc0)) {
					size = 24;
				} else {
					// 不是帧头，丢掉一个字节
					System.arraycopy(frame, 1, frame, 0, --len);
					continue;
				}
				if (len < size) {
					return len;
				}
				StringBuilder hex = new StringBuilder();
				for (int i = 0; i < size; i++) {
					// Two lowercase hex digits per byte, so a 16-byte frame gives 32 characters
					// and a 24-byte frame 48.
					hex.append(String.format("%02x", frame[i] & 0xff));
				}
				mHandler.obtainMessage(MESSAGE_READ, hex.toString()).sendToTarget();
				// Completion is checked after each added byte, so len equals size here and no
				// bytes past the frame are lost.
				len = 0;
			}
			return len;
		}

		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
			}
		}
	}
}
