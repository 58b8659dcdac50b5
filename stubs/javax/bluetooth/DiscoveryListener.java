/*
 * Stand-in for JSR-82's javax.bluetooth.DiscoveryListener (no radio stack here): what an inquiry
 * and a service search report, on the stack's thread.
 */
package javax.bluetooth;

public interface DiscoveryListener {
	/**
	 * JSR-82 also declares the terminated and error response codes; this stub has only these
	 * three.
	 */
	public static final int INQUIRY_COMPLETED = 0;
	public static final int SERVICE_SEARCH_COMPLETED = 1;
	public static final int SERVICE_SEARCH_NO_RECORDS = 4;

	public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod);

	public void servicesDiscovered(int transID, ServiceRecord[] servRecord);

	public void serviceSearchCompleted(int transID, int respCode);

	public void inquiryCompleted(int discType);
}
