/*
 * Stand-in for Mobisocial's EasyNFC add-on mobisocial.nfc.addon.BluetoothConnector (no registry serves
 * it). The sending phone prepares an RFCOMM service and shares over NFC, after the app's own records,
 * a record naming its Bluetooth address and the service's UUID; the phone that reads the message joins
 * that service, and each side's listener gets its end of the connection (the preparing side is the
 * server). Android's Bluetooth here is Robolectric's, whose sockets cross no radio: both phones are
 * this machine, so join finds the prepared service in this process and joins the two ends' streams
 * (Robolectric's ShadowBluetoothSocket pipes), so that what one end writes is what the other reads.
 * Robolectric is the host, not a library of the app, so it is reached by reflection.
 */
package mobisocial.nfc.addon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import mobisocial.nfc.Nfc;


public class BluetoothConnector {
	/** type of the record naming the service; its payload is "address uuid" */
	public static final String SERVICE_TYPE = "application/x-bluetooth-rfcomm-service";

	public interface OnConnectedListener {
		void beforeConnect(boolean server);

		void onConnectionEstablished(BluetoothSocket socket, boolean server);
	}

	/** a service prepared on this machine and not joined yet */
	private static class Prepared {
		BluetoothServerSocket server;
		OnConnectedListener listener;
	}

	private static final Map<UUID, Prepared> sPrepared = new HashMap<UUID, Prepared>();

	public static void prepare(Nfc nfc, OnConnectedListener listener, NdefRecord[] records) throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		UUID uuid = UUID.randomUUID();
		Prepared p = new Prepared();
		p.server = adapter.listenUsingInsecureRfcommWithServiceRecord("NFC handover", uuid);
		p.listener = listener;
		synchronized (sPrepared) {
			sPrepared.put(uuid, p);
		}
		NdefRecord[] all = new NdefRecord[records.length + 1];
		System.arraycopy(records, 0, all, 0, records.length);
		all[records.length] = NdefRecord.createMime(SERVICE_TYPE, (adapter.getAddress() + " " + uuid).getBytes("US-ASCII"));
		nfc.share(new NdefMessage(all));
	}

	/** connects, off the caller's thread, to the service that message names */
	public static void join(Nfc nfc, final OnConnectedListener listener, final NdefMessage message) {
		new Thread() {
			public void run() {
				listener.beforeConnect(false);
				try {
					connect(listener, message);
				} catch (IOException e) {
					Log.e("BluetoothConnector", "join failed", e);
				}
			}
		}.start();
	}

	private static void connect(OnConnectedListener listener, NdefMessage message) throws IOException {
		String[] service = null;
		for (NdefRecord r : message.getRecords()) {
			if (SERVICE_TYPE.equals(r.toMimeType())) {
				service = new String(r.getPayload(), "US-ASCII").split(" ");
			}
		}
		if (service == null) {
			throw new IOException("no Bluetooth service in the message");
		}
		Prepared p;
		synchronized (sPrepared) {
			p = sPrepared.remove(UUID.fromString(service[1]));
		}
		if (p == null) {
			throw new IOException("no such service: " + service[1]);
		}
		BluetoothServerSocket server = p.server;
		p.listener.beforeConnect(true);
		// each end's remote device is the other phone, that is this machine's adapter
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Object line = shadow(server);
		invoke(line, "deviceConnected", device(adapter, service[0]));
		BluetoothSocket joined = server.accept();
		invoke(line, "deviceConnected", device(adapter, adapter.getAddress()));
		BluetoothSocket accepted = server.accept();
		server.close();
		Object a = shadow(joined);
		Object b = shadow(accepted);
		invoke(a, "setOutputStream", invoke(b, "getInputStreamFeeder"));
		invoke(b, "setOutputStream", invoke(a, "getInputStreamFeeder"));
		p.listener.onConnectionEstablished(accepted, true);
		listener.onConnectionEstablished(joined, false);
	}

	private static BluetoothDevice device(BluetoothAdapter adapter, String address) throws IOException {
		BluetoothDevice d = adapter.getRemoteDevice(address);
		invoke(shadow(d), "setName", adapter.getName());
		return d;
	}

	/** Robolectric's shadow of a Bluetooth object */
	private static Object shadow(Object obj) throws IOException {
		try {
			return Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, obj);
		} catch (Exception e) {
			throw new IOException("no Robolectric Bluetooth", e);
		}
	}

	private static Object invoke(Object target, String name, Object... args) throws IOException {
		for (java.lang.reflect.Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				try {
					return m.invoke(target, args);
				} catch (Exception e) {
					throw new IOException(name, e);
				}
			}
		}
		throw new IOException("no method " + name);
	}
}
