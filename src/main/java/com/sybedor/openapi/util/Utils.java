/*
 * Holds the OAuth signing helpers, the service's endpoint URLs, and stream and date utilities
 * shared by the HTTP layer. getSignature builds a base string from the method, the encoded base
 * URL and the sorted non-empty parameters, then signs it with HMAC-SHA1. It uses signKeySpec or,
 * when that is null, a key made from the static secret, so one of the two must be set first. These
 * static fields are mutable and shared by every caller, and getNonce draws from a SecureRandom.
 * The stream readers consume a stream to its end without closing it.
 */
package com.sybedor.openapi.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

	public static final char CODE_AND = '&';
	public final static int NONCE_LEN = 32;
	public static BASE64Encoder base64Encoder = new BASE64Encoder();
	public static Random random = new SecureRandom();
	public static String secret = null;
	public static String samples = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	public static SecretKeySpec signKeySpec = null;
	/**
	 * Parses local timestamps in the layout year-month-day, then hours:minutes:seconds on a
	 * 24-hour clock.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static class BaseUrl {
		public static final String SCHEMA_HTTP = "http://";
		public static final String SCHEMA_HTTPS = "https://";
		public static final String SYBEDOR_HOST = "www.sybedor.cn/open/";
		public static final String API_HOST = "openapi.sybedor.cn/open/";
		public static String CALLBACK_URL = "lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kdrive.KDriveDataProvider";
		public static final String WEBCLIENT_HOST = "ufaclient.wps.cn/o/";
		public static final String CONV_HOST = "conv.sybedor.cn/";

		//https
		public static final String request_Token_Url = SCHEMA_HTTPS + API_HOST + "requestToken";
		/**
		 * Ends with the oauth_token query key, so the request token is appended directly.
		 */
		public static final String AuthorizeUrl = SCHEMA_HTTPS
				+ "www.sybedor.cn/api.php?ac=open&op=authorise&oauth_token=";

		public static final String requestToken_baseurl = SCHEMA_HTTPS + API_HOST + "requestToken";
		public static final String x_auth_baseurl = SCHEMA_HTTPS + API_HOST + "xAccessToken";
		public static final String r_auth_baseurl = SCHEMA_HTTPS + API_HOST + "rAccessToken";

		public static final String accessToken_baseurl = SCHEMA_HTTPS + API_HOST + "accessToken";
		public static final String register_baseurl = SCHEMA_HTTPS + API_HOST + "register";
		public static final String authorize_baseurl = SCHEMA_HTTPS + SYBEDOR_HOST + "authorize";
		public static final String authorize_baseurl_test = SCHEMA_HTTP + API_HOST + "authorise";

		// https
		public static final String dir_baseurl = SCHEMA_HTTPS + API_HOST + "dir";
		public static final String get_file_baseurl = SCHEMA_HTTPS + API_HOST + "file";
		public static final String user_baseurl = SCHEMA_HTTPS + API_HOST + "user";
		public static final String space_baseurl = SCHEMA_HTTPS + API_HOST + "space";
		public static final String copy_baseurl = SCHEMA_HTTPS + API_HOST + "copy";
		public static final String move_baseurl = SCHEMA_HTTPS + API_HOST + "move";
		public static final String delete_baseurl = SCHEMA_HTTPS + API_HOST + "delete";
		public static final String recycle_baseurl = SCHEMA_HTTPS + API_HOST + "recycle";
		public static final String clean_recycle_baseurl = SCHEMA_HTTPS + API_HOST + "cleanRecycle";
		public static final String recover_baseurl = SCHEMA_HTTPS + API_HOST + "recover";
		public static final String new_folder_baseurl = SCHEMA_HTTPS + API_HOST + "newFolder";
		public static final String history_baseurl = SCHEMA_HTTPS + API_HOST + "history";
		public static final String rename_baseurl = SCHEMA_HTTPS + API_HOST + "rename";
		public static final String verificationURL_baseurl = SCHEMA_HTTPS + API_HOST + "verificationURL";
		public static final String favourite_baseurl = SCHEMA_HTTPS + API_HOST + "favourite";
		public static final String checkin_baseurl = SCHEMA_HTTPS + "point.wps.cn/kpoints/submit/sign";
		public static final String getPubliclink_baseurl = SCHEMA_HTTPS + API_HOST + "getPubliclink";
		public static final String delPubliclink_baseurl = SCHEMA_HTTPS + API_HOST + "delPubliclink";

		// UFA_WEBCLIENT
		public static final String upload_baseurl = SCHEMA_HTTPS + WEBCLIENT_HOST + "upload";
		public static final String download_baseurl = SCHEMA_HTTPS + WEBCLIENT_HOST + "download";
		// compress
		public static final String getmedia_baseurl = SCHEMA_HTTPS + CONV_HOST + "getmedia";
	
	}

	/**
	 * The server setting: when the system property sybedor.server (e.g. "http://127.0.0.1:8080") is
	 * set, it replaces the scheme and host of url.
	 */
	public static String onServer(String url) {
		String server = System.getProperty("sybedor.server");
		if (server == null) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}

	public enum HttpMethod {

		GET, POST;

		@Override
		public String toString() {
			// Returning name() makes the method appear as "GET" or "POST" when it is appended to
			// the signature base string.
			return name();
		}
	}

	/**
	 * The length is drawn from 0 to NONCE_LEN - 1 and a zero draws again, so a nonce has 1 to 31
	 * characters taken from samples.
	 */
	public static String getNonce() {
		int MAX_LEN = samples.length();
		int size = random.nextInt(NONCE_LEN);
		if (size != 0) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < size; i++) {
				buf.append(samples.charAt(random.nextInt(MAX_LEN)));
			}
			return buf.toString();
		} else {
			return getNonce();
		}
	}

	/**
	 * The base string has the form GET&<encoded url>&<encoded params>. The HMAC-SHA1 digest is
	 * Base64-encoded, and any encoding, algorithm or key failure prints its trace and returns
	 * null.
	 */
	public static String getSignature(HttpMethod method, String baseUrl, TreeMap<String, String> params) {
		StringBuffer buf = new StringBuffer();
		buf.append(method);
		buf.append(Utils.CODE_AND);
		buf.append(OAuthUrlEncoderUtils.encode(baseUrl, true));
		buf.append(Utils.CODE_AND);
		buf.append(preParamsStr(params));

		SecretKeySpec skey = signKeySpec;
		if (signKeySpec == null) {
			try {
				// Without a preset key, the static secret must be non-null because its bytes form
				// the key; a new key is built on every such call.
				skey = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(skey);
			byte[] data = mac.doFinal(buf.toString().getBytes("UTF-8"));
			return base64Encoder.encode(data);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Skips entries whose value is null or empty, encodes names through the cache, appends values
	 * as stored, then encodes the whole string once more. Example: {a=1, b=, c=x} gives "a=1&c=x",
	 * which is returned as "a%3D1%26c%3Dx".
	 */
	private static String preParamsStr(TreeMap<String, String> params) {
		StringBuffer buf = new StringBuffer();
		if (params != null) {
			for (Iterator<String> iter = params.keySet().iterator(); iter.hasNext();) {
				String name = iter.next();
				if (!TextUtils.isEmpty(params.get(name))) {
					if (buf.length() > 0) {
						buf.append('&');
					}
					buf.append(OAuthUrlEncoderUtils.encode(name, true));
					buf.append('=');
					buf.append(params.get(name));
				}
			}
		}
		return OAuthUrlEncoderUtils.encode(buf.toString(), false);
	}

	/**
	 * Prints one generated nonce to standard output.
	 */
	public static void main(String[] args) {
		System.out.println(getNonce());

	}
	
	/**
	 * Returns the same type for every path; the argument is not read.
	 */
	public static String getContentType(String filePath) {
		return "application/octet-stream";
	}

	/**
	 * Decodes all the bytes as UTF-8 and keeps line breaks, unlike getContents.
	 */
	public static String getContent(InputStream is) throws IOException {
		return new String(getContentBytes(is), "UTF-8");
	}	

	/**
	 * Decodes with the platform default charset and joins lines with their terminators removed, so
	 * "a\nb" comes back as "ab".
	 */
	public static String getContents(InputStream is) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}

	/**
	 * Reads until the end of the stream in 4096-byte blocks; the stream is not closed, so its
	 * owner must close it.
	 */
	public static byte[] getContentBytes(InputStream is) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (;;) {
			int len = is.read(buf);
			if (len == -1) {
				break;
			} else {
				os.write(buf, 0, len);
			}
		}
		return os.toByteArray();
	}

	/**
	 * Uses the shared dateFormat, so parsing follows its pattern and the default time zone.
	 */
	public static Date parseDate(String dateStr) throws ParseException {
		return dateFormat.parse(dateStr);
	}
}
