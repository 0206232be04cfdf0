// Replacement for the group-buying backend that can't be had here: an HTTP server on port 80 of
// ${stub.address} (default 127.0.0.1) answering the host names the app calls (stubs/hosts maps them
// here): the API host, the two go.client hosts, TenPay's init call and the goods image host; the API
// host's calls only over HTTPS on port 443, with the key made at build time by keytool (see pom.xml).
// Start: java -cp <test classes> stubserver.BackendServer [data file]  (default stubs/server/data.txt,
// or -Dstub.data=…); in a test run the RunListener stubserver.ServerListener starts it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

	static final String API_HOST = "api.groupbuy.example";
	static final String GO_CLIENT_HOST = "go.client.groupbuy.example";
	static final String CITY_HOST = "go.client.welrolio.com";
	static final String TENPAY_HOST = "cl.tenpay.com";

	private static final Pattern SEVEN = Pattern.compile("/index\\.php/Seven/([^/]+)/([^/]+)(/STID/.*)?");
	private static final Map<String, String> GO_CLIENT = Map.of("/index.php/version/utfversion/", "version/utfversion",
			"/index.php/feedback/", "feedback", "/index.php/msg/", "msg");

	private static HttpServer server;
	private static Api api;
	private static byte[] image;

	private BackendServer() {
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : System.getProperty("stub.data", "stubs/server/data.txt"));
		System.out.println("[stub backend] listening on " + server.getAddress());
	}

	/** Starts the server unless it already runs in this JVM; the data file comes from -Dstub.data. */
	public static void start() throws IOException {
		start(System.getProperty("stub.data", "stubs/server/data.txt"));
	}

	static synchronized void start(String dataFile) throws IOException {
		if (server != null) {
			return;
		}
		Path data = Paths.get(dataFile);
		api = new Api(Data.load(data, System.currentTimeMillis() / 1000));
		image = Files.readAllBytes(data.resolveSibling("placeholder.png"));
		String address = System.getProperty("stub.address", "127.0.0.1");
		ExecutorService threads = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-backend");
			t.setDaemon(true);
			return t;
		});
		HttpsServer tls = HttpsServer.create(new InetSocketAddress(address, 443), 0);
		SSLContext context = sslContext();
		// sets up the JDK's TLS tables now, before Robolectric puts Conscrypt first among the providers
		context.createSSLEngine();
		tls.setHttpsConfigurator(new HttpsConfigurator(context));
		tls.createContext("/", BackendServer::handle);
		tls.setExecutor(threads);
		tls.start();
		HttpServer s = HttpServer.create(new InetSocketAddress(address, 80), 0);
		s.createContext("/", BackendServer::handle);
		s.setExecutor(threads);
		s.start();
		server = s;
	}

	/** The key and certificate for api.groupbuy.example that keytool made into -Dstub.keystore at build time. */
	public static SSLContext sslContext() throws IOException {
		char[] password = "stubpass".toCharArray();
		try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.keystore", "target/stub-server.p12")))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(managers.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			String path = ex.getRequestURI().getRawPath();
			boolean post = ex.getRequestMethod().equals("POST"), get = ex.getRequestMethod().equals("GET");
			Map<String, String> p = new HashMap<>();
			try {
				form(ex.getRequestURI().getRawQuery(), p);
				form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			} catch (IllegalArgumentException e) {
				reply(ex, 400, "text/plain; charset=utf-8", "bad form encoding".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.startsWith("/stub/")) {
				String text;
				int status = 200;
				try {
					text = api.hook(path.substring("/stub/".length()), p);
				} catch (RuntimeException e) {
					status = 400;
					text = e.getMessage();
				}
				reply(ex, status, "text/plain; charset=utf-8", String.valueOf(text).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String route = null;
			Matcher m = SEVEN.matcher(path);
			if (post && (host.equals(API_HOST) && ex instanceof HttpsExchange || host.equals(CITY_HOST)) && m.matches()) {
				route = m.group(1) + "/" + m.group(2);
				if (host.equals(CITY_HOST) && !route.equals("mylist/cities")) {
					route = null;
				}
			} else if (host.equals(GO_CLIENT_HOST) && GO_CLIENT.containsKey(path) && (post != path.equals("/index.php/msg/"))) {
				route = GO_CLIENT.get(path);
			} else if (post && host.equals(TENPAY_HOST) && path.equals("/cgi-bin/wappayv2.0/wappay_init.cgi")) {
				reply(ex, 200, "text/xml; charset=gb2312", api.tenpay(p).getBytes(Charset.forName("GB2312")));
				return;
			} else if (get && api.isImage(host, path)) {
				reply(ex, 200, "image/png", image);
				return;
			}
			String body = route == null ? null : api.call(route, p);
			if (body == null) {
				reply(ex, 404, "text/plain; charset=utf-8", ("no such endpoint: " + host + path).getBytes(StandardCharsets.UTF_8));
			} else {
				reply(ex, 200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** application/x-www-form-urlencoded, UTF-8; a bare name counts as an empty value. */
	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			p.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
