// Stand-in for the offer wall's servers (the hosts that AdOnUrlUtil and AppInfo use) and the
// update server (update.example): ad and update services, not rebuilt. One plain HTTP server on 127.0.0.1
// answers them from the data files in stubs/data; the JVM's http.proxyHost/http.proxyPort are
// pointed at it, so the URLs in the code stay as written.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {
	private static HttpServer server;
	private final File data;

	private StandInServer(File data) {
		this.data = data;
	}

	/** Starts the server once and points the JVM's HTTP proxy at it. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", new StandInServer(new File("stubs/data")));
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		try {
			if ("POST".equals(exchange.getRequestMethod())) {
				String answer = answer(path, read(exchange.getRequestBody()));
				body = answer == null ? null : answer.getBytes("UTF-8");
			} else {
				File file = new File(data, path);
				body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			}
		} catch (JSONException e) {
			body = null;
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	/** The wall's JSON calls: the offers, an offer's install or second-day count, whether the wall is open. */
	private String answer(String path, String request) throws IOException, JSONException {
		if (path.equals("/getIntegralWall")) {
			return text("offers.json");
		} else if (path.equals("/getIsCloseWall")) {
			return text("wall.json");
		}
		String field = path.equals("/integralWallDown") ? "count"
				: path.equals("/secondEnterAppentry") ? "secondentercount" : null;
		Matcher id = Pattern.compile("\"adentryid\"\\s*:\\s*(\\d+)").matcher(request);
		if (field == null || !id.find()) {
			return null;
		}
		JSONArray offers = new JSONArray(text("offers.json"));
		for (int i = 0; i < offers.length(); i++) {
			JSONObject offer = offers.getJSONObject(i);
			if (offer.getInt("adentry_id") == Integer.parseInt(id.group(1))) {
				return new JSONObject().put("count", offer.getInt(field)).toString();
			}
		}
		return null;
	}

	private String text(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), "UTF-8");
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toString("UTF-8");
	}
}
