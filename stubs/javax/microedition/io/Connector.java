/*
 * Stand-in for javax.microedition.io.Connector (Java ME), for the OBEX URLs of JSR-82 only. There
 * is no radio here: "btgoep://localhost:UUID;..." opens a SessionNotifier that offers service UUID
 * on this machine, and "btgoep://ADDRESS:CHANNEL;..." (a service record's URL) opens a
 * ClientSession to the service listening on that channel, which here is a loopback TCP port.
 */
package javax.microedition.io;

import java.io.IOException;

import javax.bluetooth.UUID;
import javax.obex.ClientSession;
import javax.obex.SessionNotifier;

public class Connector {

	public static Connection open(String url) throws IOException {
		if (!url.startsWith("btgoep://")) {
			throw new IOException("not an OBEX URL: " + url);
		}
		String target = url.substring("btgoep://".length());
		// Parameters after ';', such as name, are dropped unread, while JSR-82 applies them to the
		// connection.
		if (target.indexOf(';') >= 0) {
			target = target.substring(0, target.indexOf(';'));
		}
		int colon = target.indexOf(':');
		String host = target.substring(0, colon);
		String port = target.substring(colon + 1);
		if (host.equals("localhost")) {
			return new SessionNotifier(new UUID(Long.parseLong(port, 16)));
		}
		return new ClientSession(Integer.parseInt(port));
	}
}
