/*
 * Stand-in for JSR-82's javax.bluetooth.DiscoveryAgent (no radio here). An inquiry finds this
 * machine, the only device, and ends after about a second (a radio's takes some ten); a service
 * search looks the UUIDs up among the services open on this machine (ServiceRecord). Both report
 * on their own thread, as a stack does.
 */
package javax.bluetooth;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryAgent {
	public static final int GIAC = 0x9E8B33;

	private static final long INQUIRY_MILLIS = 1000;

	private int mTransId;

	DiscoveryAgent() {
	}

	/**
	 * The access code is ignored here, whereas JSR-82 throws IllegalArgumentException for a code
	 * that is neither LIAC, GIAC nor in the range reserved for inquiry codes.
	 */
	public boolean startInquiry(int accessCode, final DiscoveryListener listener) {
		Thread t = new Thread() {
			public void run() {
				try {
					Thread.sleep(INQUIRY_MILLIS);
				} catch (InterruptedException e) {
				}
				listener.deviceDiscovered(new RemoteDevice(LocalDevice.ADDRESS), new DeviceClass());
				listener.inquiryCompleted(DiscoveryListener.INQUIRY_COMPLETED);
			}
		};
		t.setDaemon(true);
		t.start();
		return true;
	}

	/**
	 * attrSet and btDev are ignored, so the local services are searched whatever device is named;
	 * JSR-82 also throws NullPointerException for a null uuidSet, btDev or listener.
	 */
	public synchronized int searchServices(int[] attrSet, final UUID[] uuidSet, RemoteDevice btDev,
			final DiscoveryListener discListener) {
		final int transId = ++mTransId;
		Thread t = new Thread() {
			public void run() {
				List<ServiceRecord> found = new ArrayList<ServiceRecord>();
				for (UUID uuid : uuidSet) {
					ServiceRecord r = ServiceRecord.find(uuid);
					if (r != null) {
						found.add(r);
					}
				}
				if (!found.isEmpty()) {
					discListener.servicesDiscovered(transId, found.toArray(new ServiceRecord[found.size()]));
				}
				discListener.serviceSearchCompleted(transId, found.isEmpty()
						? DiscoveryListener.SERVICE_SEARCH_NO_RECORDS : DiscoveryListener.SERVICE_SEARCH_COMPLETED);
			}
		};
		t.setDaemon(true);
		t.start();
		return transId;
	}
}
