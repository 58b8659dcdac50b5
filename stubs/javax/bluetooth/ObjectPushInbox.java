/*
 * Stand-in for the Object Push receiver of the device found (on a phone it is the system's, not
 * an app's; there is no radio here): it offers OBEX Object Push (UUID 0x1105) on this machine and
 * keeps each object pushed to it in the folder that the system property "bluetooth.inbox" names
 * (target/bluetooth-inbox by default).
 */
package javax.bluetooth;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

class ObjectPushInbox extends ServerRequestHandler {

	static void start() throws IOException {
		final SessionNotifier notifier = (SessionNotifier) Connector.open("btgoep://localhost:1105;name=OPP");
		Thread t = new Thread() {
			public void run() {
				try {
					while (true) {
						notifier.acceptAndOpen(new ObjectPushInbox());
					}
				} catch (IOException e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	@Override
	public int onPut(Operation op) {
		File dir = new File(System.getProperty("bluetooth.inbox", "target/bluetooth-inbox"));
		dir.mkdirs();
		String name = new File((String) op.getReceivedHeaders().getHeader(HeaderSet.NAME)).getName();
		try {
			InputStream in = op.openInputStream();
			// Each push is written at once and replaces any file of the same name, while Android's
			// receiver first asks the user to accept an incoming file.
			OutputStream out = new FileOutputStream(new File(dir, name));
			try {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
		}
		return ResponseCodes.OBEX_HTTP_OK;
	}
}
