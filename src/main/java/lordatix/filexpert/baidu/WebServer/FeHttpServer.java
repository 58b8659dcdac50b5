/*
 * Runs an embedded HTTP server that passes every request to handle. handle splits the URI into a
 * decoded path and a query map, picks a servlet, and copies the servlet's status, entity and
 * content type into the response. Servlets are looked up by class name under the servlets package,
 * so a FeServletBase subclass there becomes a page. Other paths map to files under the shared
 * root, checked with isInside. FolderServlet renders a directory listing whose links lead back
 * into these same routes.
 */
package lordatix.filexpert.baidu.WebServer;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.config.SocketConfig;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.servlets.servletFileTransfer;
import lordatix.filexpert.baidu.servlets.servletRedirection;
import lordatix.filexpert.baidu.servlets.welcomeServlet;

/**
 * 内置网页服务器(Web PC套件)，共享一个目录。
 * "/"为欢迎页；"/类名"(如/download、/file/uploader)为servlets包中的servlet；
 * "/?path=相对路径"列出共享目录下的文件夹；其他路径是共享目录下的文件，文件夹则重定向到它的列表。
 */
public class FeHttpServer implements HttpRequestHandler {
	/**
	 * The request path is appended to this prefix with slashes turned into dots, so
	 * "/file/uploader" loads class file.uploader in this package.
	 */
	private static final String SERVLET_PACKAGE = "lordatix.filexpert.baidu.servlets.";

	private Context mContext;
	private String mRoot;
	private int mPort;
	/**
	 * Null until start, so stop and getPort need start to have run first.
	 */
	private HttpServer mServer;

	public FeHttpServer(Context context, String root, int port) {
		mContext = context;
		mRoot = root;
		mPort = port;
	}

	public void start() throws IOException {
		// SO_REUSEADDR lets the port be bound again soon after a stop, and the "*" pattern routes
		// every path to this handler.
		mServer = ServerBootstrap.bootstrap().setListenerPort(mPort)
				.setSocketConfig(SocketConfig.custom().setSoReuseAddress(true).build())
				.registerHandler("*", this).create();
		mServer.start();
	}

	public void stop() {
		// A zero grace period means running requests are not waited for.
		mServer.shutdown(0, TimeUnit.SECONDS);
	}

	public int getPort() {
		// Reports the port actually bound, which differs from mPort when 0 was asked for.
		return mServer.getLocalPort();
	}

	public void handle(HttpRequest request, HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		String uri = request.getRequestLine().getUri();
		int q = uri.indexOf('?');
		// Plus signs are turned into %2B first so URLDecoder keeps them literal in paths. For
		// example, "/a+b%20c" decodes to "/a+b c", while query values below still turn + into a
		// space.
		String path = URLDecoder.decode((q < 0 ? uri : uri.substring(0, q)).replace("+", "%2B"), "UTF-8");
		Map<String, String> params = new HashMap<String, String>();
		if (q >= 0) {
			// Pairs without "=" or with an empty name are dropped, and a repeated name keeps its
			// last value.
			for (String pair : uri.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		// While choosing, getServlet may also add a Location header to the response.
		FeServletBase servlet = getServlet(path, params, response);
		if (servlet == null) {
			notFound(response);
			return;
		}
		// init must come before execute, because servlets reach the root, request and parameters
		// through it.
		servlet.init(mContext, mRoot, request, response, path, params);
		try {
			servlet.execute();
		} catch (Exception e) {
			// Any exception from execute becomes a 404 page, whatever its cause.
			notFound(response);
			return;
		}
		response.setStatusCode(servlet.getHttpStatusCode());
		AbstractHttpEntity entity = servlet.getEntity();
		// EntityTemplate starts with no content type, so servlets that answer false here still get
		// getContentType applied.
		if (servlet.isContentTypeSet() || entity.getContentType() == null) {
			entity.setContentType(servlet.getContentType());
		}
		response.setEntity(entity);
	}

	private FeServletBase getServlet(String path, Map<String, String> params, HttpResponse response)
			throws IOException {
		if (path.equals("/")) {
			// The bare root is the welcome page unless a path parameter asks for a folder listing.
			return params.containsKey("path") ? new FolderServlet() : new welcomeServlet();
		}
		try {
			// Example: "/download" loads SERVLET_PACKAGE + "download". A missing class, a failed
			// instantiation, or a class that is not a servlet falls through to file handling.
			Class<?> c = Class.forName(SERVLET_PACKAGE + path.substring(1).replace('/', '.'));
			if (FeServletBase.class.isAssignableFrom(c)) {
				return (FeServletBase) c.newInstance();
			}
		} catch (Exception e) {
			// 不是servlet，按文件处理
		}
		File file = new File(mRoot, path);
		// Canonical paths catch ".." and symbolic links that lead outside the shared root; such
		// requests get a 404.
		if (!isInside(mRoot, file)) {
			return null;
		}
		if (file.isDirectory()) {
			// Folders redirect to their listing page, with the path URL-encoded into the query.
			response.addHeader("Location", "/?path=" + URLEncoder.encode(path, "UTF-8"));
			return new servletRedirection();
		}
		return new servletFileTransfer();
	}

	private static void notFound(HttpResponse response) {
		response.setStatusCode(HttpStatus.SC_NOT_FOUND);
		response.setEntity(new StringEntity("<html><body><h1>404 Not Found</h1></body></html>",
				org.apache.http.entity.ContentType.TEXT_HTML));
	}

	static boolean isInside(String root, File file) throws IOException {
		String base = new File(root).getCanonicalPath();
		String path = file.getCanonicalPath();
		// The separator is added before the prefix test so that a sibling such as /sdcard2 does
		// not count as inside /sdcard. A base that already ends with it, such as "/", is used as
		// is.
		return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/** 共享目录中一个文件夹的列表页：下载、打包下载、缩略图和上传 **/
	static class FolderServlet extends FeServletBase {
		private File mDir;
		private String mPath;

		@Override
		public void execute() throws Exception {
			// This servlet is chosen only when "path" is in the query, so mPath is non-null; an
			// empty value lists the root itself.
			mPath = getValue("path");
			mDir = new File(getRoot(), mPath);
			// A path outside the root, or one that is not a directory, is marked 404, and writeTo
			// then sends the 404 page.
			set404(!isInside(getRoot(), mDir) || !mDir.isDirectory());
		}

		@Override
		public boolean isContentTypeSet() {
			// False leaves the type to handle, which still applies getContentType because the
			// entity carries none.
			return false;
		}

		public void writeTo(OutputStream outstream) throws IOException {
			if (send404IfNeeded(outstream)) {
				return;
			}
			Context c = getService();
			// base always ends with "/" so names and ".." append cleanly. For example, mPath
			// "docs" gives links "docs/a.txt" and "docs/..".
			String base = mPath.endsWith("/") ? mPath : mPath + "/";
			StringBuilder sb = new StringBuilder("<html><head><meta charset='utf-8'><title>");
			sb.append(c.getString(R.string.app_name)).append("</title></head><body><h2>")
					.append(c.getString(R.string.web_head)).append(' ').append(html(base)).append("</h2><table>");
			sb.append("<tr><th></th><th>").append(c.getString(R.string.web_name)).append("</th><th>")
					.append(c.getString(R.string.web_size)).append("</th><th></th></tr>");
			// The parent link is hidden only at the shared root itself; the ".." it carries is
			// resolved by isInside on the next request.
			if (!new File(getRoot()).getCanonicalPath().equals(mDir.getCanonicalPath())) {
				sb.append("<tr><td></td><td><a href='/?path=").append(url(base + "..")).append("'>")
						.append(c.getString(R.string.web_prev_dir)).append("</a></td></tr>");
			}
			File[] files = mDir.listFiles();
			// File's natural order compares path strings, so entries sort by name.
			Arrays.sort(files);
			for (File f : files) {
				String rel = url(base + f.getName());
				sb.append("<tr><td>");
				// Image and APK files get a 32px thumbnail from the webthumbnail servlet, typed
				// apk or img.
				if (FileOperator.isImageFile(f.getName()) || FileOperator.isApkPackage(f.getName())) {
					sb.append("<img width='32' src='/webthumbnail?type=")
							.append(FileOperator.isApkPackage(f.getName()) ? "apk" : "img")
							.append("&path=").append(rel).append("'>");
				}
				// Folders link to their own listing and to a zip download; files link to a plain
				// download and show their size.
				if (f.isDirectory()) {
					sb.append("</td><td><a href='/?path=").append(rel).append("'>").append(html(f.getName()))
							.append("/</a></td><td></td><td><a href='/download?type=zip&path=").append(rel)
							.append("'>").append(c.getString(R.string.download_as_zip)).append("</a>");
				} else {
					sb.append("</td><td><a href='/download?type=file&path=").append(rel).append("'>")
							.append(html(f.getName())).append("</a></td><td>")
							.append(FeUtil.getFileSizeShowStr(f.length())).append("</td><td>");
				}
				sb.append("</td></tr>");
			}
			// The upload form posts multipart data to the uploader servlet, with the current
			// folder in the query.
			sb.append("</table><p>").append(c.getString(R.string.web_tail))
					.append("</p><form method='post' enctype='multipart/form-data' action='/file/uploader?path=")
					.append(url(base)).append("'><input type='file' name='file'> <input type='submit' value='")
					.append(c.getString(R.string.web_send)).append("'></form></body></html>");
			outString(outstream, sb.toString());
		}

		private static String url(String s) throws IOException {
			return URLEncoder.encode(s, "UTF-8");
		}

		private static String html(String s) {
			// Covers element text and the single-quoted attributes this markup uses.
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
		}
	}
}
