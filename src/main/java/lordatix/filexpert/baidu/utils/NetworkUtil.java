/*
 * Holds the app's HTTP setup and its connectivity checks. All clients share one lazily built
 * HttpParams with 30-second connect and read timeouts and UTF-8 content. getHttpsClient uses a
 * socket factory that creates the platform's default SSL sockets and checks the host name after
 * each handshake. sendJsonAndGetResultJson posts a JSON body and parses the reply. The warning
 * helpers make actions depend on network or Wi-Fi state, and getLocalIpAddress formats the Wi-Fi
 * IPv4 address.
 */
package lordatix.filexpert.baidu.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.sybedor.openapi.util.HttpUtils;

import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;

/**
 * 网络工具：http客户端、向服务器发送JSON、网络和Wi-Fi状态、本机在Wi-Fi中的地址
 */
public class NetworkUtil {
	private static final int TIMEOUT = 30 * 1000;
	private static HttpParams sParams;

	/** 准备http客户端共用的参数(超时、UTF-8) **/
	public static synchronized void onCreate() {
		// Synchronized and null-checked so the params are built only once. They are filled in
		// completely before being assigned to sParams.
		if (sParams == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			sParams = params;
		}
	}

	public static DefaultHttpClient getHttpClient() {
		onCreate();
		// Every call returns a new client; only the params object is shared.
		return new DefaultHttpClient(sParams);
	}

	/** https按系统信任的证书(javax.net.ssl.*设置)和主机名验证服务器 **/
	public static HttpClient getHttpsClient() {
		onCreate();
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		// Plain http keeps the stock factory; only https on port 443 goes through
		// SystemSslSocketFactory.
		registry.register(new Scheme("https", 443, new SystemSslSocketFactory()));
		return new DefaultHttpClient(new BasicClientConnectionManager(registry), sParams);
	}

	/** 用系统的SSL建立https连接，握手后验证主机名 **/
	private static class SystemSslSocketFactory implements SchemeLayeredSocketFactory {
		public Socket createSocket(HttpParams params) throws IOException {
			return SSLSocketFactory.getDefault().createSocket();
		}

		public Socket connectSocket(Socket sock, InetSocketAddress remote, InetSocketAddress local, HttpParams params)
				throws IOException {
			// When the connection manager passes no socket, an unconnected SSL socket from
			// createSocket is used.
			Socket s = sock != null ? sock : createSocket(params);
			if (local != null) {
				s.bind(local);
			}
			// The connect and read timeouts come from the params passed in, which for these
			// clients are the shared 30-second values.
			s.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
			s.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
			return verify((SSLSocket) s, remote.getHostName());
		}

		public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params) throws IOException {
			// Wraps an already connected socket, such as a tunnel through a proxy, in TLS for
			// target. Passing true closes the underlying socket together with the TLS one.
			return verify((SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true),
					target);
		}

		public boolean isSecure(Socket sock) {
			return true;
		}

		private static Socket verify(SSLSocket s, String host) throws IOException {
			// The handshake is forced here so the session, with the server's certificates, exists
			// before the host-name check. On a mismatch the socket is closed and the connection
			// fails with SSLPeerUnverifiedException.
			s.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, s.getSession())) {
				s.close();
				throw new SSLPeerUnverifiedException(host);
			}
			return s;
		}
	}

	/** 把json作为请求体POST到url，返回服务器回答的JSON **/
	public static JSONObject sendJsonAndGetResultJson(JSONObject json, String url)
			throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(url);
		StringEntity entity = new StringEntity(json.toString(), "UTF-8");
		entity.setContentType("application/json");
		post.setEntity(entity);
		HttpResponse response = getHttpClient().execute(post);
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		// Any reply body that parses as JSON is returned, whatever the status code. Any other body
		// becomes a ClientProtocolException that carries the status line.
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			throw new ClientProtocolException("not a JSON reply: " + response.getStatusLine());
		}
	}

	/** 以表单POST参数，失败时返回null **/
	public static HttpResponse post(String url, List<NameValuePair> params, boolean needHttps) {
		return HttpUtils.post(url, params, needHttps);
	}

	public static boolean isConnectedToNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing connectivity service and the absence of an active network both count as
		// disconnected.
		return info != null && info.isConnected();
	}

	/**
	 * 没有网络时提示msg，连上网络后执行method，返回false；有网络时返回true
	 */
	public static boolean showNetworkWarningIfPossibile(Activity activity, String msg, Runnable method, Object obj) {
		if (isConnectedToNetwork(activity)) {
			return true;
		}
		// When disconnected, msg and method are handed to FeUtil.executeMethodIfConnectionOK. A
		// caller that gets false should therefore not run its action itself.
		FeUtil.executeMethodIfConnectionOK(activity, msg, method);
		return false;
	}

	/** 没有连接Wi-Fi时提示msg并返回false **/
	public static boolean showWifiWarningIfPossibile(FileLister lister, String msg) {
		if (FeUtil.isWifiConnected(lister)) {
			return true;
		}
		FeUtil.showToast(lister, msg);
		return false;
	}

	/** 本机在Wi-Fi网络中的IPv4地址，没有时为"localhost" **/
	public static String getLocalIpAddress() {
		FileLister lister = FileLister.getInstance();
		if (lister == null) {
			return "localhost";
		}
		WifiManager wm = (WifiManager) lister.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// A missing WifiManager or missing connection info is treated as address 0, which gives
		// the same localhost result.
		int ip = wm == null || wm.getConnectionInfo() == null ? 0 : wm.getConnectionInfo().getIpAddress();
		if (ip == 0) {
			return "localhost";
		}
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}
}
