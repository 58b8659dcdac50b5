/*
 * Stand-in for JSR-82's javax.bluetooth.ServiceRecord (no radio stack here): a service this
 * machine offers, with the URL that reaches it. The register/unregister/find members are the
 * stand-in's own service database: SessionNotifier puts its record here while it is open, one
 * record per UUID, and DiscoveryAgent.searchServices looks records up.
 */
package javax.bluetooth;

import java.util.HashMap;
import java.util.Map;

public class ServiceRecord {
	private static final Map<UUID, ServiceRecord> sRecords = new HashMap<UUID, ServiceRecord>();

	private final UUID mUuid;
	private final String mUrl;

	private ServiceRecord(UUID uuid, String url) {
		mUuid = uuid;
		mUrl = url;
	}

	/**
	 * Both arguments are ignored, so the URL carries no authenticate, encrypt or master
	 * parameters, while a JSR-82 record adds them to the URL it gives.
	 */
	public String getConnectionURL(int requiredSecurity, boolean mustBeMaster) {
		return mUrl;
	}

	public static synchronized ServiceRecord register(UUID uuid, int channel) {
		ServiceRecord r = new ServiceRecord(uuid, "btgoep://" + LocalDevice.ADDRESS + ":" + channel);
		sRecords.put(uuid, r);
		return r;
	}

	public static synchronized void unregister(ServiceRecord record) {
		if (sRecords.get(record.mUuid) == record) {
			sRecords.remove(record.mUuid);
		}
	}

	static synchronized ServiceRecord find(UUID uuid) {
		return sRecords.get(uuid);
	}
}
