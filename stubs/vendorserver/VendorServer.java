/*
 * Stand-in for the app maker's server (update check, promotions, usage statistics, "I like", the
 * "get new app" list and the apps that open a file format; the code names it at *.example:8866).
 * A small HTTP server on this machine's loopback, port 8866; runs and tests resolve the code's host
 * names to it through the JVM's hosts file. It answers each request from the files of its folder:
 *   version.properties      the latest version: version (its code), apk (a file under files/),
 *                           force (true or false), whatsnew, donate (a web address; optional)
 *   promotions/ID.properties a promotion: name, desc, code (the channel it is for)
 *   apps/ID.properties      an app offered: name, package, version (code), versionName, author,
 *                           desc, apk and icon (files under files/), market (1: open it in the
 *                           market), formats (the file extensions it opens, comma-separated)
 *   files/                  served at http://HOST:8866/files/NAME
 *   keys                    optional, DES keys one a line: then a request is refused (403) unless
 *                           its Code is its Data.Name encrypted with one of them
 * A request is JSON, POSTed as the body or as the form field Msg; its Type picks the answer.
 * What the app reports (Mst statistics, AppLike, Report, UpdateDownload, downloads, installs,
 * FileShare) is appended, one request a line, to received/TYPE.json.
 */
package vendorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordatix.filexpert.baidu.utils.DES;

public class VendorServer implements HttpHandler {
	public static final int PORT = 8866;
	private static final int PAGE = 10;

	private final File mRoot;
	private final HttpServer mServer;

	private VendorServer(File root) throws IOException {
		mRoot = root;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	/** Serves the folder root until stop(). */
	public static VendorServer start(File root) throws IOException {
		return new VendorServer(root);
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The requests of this type received so far, oldest first. */
	public List<JSONObject> received(String type) throws IOException, JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		File f = new File(mRoot, "received/" + type + ".json");
		if (f.exists()) {
			BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			try {
				for (String line; (line = r.readLine()) != null;) {
					list.add(new JSONObject(line));
				}
			} finally {
				r.close();
			}
		}
		return list;
	}

	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] answer;
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				answer = read(new File(mRoot, "files/" + new File(path.substring(7)).getName()));
			} else {
				answer = answer(request(ex), "http://" + ex.getRequestHeaders().getFirst("Host"))
						.toString().getBytes("UTF-8");
			}
		} catch (SecurityException e) {
			status = 403;
			answer = String.valueOf(e.getMessage()).getBytes("UTF-8");
		} catch (Exception e) {
			status = 404;
			answer = String.valueOf(e.getMessage()).getBytes("UTF-8");
		}
		ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream out = ex.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static JSONObject request(HttpExchange ex) throws IOException, JSONException {
		String body = new String(read(ex.getRequestBody()), "UTF-8");
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			for (String field : body.split("&")) {
				if (field.startsWith("Msg=")) {
					body = URLDecoder.decode(field.substring(4), "UTF-8");
				}
			}
		}
		return new JSONObject(body);
	}

	private JSONObject answer(JSONObject req, String base) throws Exception {
		String type = req.getString("Type");
		JSONObject data = req.optJSONObject("Data");
		checkCode(req, data);
		JSONObject res = new JSONObject();
		res.put("Status", "success");
		if (type.equals("contact")) {
			return update(req, base);
		} else if (type.equals("market")) {
			int start = Integer.parseInt(data.optString("Start", "0"));
			List<Properties> apps = items("apps");
			JSONArray list = new JSONArray();
			int end = Math.min(apps.size(), start + PAGE);
			for (int i = start; i < end; i++) {
				list.put(new JSONObject().put("Info", appInfo(apps.get(i), base)));
			}
			res.put("Data", new JSONObject().put("End", end).put("App", list));
		} else if (type.equals("getHandler")) {
			String format = data.getString("Format").toLowerCase(Locale.US);
			JSONArray handlers = new JSONArray();
			for (Properties app : items("apps")) {
				List<String> formats = Arrays.asList(app.getProperty("formats", "").toLowerCase(Locale.US)
						.split("\\s*,\\s*"));
				if (formats.contains(format)) {
					handlers.put(new JSONObject().put("AppName", app.getProperty("name"))
							.put("Desc", app.getProperty("desc", "")).put("Link", url(base, app.getProperty("apk")))
							.put("PackageName", app.getProperty("package"))
							.put("Market", "1".equals(app.getProperty("market"))).put("Id", id(app)));
				}
			}
			res.put("Count", handlers.length()).put("Handlers", handlers);
		} else if (Arrays.asList("Mst", "AppLike", "Report", "UpdateDownload", "marketdownload", "skindownload",
				"MarketInstall", "FileShare").contains(type)) {
			keep(type, req);
		} else {
			throw new IOException("unknown request type " + type);
		}
		return res;
	}

	/** The latest version and the promotions the client has not taken part in (AttendAct). */
	private JSONObject update(JSONObject req, String base) throws Exception {
		JSONObject res = new JSONObject();
		File vf = new File(mRoot, "version.properties");
		if (vf.exists()) {
			Properties v = load(vf);
			res.put("Version", v.getProperty("version"));
			res.put("ForceUpdate", Boolean.parseBoolean(v.getProperty("force", "false")));
			res.put("Url", url(base, v.getProperty("apk")));
			res.put("UpdateDes", v.getProperty("whatsnew", ""));
			if (v.getProperty("donate") != null) {
				res.put("DonateUrl", v.getProperty("donate"));
			}
		} else {
			res.put("Version", req.getJSONObject("Data").getString("Version"));
		}
		JSONArray acts = new JSONArray();
		for (Properties p : items("promotions")) {
			if (id(p) != req.optInt("AttendAct", 0)) {
				acts.put(new JSONObject().put("Id", id(p)).put("Name", p.getProperty("name"))
						.put("Des", p.getProperty("desc", "")).put("Code", p.getProperty("code", "")));
			}
		}
		res.put("Data", new JSONObject().put("Activity", acts));
		return res;
	}

	private JSONObject appInfo(Properties app, String base) throws JSONException {
		File apk = new File(mRoot, "files/" + app.getProperty("apk"));
		return new JSONObject().put("Id", id(app)).put("Name", app.getProperty("name"))
				.put("Package", app.getProperty("package")).put("ApkUrl", url(base, app.getProperty("apk")))
				.put("IconUrl", url(base, app.getProperty("icon"))).put("VersionName", app.getProperty("versionName", ""))
				.put("VersionNumber", Integer.parseInt(app.getProperty("version", "1")))
				.put("Size", (apk.length() + 1023) / 1024 + " KB").put("Des", app.getProperty("desc", ""))
				.put("Author", app.getProperty("author", "")).put("MarketUrl", "1".equals(app.getProperty("market")))
				.put("OpenMarket", Integer.parseInt(app.getProperty("market", "0"))).put("Install", true);
	}

	private void checkCode(JSONObject req, JSONObject data) throws IOException {
		File keys = new File(mRoot, "keys");
		if (!keys.exists()) {
			return;
		}
		String name = data == null ? null : data.optString("Name", null);
		BufferedReader r = new BufferedReader(new FileReader(keys));
		try {
			for (String key; (key = r.readLine()) != null;) {
				if (key.length() > 0 && name != null && name.equals(new DES(key).decrypt(req.optString("Code")))) {
					return;
				}
			}
		} finally {
			r.close();
		}
		throw new SecurityException("Code is not the device's");
	}

	private synchronized void keep(String type, JSONObject req) throws IOException {
		File f = new File(mRoot, "received/" + type + ".json");
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f, true);
		try {
			out.write((req.toString() + "\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** The items of a folder (ID.properties), by id. */
	private List<Properties> items(String dir) throws IOException {
		List<Properties> list = new ArrayList<Properties>();
		File[] files = new File(mRoot, dir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().endsWith(".properties")) {
					Properties p = load(f);
					p.setProperty("id", f.getName().substring(0, f.getName().length() - 11));
					list.add(p);
				}
			}
		}
		Collections.sort(list, new Comparator<Properties>() {
			public int compare(Properties a, Properties b) {
				return id(a) - id(b);
			}
		});
		return list;
	}

	private static int id(Properties p) {
		return Integer.parseInt(p.getProperty("id"));
	}

	private static String url(String base, String file) {
		return file == null ? "" : base + "/files/" + file;
	}

	private static Properties load(File f) throws IOException {
		Properties p = new Properties();
		InputStreamReader in = new InputStreamReader(new FileInputStream(f), "UTF-8");
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}

	private static byte[] read(File f) throws IOException {
		return read(new FileInputStream(f));
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
