/*
 * Stand-in for JSR-82's javax.obex.SessionNotifier (no radio or OBEX stack here): an OBEX service
 * offered by this machine. It listens on a loopback port (the service's channel) and keeps its
 * record, UUID and URL, where DiscoveryAgent.searchServices finds it; each client that connects
 * is served on a thread of its own until it disconnects or the notifier is closed.
 */
package javax.obex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connection;

public class SessionNotifier implements Connection {
	private final ServerSocket mServer;
	private final ServiceRecord mRecord;
	private final List<Socket> mSessions = new ArrayList<Socket>();

	public SessionNotifier(UUID uuid) throws IOException {
		// The channel is a free loopback TCP port that the system picks, not an RFCOMM channel
		// from 1 to 30, and it goes into the record's URL as it is.
		mServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		mRecord = ServiceRecord.register(uuid, mServer.getLocalPort());
	}

	/** Waits for a client, then serves its requests with handler on another thread. */
	public Connection acceptAndOpen(final ServerRequestHandler handler) throws IOException {
		final Socket s = mServer.accept();
		synchronized (mSessions) {
			mSessions.add(s);
		}
		Thread t = new Thread() {
			public void run() {
				try {
					serve(s, handler);
				} catch (IOException e) {
				} finally {
					close(s);
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return new Connection() {
			public void close() throws IOException {
				s.close();
			}
		};
	}

	public void close() throws IOException {
		ServiceRecord.unregister(mRecord);
		mServer.close();
		synchronized (mSessions) {
			for (Socket s : mSessions) {
				close(s);
			}
		}
	}

	private void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	private static void serve(Socket s, ServerRequestHandler handler) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
		while (true) {
			int opcode;
			try {
				opcode = in.readUnsignedByte();
			} catch (EOFException e) {
				return;
			}
			int flags = in.readByte();
			HeaderSet request = HeaderSet.read(in);
			HeaderSet reply = new HeaderSet();
			Operation op = new Operation(in, out, request);
			int code;
			switch (opcode) {
			case ClientSession.CONNECT:
				code = handler.onConnect(request, reply);
				break;
			case ClientSession.SETPATH:
				code = handler.onSetPath(request, reply, (flags & 1) != 0, (flags & 2) != 0);
				break;
			case ClientSession.DELETE:
				code = handler.onDelete(request, reply);
				break;
			case ClientSession.PUT:
				code = handler.onPut(op);
				break;
			case ClientSession.GET:
				code = handler.onGet(op);
				break;
			// Any other opcode, DISCONNECT included, is answered OK without calling the handler,
			// while JSR-82 would notify its onDisconnect.
			default:
				code = ResponseCodes.OBEX_HTTP_OK;
			}
			op.close();
			out.writeInt(code);
			HeaderSet.write(out, reply);
			out.flush();
			if (opcode == ClientSession.DISCONNECT) {
				return;
			}
		}
	}
}
