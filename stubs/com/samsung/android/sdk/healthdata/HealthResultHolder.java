// Stand-in for Samsung Health's HealthResultHolder (the SDK is not served): holds a result that is ready at
// once and hands it to the listener as soon as one is set.
package com.samsung.android.sdk.healthdata;

public class HealthResultHolder<T> {
	private final T result;

	public interface ResultListener<T> {
		void onResult(T result);
	}

	HealthResultHolder(T result) {
		this.result = result;
	}

	public void setResultListener(ResultListener<T> listener) {
		if (listener != null) {
			listener.onResult(result);
		}
	}
}
