// Stand-in for Samsung Health's HealthDataStore (the SDK is not served): a plain stand-in of the service app,
// connectService tells the listener at once that it is connected (or that it failed, when
// HealthDataService.initialize was not called first).
package com.samsung.android.sdk.healthdata;

import android.content.Context;

public class HealthDataStore {
	// the stand-in's own code: the service was not initialized
	private static final int NOT_INITIALIZED = 1;

	private final Context context;
	private final ConnectionListener listener;

	public interface ConnectionListener {
		void onConnected();

		void onConnectionFailed(HealthConnectionErrorResult error);

		void onDisconnected();
	}

	public HealthDataStore(Context context, ConnectionListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void connectService() {
		if (listener == null) {
			return;
		}
		if (HealthDataService.initialized) {
			listener.onConnected();
		} else {
			listener.onConnectionFailed(new HealthConnectionErrorResult(NOT_INITIALIZED));
		}
	}
}
