// Stand-in for Samsung Health's HealthDataService (the SDK is not served): initialize only records that
// the app started the service; HealthDataStore connects only after it.
package com.samsung.android.sdk.healthdata;

import android.content.Context;

public class HealthDataService {
	static volatile boolean initialized;

	public void initialize(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
		initialized = true;
	}
}
