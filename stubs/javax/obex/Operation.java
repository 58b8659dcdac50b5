/*
 * Stand-in for JSR-82's javax.obex.Operation (no OBEX stack here): one request in progress, on
 * the client side (ClientSession.put/get) or on the server side (handed to ServerRequestHandler).
 * On the loopback link a request is its opcode, flags, headers and body; a reply is its body, then
 * the response code and headers. A body goes in chunks: a length, the bytes; length 0 ends it.
 * The client's input stream fails when the reply's code is not OK.
 */
package javax.obex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Operation {
	private final DataInputStream mIn;
	private final DataOutputStream mOut;
	private final HeaderSet mReceived;
	private final boolean mClient;
	private boolean mOutEnded;
	private boolean mInEnded;
	private int mLeft;
	private HeaderSet mReply;

	/** received: the request's headers on the server side, null on the client side */
	Operation(DataInputStream in, DataOutputStream out, HeaderSet received) {
		mIn = in;
		mOut = out;
		mReceived = received;
		mClient = received == null;
	}

	public HeaderSet getReceivedHeaders() {
		// On the client side this gives null, while JSR-82 gives the headers the server sent; here
		// the reply headers reach the caller only through ClientSession's reply().
		return mReceived;
	}

	/**
	 * Each call hands out a new stream, while JSR-82 lets an operation's stream be opened only
	 * once and throws IOException after that.
	 */
	public OutputStream openOutputStream() {
		return new OutputStream() {
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				if (len > 0) {
					mOut.writeInt(len);
					mOut.write(b, off, len);
				}
			}

			public void flush() throws IOException {
				mOut.flush();
			}

			public void close() throws IOException {
				Operation.this.close();
			}
		};
	}

	public InputStream openInputStream() throws IOException {
		InputStream in = new InputStream() {
			public int read() throws IOException {
				byte[] b = new byte[1];
				return read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
			}

			public int read(byte[] b, int off, int len) throws IOException {
				if (!nextChunk()) {
					return -1;
				}
				int n = mIn.read(b, off, Math.min(len, mLeft));
				if (n < 0) {
					throw new EOFException();
				}
				mLeft -= n;
				return n;
			}

			public void close() throws IOException {
				Operation.this.close();
			}
		};
		if (mClient) {
			nextChunk();
		}
		return in;
	}

	/** Reads up to the next chunk's bytes; false at the end of the body (and, on the client, of the reply). */
	private boolean nextChunk() throws IOException {
		while (mLeft == 0 && !mInEnded) {
			mLeft = mIn.readInt();
			if (mLeft == 0) {
				mInEnded = true;
				if (mClient) {
					int code = mIn.readInt();
					mReply = HeaderSet.read(mIn);
					mReply.mResponseCode = code;
					if (code != ResponseCodes.OBEX_HTTP_OK) {
						throw new IOException("OBEX reply 0x" + Integer.toHexString(code));
					}
				}
			}
		}
		return !mInEnded;
	}

	/** Ends this side's body. */
	void endBody() throws IOException {
		if (!mOutEnded) {
			mOutEnded = true;
			mOut.writeInt(0);
			mOut.flush();
		}
	}

	/** Ends this side's body and reads the other side's to its end (on the client, the reply). */
	public void close() throws IOException {
		endBody();
		try {
			while (nextChunk()) {
				mIn.skipBytes(mLeft);
				mLeft = 0;
			}
		} catch (IOException e) {
			if (mReply == null) {
				throw e;
			}
		}
	}

	/** The reply of a finished client request */
	HeaderSet reply() throws IOException {
		close();
		return mReply;
	}
}
