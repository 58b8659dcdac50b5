/*
 * Sends the API's HTTP requests and turns each response into a map with the status code as a
 * String under RESP_CODE and, for most calls, the body under RESP_RETURN. Query-string calls build
 * the URL from Utils.onServer plus formatParams, so the server override applies to all of them.
 * GET and upload go through HttpURLConnection and doWithConn, while doHttps, doHttpsPost and post
 * use the HttpClient from NetworkUtil. Every entry point calls NetworkUtil.onCreate before it
 * makes its client or connection. Upload and download copy data in 4096-byte blocks and report
 * percentages to an optional listener.
 */
package com.sybedor.openapi.util;

import android.util.Log;

import com.sybedor.openapi.ApiHandle;
import com.sybedor.openapi.hook.DownloadListener;
import com.sybedor.openapi.hook.UploadListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import lordatix.filexpert.baidu.utils.NetworkUtil;

@SuppressWarnings("deprecation")
public class HttpUtils {

	/**
	 * The maps store status codes as Strings, so a RESP_CODE entry matches RESP_OK_STR, not
	 * RESP_OK; the int forms are compared only against getResponseCode.
	 */
	public static final int RESP_OK = 200;
	public static final String RESP_OK_STR = "200";

	public static final String RESP_CODE = "code";
	public static final String RESP_RETURN = "return";
	public static final String M_SUCCESS = "success";
	/**
	 * Multipart separator used by doUpload: each part line puts two dashes before it, and the
	 * closing line adds two more after it.
	 */
	public static final String BOUNDARY = "-----------------------------231245764376972408246823093532";

	/**
	 * Runs a GET through NetworkUtil's HTTPS client with params as the query string; any exception
	 * is printed and the method then returns null instead of a map.
	 */
	public static Map<String, Object> doHttps(String baseurl, TreeMap<String, String> params) throws IOException {

		NetworkUtil.onCreate();
		Map<String, Object> map = null;

		String urlStr = Utils.onServer(baseurl) + '?' + formatParams(params);
		try {
			HttpClient mClient = NetworkUtil.getHttpsClient();
			HttpGet mGet = new HttpGet(urlStr);
			HttpResponse mResponse = mClient.execute(mGet);
			map = doWithConn(mResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Opens a GET connection for the formatted query and reads its status and body through
	 * doWithConn.
	 */
	public static Map<String, Object> doGet(String baseurl, TreeMap<String, String> params) throws IOException {

		NetworkUtil.onCreate();
		HttpURLConnection con = getHttpCon(baseurl, params);
		con.setRequestMethod(Utils.HttpMethod.GET.name());
		// Redirects are not followed automatically, so doWithConn sees the 302 itself and can
		// carry its cookie to the next request.
		con.setInstanceFollowRedirects(false);

		return doWithConn(con);
	}

	/**
	 * Reads the whole HttpClient response body as text through Utils.getContents, which drops line
	 * breaks, and records the status code as a String.
	 */
	private static Map<String, Object> doWithConn(HttpResponse mResponse) throws IOException {
		InputStream is = null;
		Map<String, Object> resultMap = new HashMap<String, Object>();

		try {
			is = mResponse.getEntity().getContent();
		} catch (IOException e) {
			is = mResponse.getEntity().getContent();
		}

		resultMap.put(RESP_CODE, String.valueOf(mResponse.getStatusLine().getStatusCode()));
		resultMap.put(RESP_RETURN, Utils.getContents(is));

		return resultMap;
	}

	private static Map<String, Object> doWithConn(HttpURLConnection con) throws IOException {

		Map<String, Object> resultMap;
		
		// A 302 is followed for one hop only. The Location header is parsed on its own, so it must
		// be an absolute URL, and the Set-Cookie value returned by getHeaderField is sent back as
		// Cookie.
		if(con.getResponseCode() == 302){
			String rloc  = con.getHeaderField("location");
			String cookies = con.getHeaderField("set-cookie");
			URL  url = new URL(rloc);
			HttpURLConnection rcon= (HttpURLConnection) url.openConnection();
			if(cookies != null){
				rcon.setRequestProperty("Cookie", cookies);
			}
			
			resultMap  = new HashMap<String, Object>();
			InputStream is = null;
			// getInputStream throws for error statuses, so the error stream is read instead and
			// the body is still captured.
			try {
				is = rcon.getInputStream();
			} catch (IOException e) {
				is = rcon.getErrorStream();
			}

			resultMap.put(RESP_CODE, String.valueOf(rcon.getResponseCode()));
			// On this path RESP_RETURN holds a byte array, while the path below stores a String,
			// so readers of the map must check its type.
			resultMap.put(RESP_RETURN, Utils.getContentBytes(is));
			
			rcon.disconnect();
		}else{
			resultMap  = new HashMap<String, Object>();
			InputStream is = null;
			try {
				is = con.getInputStream();
			} catch (IOException e) {
				is = con.getErrorStream();
			}

			resultMap.put(RESP_CODE, String.valueOf(con.getResponseCode()));
			resultMap.put(RESP_RETURN, Utils.getContents(is));

			con.disconnect();
		}
		
		return resultMap;

	}

	/**
	 * Joins the entries in the map's iteration order, which for a TreeMap is sorted by name. Names
	 * are percent-encoded through the shared cache, but values are appended as stored. For example
	 * {"b":"2","a b":"1"} in a TreeMap gives "a%20b=1&b=2", and a null map gives an empty string.
	 */
	public static String formatParams(Map<String, String> parameters) {

		StringBuffer params = new StringBuffer();
		if (parameters != null) {
			for (Iterator<String> iter = parameters.keySet().iterator(); iter.hasNext();) {
				String name = iter.next();
				String value = parameters.get(name);
				params.append(OAuthUrlEncoderUtils.encode(name, true));
				params.append('=');
				params.append(value);
				if (iter.hasNext()) {
					params.append('&');
				}
			}
		}
		return params.toString();
	}

	/**
	 * Builds the full URL with the server override and the formatted query, then opens the
	 * connection without connecting it, so callers can still set the method and headers.
	 */
	private static HttpURLConnection getHttpCon(String baseurl, TreeMap<String, String> params) throws IOException {
		HttpURLConnection con;
		String urlStr = Utils.onServer(baseurl) + '?' + formatParams(params);
		// the query carries oauth tokens and signatures, so only the base url is printed
		System.out.println(baseurl);
		NetworkUtil.onCreate();
		URL url = new URL(urlStr);
		con = (HttpURLConnection) url.openConnection();
		return con;
	}

	/**
	 * Posts inputStream as one multipart/form-data file part named Filedata, using the name
	 * parameter as its filename, followed by a fixed Upload field. The input stream is read to its
	 * end and closed here, and the request body is closed before the status is read.
	 */
	public static Map<String, Object> doUpload(String baseurl, TreeMap<String, String> params, String contentType,
			InputStream inputStream, UploadListener lr) throws IOException {

		Map<String, Object> map = null;
		NetworkUtil.onCreate();
		HttpURLConnection con = getHttpCon(baseurl, params);
		con.setRequestMethod(Utils.HttpMethod.POST.name());
		con.setDoOutput(true);
		final String boundary =BOUNDARY;
		// Both the connect and the read timeout are 60000 ms, one minute each.
		con.setConnectTimeout(60000);
		con.setReadTimeout(60000);
		con.setRequestProperty("connection", "keep-alive");
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		con.setRequestProperty("Cache-Control", "no-cache");

		String bondary = "--" + boundary;
		String LINE_END = "\r\n";
		String content_disposition =  "Content-Disposition: form-data; name=\"Filedata\"; filename=\"" + params.get(ApiHandle.Parameters.name.name())
				+ "\"" + LINE_END;
		String content_type = "Content-Type: " + contentType + LINE_END + LINE_END;
		// Closing section: a CRLF ends the file bytes, then comes an Upload form field with the
		// value Submit Query, then the final boundary with its trailing two dashes.
		String endValue = LINE_END + '-' + '-' + boundary + LINE_END + "Content-Disposition: form-data; name=\"Upload\""
				+ LINE_END + LINE_END + "Submit Query" + LINE_END + '-' + '-' + boundary + '-' + '-' + LINE_END;
		byte[] endData = endValue.getBytes();

		// All headers must be set before connect; after it, only the body can be written.
		con.connect();
		OutputStream os = con.getOutputStream();
		os.write((bondary + LINE_END + content_disposition + content_type).getBytes());

		byte[] buf = new byte[4096];
		float count = 0;
		
		// Progress divides by the size parameter; if that parameter is missing or not a number,
		// size stays 1.
		int size = 1;
		try {
			size = Integer.valueOf(params.get(ApiHandle.Parameters.size.name()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (null != lr) {
			lr.start();
		}
		
		while (true) {
			int len = inputStream.read(buf);
			if (len == -1) {
				break;
			}
			os.write(buf, 0, len);
			
			count += len;
			if(null != lr){
				// Example: with size 10000, after the first 4096-byte block count is 4096 and
				// progress is (int)(0.4096 * 100) = 40.
				lr.progress((int)(count/size * 100));
			}
		}

		os.write(endData);
		os.flush();
		os.close();

		inputStream.close();

		// On a non-200 status the map holds only RESP_CODE and the listener never gets completed;
		// on 200, completed is sent before the response body is read.
		if (con.getResponseCode() != RESP_OK) {
			map = new HashMap<String, Object>();
			map.put(RESP_CODE, String.valueOf(con.getResponseCode()));
		} else {
			if (null != lr) {
				lr.completed();
			}
			map = doWithConn(con);
		}

		return map;
	}

	/**
	 * Sends a POST with no body and, only on status 200, copies the response into os and closes
	 * both streams. The returned map holds just the status code; no body is stored.
	 */
	public static Map<String, Object> doDownload(String baseurl, TreeMap<String, String> params, OutputStream os,
			DownloadListener lr) throws IOException {

		NetworkUtil.onCreate();
		HttpURLConnection con = getHttpCon(baseurl, params);
		con.setRequestMethod(Utils.HttpMethod.POST.name());

		Map<String, Object> resultMap = new HashMap<String, Object>();

		InputStream is = null;
		try {
			is = con.getInputStream();
		} catch (IOException e) {
			is = con.getErrorStream();
		}
		
		// On any other status nothing is written, and os stays open for the caller.
		if (200 == con.getResponseCode()) {

			byte[] buf = new byte[4096];
			float count = 0;
			// Progress is reported only when the length is non-zero; for example, 8192 bytes in
			// total gives 50 after the first 4096-byte block.
			int size = con.getContentLength();
			if(null != lr) {
				lr.start();
			}
			
			for (;;) {
				int len = is.read(buf);
				if (len == -1) {
					break;
				}
				os.write(buf, 0, len);
				
				count += len;
				if(null != lr && 0 != size){
					lr.progress((int)(count/size * 100));
				}
				
			}
			
			is.close();
			os.flush();
			os.close();

			if(null != lr) {
				lr.completed();
			}
		}

		resultMap.put(RESP_CODE, String.valueOf(con.getResponseCode()));

		con.disconnect();

		return resultMap;
	}

	/**
	 * Checks certificates against the platform's default trust store.
	 */
	public static class DefaultTrustManager implements X509TrustManager {

		/**
		 * Initialising the factory with a null KeyStore loads the platform's default trust
		 * anchors. The first X509TrustManager it offers is used, and a missing manager or a setup
		 * error surfaces as a CertificateException.
		 */
		private X509TrustManager defaultTrustManager() throws CertificateException {
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						return (X509TrustManager) manager;
					}
				}
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
			throw new CertificateException("No default X509TrustManager");
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// A new default manager is built for every check; none is kept in a field.
			defaultTrustManager().checkServerTrusted(chain, authType);
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			defaultTrustManager().checkClientTrusted(chain, authType);
		}

	}

	/**
	 * Verifies host names with the platform's default verifier.
	 */
	public static class DefaultHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			// The platform default is fetched on each call rather than stored, so the current
			// default at call time decides.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}

	/**
	 * Sends the password in a UTF-8 form body while the other params go in the query string; on
	 * any exception it prints the trace and returns null.
	 */
	public static Map<String, Object> doHttpsPost(String baseurl, TreeMap<String, String> params, String passWord) throws IOException {

		// Only the text after the first '=' is kept: "password=abc" gives "abc", "a=b=c" gives
		// "b=c", and a value with no '=' is used whole because indexOf returns -1.
		String password = passWord.substring(passWord.indexOf("=") + 1, passWord.length());
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair(ApiHandle.Parameters.password.name(), password));

		NetworkUtil.onCreate();
		Map<String, Object> map = null;

		String urlStr = Utils.onServer(baseurl) + '?' + formatParams(params);
		try {
			HttpClient mClient = NetworkUtil.getHttpsClient();
			HttpPost mPost = new HttpPost(urlStr);
			mPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			mPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			HttpResponse mResponse = mClient.execute(mPost);
			map = doWithConn(mResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Posts a UTF-8 form to url exactly as given, with no server override or query string. Returns
	 * null when no client is available or when execution fails, and logs the failure under the tag
	 * FE.
	 */
	public static HttpResponse post(String url, List<NameValuePair> param , boolean needHttps){
		HttpResponse response = null;
		NetworkUtil.onCreate();
		HttpClient mClient = null;
		if(needHttps){
			mClient = NetworkUtil.getHttpsClient();	
		}else{
			mClient = NetworkUtil.getHttpClient();
		}
		if (mClient != null) {
			HttpPost mPost = new HttpPost(url);

			try {
				mPost.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
				mPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
				response = mClient.execute(mPost);
			} catch (Exception e) {
				Log.e("FE", e.toString());
			}
		}
		return response;
	}
}
