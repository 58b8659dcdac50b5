/*
 * Stand-in for the configuration of Box's Android library (com.box.androidlib.Utils): where files
 * are downloaded from and uploaded to. Here that is a small HTTP server on this machine (127.0.0.1,
 * a free port, started on first use) over the disks of BoxSynchronous:
 *   GET or POST /api/1.0/download/TOKEN/FILE_ID gives the file's bytes;
 *   POST /api/1.0/upload/TOKEN/FOLDER_ID?file_name=NAME stores the one part of a multipart body as
 *   a new file NAME in the folder, and /api/1.0/overwrite/TOKEN/FILE_ID?file_name=NAME replaces
 *   that file's bytes.
 * A request that fails is answered 404 with the reason.
 */
package com.box.androidlib.Utils;

import com.baidu.clouddriveapi.CloudDriveClient;
import com.box.androidlib.BoxSynchronous;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;

public class BoxConfig implements HttpHandler {
	private static BoxConfig sInstance;
	private final String mAuthority;

	/**
	 * Box's BoxConfig only holds settings, but this constructor starts a loopback HTTP server, so
	 * getInstance can throw IllegalStateException.
	 */
	private BoxConfig() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/1.0/", this);
		server.start();
		mAuthority = "127.0.0.1:" + server.getAddress().getPort();
	}

	public static synchronized BoxConfig getInstance() {
		if (sInstance == null) {
			try {
				sInstance = new BoxConfig();
			} catch (IOException e) {
				throw new IllegalStateException("cannot start the Box stand-in server", e);
			}
		}
		return sInstance;
	}

	public String getDownloadUrlScheme() {
		return "http";
	}

	public String getDownloadUrlAuthority() {
		return mAuthority;
	}

	public String getDownloadUrlPath() {
		return "/api/1.0/download";
	}

	public String getUploadUrlScheme() {
		return "http";
	}

	public String getUploadUrlAuthority() {
		return mAuthority;
	}

	public String getUploadUrlPath() {
		return "/api/1.0";
	}

	public void handle(HttpExchange ex) throws IOException {
		byte[] answer;
		int status = 200;
		try {
			answer = answer(ex);
		} catch (Exception e) {
			status = 404;
			answer = String.valueOf(e.getMessage()).getBytes("UTF-8");
		}
		ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream out = ex.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static byte[] answer(HttpExchange ex) throws IOException {
		// "", "api", "1.0", action, token, id
		String[] parts = ex.getRequestURI().getPath().split("/");
		if (parts.length != 6) {
			throw new IOException("unknown request");
		}
		CloudDriveClient c = new CloudDriveClient(BoxSynchronous.KIND, parts[4]);
		String path = BoxSynchronous.pathOf(c, Long.parseLong(parts[5]));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if ("download".equals(parts[3])) {
			c.download(path, out);
			return out.toByteArray();
		}
		if (!"upload".equals(parts[3]) && !"overwrite".equals(parts[3])) {
			throw new IOException("unknown request");
		}
		String query = ex.getRequestURI().getRawQuery();
		if (query == null || !query.startsWith("file_name=")) {
			throw new IOException("no file_name");
		}
		String target = "overwrite".equals(parts[3]) ? path : (path.endsWith("/") ? path : path + "/")
				+ URLDecoder.decode(query.substring("file_name=".length()), "UTF-8");
		if ("upload".equals(parts[3]) && c.meta(target) != null) {
			throw new IOException(target + ": already exists");
		}
		copy(ex.getRequestBody(), out);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		c.upload(target, new ByteArrayInputStream(part(out.toByteArray(), type.substring(type.indexOf("boundary=") + 9))));
		return new byte[0];
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}

	/** The bytes of the first part of a multipart body: after its headers, before the next boundary. */
	private static byte[] part(byte[] body, String boundary) throws IOException {
		int start = indexOf(body, "\r\n\r\n".getBytes("UTF-8"), 0);
		int end = start < 0 ? -1 : indexOf(body, ("\r\n--" + boundary).getBytes("UTF-8"), start + 4);
		if (end < 0) {
			throw new IOException("not a multipart body");
		}
		return Arrays.copyOfRange(body, start + 4, end);
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		search: for (int i = from; i + b.length <= a.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue search;
				}
			}
			return i;
		}
		return -1;
	}
}
