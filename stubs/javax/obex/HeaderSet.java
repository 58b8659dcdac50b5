/*
 * Stand-in for JSR-82's javax.obex.HeaderSet (no OBEX stack here): the headers of one request or
 * reply (NAME and TYPE are strings, LENGTH a number) and, for a reply, its response code. write
 * and read carry them over the loopback link of ClientSession and SessionNotifier.
 */
package javax.obex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HeaderSet {
	public static final int NAME = 0x01;
	public static final int TYPE = 0x42;
	public static final int LENGTH = 0xC3;

	private final Map<Integer, Object> mHeaders = new HashMap<Integer, Object>();
	int mResponseCode = -1;

	HeaderSet() {
	}

	/**
	 * Any header ID and any value type are accepted here, while JSR-82 throws
	 * IllegalArgumentException for an unknown ID or a wrongly typed value, such as a NAME that is
	 * not a String.
	 */
	public void setHeader(int headerID, Object headerValue) {
		if (headerValue == null) {
			mHeaders.remove(headerID);
		} else {
			mHeaders.put(headerID, headerValue);
		}
	}

	public Object getHeader(int headerID) {
		return mHeaders.get(headerID);
	}

	public int getResponseCode() throws IOException {
		if (mResponseCode == -1) {
			throw new IOException("not a reply");
		}
		return mResponseCode;
	}

	static void write(DataOutputStream out, HeaderSet headers) throws IOException {
		Map<Integer, Object> m = headers == null ? new HashMap<Integer, Object>() : headers.mHeaders;
		out.writeInt(m.size());
		for (Map.Entry<Integer, Object> e : m.entrySet()) {
			out.writeInt(e.getKey());
			if (e.getValue() instanceof Number) {
				out.writeByte('L');
				out.writeLong(((Number) e.getValue()).longValue());
			} else {
				out.writeByte('S');
				out.writeUTF(e.getValue().toString());
			}
		}
	}

	static HeaderSet read(DataInputStream in) throws IOException {
		HeaderSet headers = new HeaderSet();
		for (int n = in.readInt(); n > 0; n--) {
			int id = in.readInt();
			headers.mHeaders.put(id, in.readByte() == 'L' ? (Object) in.readLong() : in.readUTF());
		}
		return headers;
	}
}
