/*
 * Replacement for the app's backend (every *.example host in the code), which can't be had here.
 * It listens on port 80 of 127.0.0.2, and with TLS on port 443 with the certificate of
 * stubs/server.jks (stubs/trust.jks, the JVM's trust store in the tests and the start, trusts
 * it); stubs/hosts, given to the JVM as -Djdk.net.hosts.file,
 * points every host the code names at it. It answers the app's form posts as their readers
 * expect (status 1 with the fields they read, 2 for an unknown token, anything else with the
 * error text in both messinfo and errorTopic), checks signature as Util.getSign makes it (MD5 of
 * name=value pairs joined by '&', in the order sent), keeps its state in memory seeded from
 * stubs/data.json, and serves the files in stubs/files and those it was sent.
 */
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StubServer {

	public static final String ADDRESS = "127.0.0.2";
	static final File STUBS = new File(System.getProperty("stubs.dir", "stubs"));

	/** One call: the form fields in the order sent, the files sent with it. */
	public interface Api {
		JSONObject answer(Call call) throws Exception;
	}

	public static class Call {
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	private static StubServer running;

	private final HttpServer server;
	private final HttpsServer secureServer;
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	public final Backend backend;

	/** Starts the server once and reseeds its state from the data file. */
	public static synchronized StubServer start() throws Exception {
		if (running == null) {
			running = new StubServer();
		}
		running.backend.reset();
		running.uploads.clear();
		return running;
	}

	private StubServer() throws Exception {
		backend = new Backend(this);
		server = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 50);
		server.createContext("/", this::handle);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		secureServer = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 50);
		secureServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
		secureServer.createContext("/", this::handle);
		secureServer.setExecutor(server.getExecutor());
		secureServer.start();
	}

	private static SSLContext tls() throws Exception {
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(new File(STUBS, "server.jks"))) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(
				KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	void register(String path, Api api) {
		apis.put(path, api);
	}

	/** Keeps a sent file and gives the path it is served under. */
	String keep(String name, byte[] data) {
		String path = "uploads/" + System.nanoTime() + "_" + name;
		uploads.put(path, data);
		return path;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			// a path such as //api/ad/index would parse as a host name: keep it as sent
			String path = exchange.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/")
					.substring(1);
			if ("GET".equals(exchange.getRequestMethod())) {
				byte[] file = uploads.get(path);
				File onDisk = new File(STUBS, path);
				if (file == null && path.startsWith("files/") && onDisk.isFile()) {
					file = Files.readAllBytes(onDisk.toPath());
				}
				String page = file == null ? backend.page(path, exchange.getRequestURI().getQuery())
						: null;
				if (page != null) {
					file = page.getBytes(StandardCharsets.UTF_8);
					exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
				}
				send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
				return;
			}
			Api api = apis.get(path);
			if (api == null) {
				send(exchange, 404, new byte[0]);
				return;
			}
			Call call = read(exchange);
			JSONObject reply;
			String signature = call.params.remove("signature");
			if (!sign(call.params).equals(signature)) {
				reply = error("签名错误");
			} else {
				reply = api.answer(call);
			}
			send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, new byte[0]);
		}
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Call read(HttpExchange exchange) throws IOException {
		Call call = new Call();
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			readMultipart(call, body, type.substring(type.indexOf("boundary=") + 9));
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				call.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return call;
	}

	private static void readMultipart(Call call, byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String value = part.substring(headerEnd + 4, part.length() - 2);
			int nameStart = headers.indexOf("name=\"") + 6;
			String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
			if (headers.contains("filename=\"")) {
				call.files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				call.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1),
						StandardCharsets.UTF_8));
			}
		}
	}

	/** The signature the app sends: MD5 over name=value pairs joined by '&', in order. */
	static String sign(Map<String, String> params) throws Exception {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(entry.getKey()).append('=').append(entry.getValue());
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(
				text.toString().getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	static JSONObject ok(Object content) throws Exception {
		JSONObject reply = new JSONObject().put("status", 1).put("errorTopic", "").put("messinfo", "");
		return content == null ? reply : reply.put("content", content);
	}

	static JSONObject error(String text) throws Exception {
		return new JSONObject().put("status", 0).put("errorTopic", text).put("messinfo", text);
	}

	static JSONObject expired() throws Exception {
		return new JSONObject().put("status", 2).put("errorTopic", "登录已失效").put("messinfo",
				"登录已失效");
	}
}
