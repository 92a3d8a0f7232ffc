// Stand-in for the caller-ID service that com.evberia.whoscallsdk talks to, used only by StartApp and the tests: a
// loopback HTTP server (JDK HttpServer on 127.0.0.1, a free port). POST /external/exchange_token checks the signed
// request (appId, package_name, key_hash, timestamp and their SHA-1 "sign") and issues a token that expires after
// tokenSeconds; GET /external/search needs a live token in the Authorization header (else 401) and answers the name of
// the number from the table that put() fills, an empty name for numbers it does not know. failStatus, when set, is the
// status of every answer (a server error).
package the.nuntius.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class CallerIdServer implements HttpHandler {

	public volatile long tokenSeconds = 3600;
	public volatile int failStatus = 0;
	public volatile int exchanges = 0;
	public volatile int searches = 0;

	private final Map<String, String> names = new ConcurrentHashMap<String, String>();
	private final Map<String, Long> tokens = new ConcurrentHashMap<String, Long>();
	private final HttpServer server;

	public CallerIdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/external/", this);
		server.start();
	}

	/** The base URL the SDK's setting points at. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void put(String number, String name) {
		names.put(number, name);
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status;
		JSONObject answer = new JSONObject();
		try {
			if (failStatus != 0) {
				status = failStatus;
			} else if (path.equals("/external/exchange_token") && exchange.getRequestMethod().equals("POST")) {
				exchanges++;
				status = exchangeToken(new JSONObject(read(exchange.getRequestBody())), answer);
			} else if (path.equals("/external/search") && exchange.getRequestMethod().equals("GET")) {
				searches++;
				status = search(exchange, answer);
			} else {
				status = 404;
			}
		} catch (JSONException e) {
			status = 400;
		}
		byte[] body = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private int exchangeToken(JSONObject request, JSONObject answer) throws JSONException {
		String signed = request.getString("appId") + request.getString("package_name") + request.getString("key_hash")
				+ request.getLong("timestamp");
		if (request.getString("appId").isEmpty() || !sha1Hex(signed).equals(request.getString("sign"))) {
			return 403;
		}
		String token = UUID.randomUUID().toString();
		long expire = System.currentTimeMillis() / 1000L + tokenSeconds;
		tokens.put(token, expire);
		answer.put("token", token);
		answer.put("expire", expire);
		return 200;
	}

	private int search(HttpExchange exchange, JSONObject answer) throws IOException, JSONException {
		Long expire = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
		if (expire == null || expire <= System.currentTimeMillis() / 1000L) {
			return 401;
		}
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
			String[] parts = pair.split("=", 2);
			query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
		}
		String number = query.get("number");
		if (number == null || number.isEmpty()) {
			return 400;
		}
		String name = names.get(number);
		answer.put("name", name == null ? "" : name);
		answer.put("category", 0);
		return 200;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	private static String sha1Hex(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
