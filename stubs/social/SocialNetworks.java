/*
 * Stand-in for the social networks' servers (Facebook's Graph API, Sina Weibo, Tencent Weibo, Renren,
 * Twitter), which cannot be reached from here. One HTTPS server on 127.0.0.1:443 answers for every
 * host that the JVM's hosts file (-Djdk.net.hosts.file=stubs/hosts) sends to this machine. Its key and
 * certificate (for those host names) are those of the trust store that runs and tests set
 * (-Djavax.net.ssl.trustStore=stubs/social/standin.p12), so the app's https connections accept it.
 *
 * Every request is a form POST. A sign-in (grant_type=password) gives any account with a password a
 * token: {"access_token":"..."}. Any other request must carry a token given before (access_token),
 * else it gets 401 (from graph.facebook.com, 400 with an OAuthException of code 190, as Facebook answers
 * an expired or revoked token); its other fields are kept as one line "account<TAB>path<TAB>name=value&..."
 * appended to DIR/HOST.txt, DIR being the system property social.posts (default
 * target/social-posts), and it is answered {"id":n}.
 */
package social;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SocialNetworks {
	private static boolean sStarted;
	private static final Map<String, String> sAccounts = new HashMap<String, String>();
	private static int sLastId;

	/** Starts the server once in this JVM (a server already on the port is taken to be it). */
	public static synchronized void start() throws Exception {
		if (sStarted) {
			return;
		}
		String store = System.getProperty("javax.net.ssl.trustStore");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(store);
		ks.load(in, password);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		try {
			HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					answer(exchange);
				}
			});
			server.start();
		} catch (BindException e) {
			// started by another class loader of this JVM (Robolectric makes one per sandbox)
		}
		sStarted = true;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Only the body is parsed, whatever the method, so a token in the query string (which the
		// Graph API accepts) is not seen and the request is refused.
		InputStream in = exchange.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
		int code = 200;
		String reply;
		synchronized (SocialNetworks.class) {
			if ("password".equals(form.get("grant_type"))) {
				// Any non-empty user name and password sign in without an account check, while a
				// real service refuses unknown credentials.
				String account = form.get("username");
				if (account == null || account.length() == 0 || form.get("password") == null
						|| form.get("password").length() == 0) {
					code = 400;
					reply = "{\"error\":\"invalid_grant\"}";
				} else {
					String token = UUID.randomUUID().toString();
					// Tokens are kept in memory for the JVM's life and never expire, so 190 or 401
					// comes only for a token this server never issued.
					sAccounts.put(token, account);
					reply = "{\"access_token\":\"" + token + "\"}";
				}
			} else if (!sAccounts.containsKey(form.get("access_token")) && host.equals("graph.facebook.com")) {
				code = 400;
				reply = "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}";
			} else if (!sAccounts.containsKey(form.get("access_token"))) {
				code = 401;
				reply = "{\"error\":\"invalid_token\"}";
			} else {
				StringBuilder line = new StringBuilder(sAccounts.get(form.remove("access_token")));
				line.append('\t').append(exchange.getRequestURI().getPath()).append('\t');
				String sep = "";
				for (Map.Entry<String, String> e : form.entrySet()) {
					line.append(sep).append(e.getKey()).append('=').append(e.getValue().replace("\n", "\\n"));
					sep = "&";
				}
				File dir = new File(System.getProperty("social.posts", "target/social-posts"));
				dir.mkdirs();
				Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, host + ".txt"), true), "UTF-8");
				w.write(line + "\n");
				w.close();
				// One counter numbers posts on every host, starting at 1, while the Graph API
				// gives post ids as strings.
				reply = "{\"id\":" + (++sLastId) + "}";
			}
		}
		byte[] b = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, b.length);
		exchange.getResponseBody().write(b);
		exchange.close();
	}
}
