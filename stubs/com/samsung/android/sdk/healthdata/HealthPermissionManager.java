// Stand-in for Samsung Health's HealthPermissionManager (the SDK is not served): requestPermissions grants
// every permission asked for and remembers it in a map shared by all managers, so isPermissionAcquired
// then reports it granted.
package com.samsung.android.sdk.healthdata;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HealthPermissionManager {
	private static final Map<PermissionKey, Boolean> GRANTED = new HashMap<PermissionKey, Boolean>();

	private final HealthDataStore store;

	public enum PermissionType {
		READ, WRITE
	}

	public static class PermissionKey {
		private final String dataType;
		private final PermissionType permissionType;

		public PermissionKey(String dataType, PermissionType permissionType) {
			this.dataType = dataType;
			this.permissionType = permissionType;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof PermissionKey)) {
				return false;
			}
			PermissionKey k = (PermissionKey) o;
			return (dataType == null ? k.dataType == null : dataType.equals(k.dataType))
					&& permissionType == k.permissionType;
		}

		@Override
		public int hashCode() {
			return (dataType == null ? 0 : dataType.hashCode()) * 31
					+ (permissionType == null ? 0 : permissionType.hashCode());
		}
	}

	public static class PermissionResult {
		private final Map<PermissionKey, Boolean> resultMap;

		PermissionResult(Map<PermissionKey, Boolean> resultMap) {
			this.resultMap = resultMap;
		}

		public Map<PermissionKey, Boolean> getResultMap() {
			return resultMap;
		}
	}

	public HealthPermissionManager(HealthDataStore store) {
		this.store = store;
	}

	/** For each key asked about: whether it was granted. */
	public Map<PermissionKey, Boolean> isPermissionAcquired(Set<PermissionKey> keys) {
		Map<PermissionKey, Boolean> result = new HashMap<PermissionKey, Boolean>();
		synchronized (GRANTED) {
			for (PermissionKey key : keys) {
				result.put(key, Boolean.TRUE.equals(GRANTED.get(key)));
			}
		}
		return result;
	}

	/** Grants every key asked for; the holder hands the result to its listener. */
	public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> keys) {
		Map<PermissionKey, Boolean> result = new HashMap<PermissionKey, Boolean>();
		synchronized (GRANTED) {
			for (PermissionKey key : keys) {
				GRANTED.put(key, Boolean.TRUE);
				result.put(key, Boolean.TRUE);
			}
		}
		return new HealthResultHolder<PermissionResult>(new PermissionResult(result));
	}
}
