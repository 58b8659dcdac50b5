/*
 * Stand-in for JSR-82's javax.obex.ClientSession (no OBEX stack here): the client end of an OBEX
 * session with a service of this machine, over a loopback socket (Operation tells what crosses
 * it). Opened by Connector from a service record's URL.
 */
package javax.obex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.microedition.io.Connection;

public class ClientSession implements Connection {
	static final int CONNECT = 0x80;
	static final int DISCONNECT = 0x81;
	static final int PUT = 0x82;
	static final int GET = 0x83;
	static final int SETPATH = 0x85;
	/** OBEX sends a delete as a PUT without body; here it has a code of its own */
	static final int DELETE = 0x86;

	private final Socket mSocket;
	private final DataInputStream mIn;
	private final DataOutputStream mOut;

	public ClientSession(int channel) throws IOException {
		mSocket = new Socket(InetAddress.getLoopbackAddress(), channel);
		mIn = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));
		mOut = new DataOutputStream(new BufferedOutputStream(mSocket.getOutputStream()));
	}

	public HeaderSet createHeaderSet() {
		return new HeaderSet();
	}

	public HeaderSet connect(HeaderSet headers) throws IOException {
		return start(CONNECT, 0, headers).reply();
	}

	public HeaderSet disconnect(HeaderSet headers) throws IOException {
		return start(DISCONNECT, 0, headers).reply();
	}

	public HeaderSet setPath(HeaderSet headers, boolean backup, boolean create) throws IOException {
		return start(SETPATH, (backup ? 1 : 0) | (create ? 2 : 0), headers).reply();
	}

	public HeaderSet delete(HeaderSet headers) throws IOException {
		return start(DELETE, 0, headers).reply();
	}

	/** The body is written to the operation's output stream; closing it ends the request. */
	public Operation put(HeaderSet headers) throws IOException {
		return start(PUT, 0, headers);
	}

	public Operation get(HeaderSet headers) throws IOException {
		Operation op = start(GET, 0, headers);
		op.endBody();
		return op;
	}

	public void close() throws IOException {
		mSocket.close();
	}

	/**
	 * Nothing checks that connect() came first or that no other operation is open, while JSR-82
	 * throws IOException in both cases; each request goes straight onto the socket.
	 */
	private Operation start(int opcode, int flags, HeaderSet headers) throws IOException {
		mOut.writeByte(opcode);
		mOut.writeByte(flags);
		HeaderSet.write(mOut, headers);
		return new Operation(mIn, mOut, null);
	}
}
