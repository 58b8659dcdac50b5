/*
 * Base class for the web server's per-request handlers. handle calls init, then execute, then
 * reads the status, entity and type, and the entity later pulls the body through writeTo. Handlers
 * signal "not found" with set404 in execute and send404IfNeeded in writeTo. They read the decoded
 * path, query values, request and headers through the accessors.
 */
package lordatix.filexpert.baidu.WebServer;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页服务器的servlet基类。服务器为每个请求新建一个servlet，先execute()，
 * 再用getHttpStatusCode()、getEntity()和getContentType()回应；回应的内容由writeTo()写出。
 */
public abstract class FeServletBase implements ContentProducer {
	private Context mService;
	private String mRoot;
	private HttpRequest mRequest;
	private HttpResponse mResponse;
	private String mTarget;
	private Map<String, String> mParams;
	/**
	 * Read twice: once for the status code and again when the body is written.
	 */
	private boolean mIs404 = false;

	/**
	 * Package-private, so only the server in this package fills these, always before execute.
	 */
	void init(Context service, String root, HttpRequest request, HttpResponse response, String target,
			Map<String, String> params) {
		mService = service;
		mRoot = root;
		mRequest = request;
		mResponse = response;
		mTarget = target;
		mParams = params;
	}

	/** true时服务器用getContentType()作为回应的类型 **/
	public abstract boolean isContentTypeSet();

	public void execute() throws Exception {
	}

	public int getHttpStatusCode() {
		// Every response is 200 unless marked 404; other codes need an override.
		return mIs404 ? HttpStatus.SC_NOT_FOUND : HttpStatus.SC_OK;
	}

	public AbstractHttpEntity getEntity() {
		// Each call wraps this servlet anew, and the body is produced only when the server writes
		// the entity, after execute.
		return new EntityTemplate(this);
	}

	public String getContentType() {
		return "text/html; charset=utf-8";
	}

	public Context getService() {
		return mService;
	}

	/** 共享目录 **/
	public String getRoot() {
		return mRoot;
	}

	public HttpRequest getHttpRequest() {
		return mRequest;
	}

	public HttpResponse getHttpResponse() {
		return mResponse;
	}

	public String getHttpMethod() {
		return mRequest.getRequestLine().getMethod();
	}

	/** 请求的路径(已解码，不含参数) **/
	public String getTargetUrl() {
		return mTarget;
	}

	/** 请求参数，没有时为null **/
	public String getValue(String name) {
		// Keys and values were already URL-decoded by handle, and a repeated name holds its last
		// value.
		return mParams.get(name);
	}

	/** 请求路径在共享目录下对应的文件 **/
	public File getFile() {
		// Joins the decoded path onto the root; for example, root /sdcard and path /a/b.txt give
		// /sdcard/a/b.txt.
		return new File(mRoot, mTarget);
	}

	/** 由User-Agent判断浏览器："MSIE"、"Opera"、"Firefox"、"Chrome"、"Safari"，其他为"" **/
	public String getBrowerType() {
		Header h = mRequest.getFirstHeader("User-Agent");
		String agent = h == null ? "" : h.getValue();
		// Order matters: Chrome's agent also names Safari and newer Opera's names Chrome, so the
		// more specific checks run first. Trident covers IE 11, which no longer sends MSIE.
		if (agent.contains("MSIE") || agent.contains("Trident")) {
			return "MSIE";
		} else if (agent.contains("Opera") || agent.contains("OPR/")) {
			return "Opera";
		} else if (agent.contains("Firefox")) {
			return "Firefox";
		} else if (agent.contains("Chrome")) {
			return "Chrome";
		} else if (agent.contains("Safari")) {
			return "Safari";
		}
		return "";
	}

	public void set404(boolean is404) {
		mIs404 = is404;
	}

	/** 标记为404时写出404页面并返回true **/
	public boolean send404IfNeeded(OutputStream outstream) throws IOException {
		if (mIs404) {
			forceSend404(outstream);
		}
		return mIs404;
	}

	public void forceSend404(OutputStream outstream) throws IOException {
		outString(outstream, "<html><body><h1>404 Not Found</h1></body></html>");
	}

	public void outString(OutputStream outstream, String s) throws IOException {
		// Flushed after every write so each piece reaches the client at once.
		outstream.write(s.getBytes("UTF-8"));
		outstream.flush();
	}

	/** POST的内容按JSON读出 **/
	public JSONObject getJsonFromPostData() throws IOException, JSONException {
		// Valid only for requests with a body; a plain GET is not an HttpEntityEnclosingRequest,
		// so the cast throws.
		return new JSONObject(EntityUtils.toString(((HttpEntityEnclosingRequest) mRequest).getEntity(), "UTF-8"));
	}
}
