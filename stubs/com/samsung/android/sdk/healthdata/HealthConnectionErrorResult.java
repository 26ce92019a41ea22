// Stand-in for Samsung Health's HealthConnectionErrorResult (the SDK is not served): the error code of a
// failed connection.
package com.samsung.android.sdk.healthdata;

public class HealthConnectionErrorResult {
	private final int errorCode;

	HealthConnectionErrorResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
