// Stand-in for the app's web service (service.example), for runs and tests on this machine; not the real server.
package net.obdefen.myojiMarriage.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS server on 127.0.0.1 answering the two GET requests the app sends:
 * /mapp/userPushRegist.htm (regId, appName) and
 * /mapp/buttonLinkAccessUpdate.htm (appName, buttonName, accessDate).
 * Each well-formed request is recorded and answered with "success".
 */
public class ServiceStandIn {

	public static final int DEFAULT_PORT = 443;
	private static final String DEFAULT_KEY_STORE = "stubs/server/service.example.p12";
	private static final char[] PASSWORD = "changeit".toCharArray();

	private static final String[] REGISTRATION_PARAMS = { "regId", "appName" };
	private static final String[] TAP_PARAMS = { "appName", "buttonName", "accessDate" };

	private final HttpsServer server;
	private final ExecutorService executor;
	private final List<Map<String, String>> registrations = new ArrayList<>();
	private final List<Map<String, String>> taps = new ArrayList<>();

	private ServiceStandIn(int port) throws Exception {
		String path = System.getProperty("javax.net.ssl.keyStore");
		if (path == null) {
			path = System.getProperty("javax.net.ssl.trustStore", DEFAULT_KEY_STORE);
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(path)) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ServiceStandIn");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
	}

	/** Starts the stand-in on 127.0.0.1 at the given port. */
	public static ServiceStandIn start(int port) throws Exception {
		ServiceStandIn standIn = new ServiceStandIn(port);
		standIn.server.start();
		return standIn;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Recorded /mapp/userPushRegist.htm requests (regId, appName), oldest first. */
	public List<Map<String, String>> registrations() {
		synchronized (registrations) {
			return List.copyOf(registrations);
		}
	}

	/** Recorded /mapp/buttonLinkAccessUpdate.htm requests (appName, buttonName, accessDate), oldest first. */
	public List<Map<String, String>> taps() {
		synchronized (taps) {
			return List.copyOf(taps);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String kind;
			String[] names;
			List<Map<String, String>> records;
			if ("/mapp/userPushRegist.htm".equals(path)) {
				kind = "registration";
				names = REGISTRATION_PARAMS;
				records = registrations;
			} else if ("/mapp/buttonLinkAccessUpdate.htm".equals(path)) {
				kind = "tap";
				names = TAP_PARAMS;
				records = taps;
			} else {
				answer(exchange, 404, "not found");
				return;
			}
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			Map<String, String> record = new LinkedHashMap<>();
			for (String name : names) {
				String value = query.get(name);
				if (value == null || value.isEmpty()) {
					answer(exchange, 200, "error: missing " + name);
					return;
				}
				record.put(name, value);
			}
			synchronized (records) {
				records.add(Collections.unmodifiableMap(record));
			}
			System.out.println("ServiceStandIn " + kind + " " + record);
			answer(exchange, 200, "success");
		} finally {
			exchange.close();
		}
	}

	/** Decodes a raw query string as UTF-8 ('+' is a space); the first value of a repeated name wins. */
	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new LinkedHashMap<>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			query.putIfAbsent(name, value);
		}
		return query;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Runs the stand-in by hand on port 443, or on args[0], until the process is ended. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		ServiceStandIn standIn = start(port);
		System.out.println("ServiceStandIn listening on https://127.0.0.1:" + port + "/");
		Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
		Thread.currentThread().join();
	}
}
