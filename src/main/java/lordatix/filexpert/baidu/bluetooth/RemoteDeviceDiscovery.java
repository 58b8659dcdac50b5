/*
 * Turns the asynchronous Bluetooth discovery callbacks into blocking calls. Each method creates a
 * listener and starts an inquiry or service search while holding a lock object, then waits on that
 * object until the completion callback notifies it. Found devices go into the shared static map,
 * which each device search clears first.
 */
package lordatix.filexpert.baidu.bluetooth;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * 查找附近的蓝牙设备和设备上的服务。performSearch阻塞到查询结束，找到的设备按名字放在devicesDiscovered中
 */
public class RemoteDeviceDiscovery {

	public static final Map<String, RemoteDevice> devicesDiscovered = new HashMap<String, RemoteDevice>();

	public static void performSearch(LocalDevice localDevice) throws Exception {
		final Object inquiryCompletedEvent = new Object();
		devicesDiscovered.clear();

		DiscoveryListener listener = new DiscoveryListener() {
			public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
				String name;
				try {
					name = btDevice.getFriendlyName(false);
				} catch (IOException e) {
					// A device whose name cannot be read is keyed by its address, and two devices
					// with the same name keep only the last.
					name = btDevice.getBluetoothAddress();
				}
				devicesDiscovered.put(name, btDevice);
			}

			public void inquiryCompleted(int discType) {
				synchronized (inquiryCompletedEvent) {
					inquiryCompletedEvent.notifyAll();
				}
			}

			public void serviceSearchCompleted(int transID, int respCode) {
			}

			public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
			}
		};

		synchronized (inquiryCompletedEvent) {
			// The lock is held from before the inquiry starts until wait releases it, so
			// completion cannot notify before the wait begins. If startInquiry returns false,
			// nothing is awaited.
			if (localDevice.getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, listener)) {
				inquiryCompletedEvent.wait();
			}
		}
	}

	/**
	 * 在设备device上查找服务uuid，阻塞到查找结束；返回第一个服务的连接URL，没有找到时为null
	 */
	public static String searchService(RemoteDevice device, long uuid) throws Exception {
		final String[] url = new String[1];
		final Object completeEvent = new Object();
		DiscoveryListener listener = new DiscoveryListener() {
			public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
			}

			public void inquiryCompleted(int discType) {
			}

			public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
				// Only the first record of each batch is kept, and a later batch overwrites it.
				url[0] = servRecord[0].getConnectionURL(0, false);
			}

			public void serviceSearchCompleted(int transID, int respCode) {
				synchronized (completeEvent) {
					completeEvent.notifyAll();
				}
			}
		};

		synchronized (completeEvent) {
			LocalDevice.getLocalDeviceSafeWay().getDiscoveryAgent().searchServices(new int[] { 0x0100 },
					new UUID[] { new UUID(uuid) }, device, listener);
			// wait runs while still holding the lock taken before searchServices, so the
			// completion notify cannot be missed; a search that finds nothing returns null.
			completeEvent.wait();
		}
		return url[0];
	}
}
