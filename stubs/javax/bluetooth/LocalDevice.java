/*
 * Stand-in for JSR-82's javax.bluetooth.LocalDevice, the radio of this machine (there is none
 * here). getLocalDeviceSafeWay, which the app calls, is not in JSR-82: it hands out the one local
 * device. Bringing the device up also starts this machine's system Object Push receiver
 * (ObjectPushInbox), which a phone has whatever app runs on it.
 */
package javax.bluetooth;

import java.io.IOException;

public class LocalDevice {
	/**
	 * This is a fixed address that this stub's service URLs carry, where a real LocalDevice
	 * reports its radio's own address.
	 */
	static final String ADDRESS = "000000000001";

	private static LocalDevice sDevice;

	private final DiscoveryAgent mAgent = new DiscoveryAgent();

	private LocalDevice() {
	}

	public static synchronized LocalDevice getLocalDeviceSafeWay() throws IOException {
		if (sDevice == null) {
			ObjectPushInbox.start();
			sDevice = new LocalDevice();
		}
		return sDevice;
	}

	public DiscoveryAgent getDiscoveryAgent() {
		return mAgent;
	}
}
