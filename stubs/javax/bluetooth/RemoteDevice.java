/*
 * Stand-in for JSR-82's javax.bluetooth.RemoteDevice (no radio here). The one device an inquiry
 * finds is this machine, named "localhost"; its services are those opened on it through
 * Connector (the app's own OBEX side, and the Object Push receiver of ObjectPushInbox).
 */
package javax.bluetooth;

import java.io.IOException;
import java.net.InetAddress;

public class RemoteDevice {
	private final String mAddress;

	protected RemoteDevice(String address) {
		mAddress = address;
	}

	public String getBluetoothAddress() {
		return mAddress;
	}

	/**
	 * This stub ignores alwaysAsk and never queries the device, while JSR-82 asks the remote
	 * device when alwaysAsk is true.
	 */
	public String getFriendlyName(boolean alwaysAsk) throws IOException {
		return InetAddress.getLoopbackAddress().getHostName();
	}
}
