/*
 * Stand-in for the station service and the licence service that obveVia 1.58 calls (LicenseClient,
 * ObveViaService): www.stations.example, www.streamapp.example and www.licensing.example on port 80,
 * mapped to loopback by stubs/hosts. It answers from the data files in stubs/data158 (genres.txt,
 * news.txt, stations.txt with "name|url|genre|bitrate" lines, picks.txt with getPicks.php records;
 * lines starting with # are comments),
 * in the formats the code parses. RequestRegistration.php and CheckLicense.php always refuse.
 * Run: java -cp stubs.jar stubs.Api158 DATA_DIR
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class Api158 implements HttpHandler {

	public static final int PORT = 80;

	/** Stations on one page of Search.php. */
	static final int PAGE_SIZE = 3;

	/** The licence services' answer: an error code that refuses. */
	static final String REFUSAL = "-1";

	private final HttpServer server;

	private final File data;

	private int nextId = 1001;

	/** Every request's path and query, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private Api158(File data) throws IOException {
		this.data = data;
		server = Loopback.httpServer(PORT);
		server.createContext("/", this);
		server.start();
	}

	public static Api158 start(String dataDir) throws IOException {
		return new Api158(new File(dataDir));
	}

	public void close() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(path + "?" + query);
		Map<String, String> params = params(query);
		String name = path.substring(path.lastIndexOf('/') + 1);
		StringBuilder body = new StringBuilder();
		if (name.equals("getID.php")) {
			synchronized (this) {
				body.append("<id>").append(nextId++).append("</id>");
			}
		} else if (name.equals("getGenres.php")) {
			for (String genre : lines("genres.txt")) {
				body.append("<genre>").append(genre).append("</genre>");
			}
		} else if (name.equals("getNews.php")) {
			body.append("<news>").append(String.join(" ", lines("news.txt"))).append("</news>");
		} else if (name.equals("Search.php")) {
			search(params, body);
		} else if (name.equals("getPicks.php")) {
			body.append(String.join("<br>", lines("picks.txt")));
		} else if (name.equals("RequestRegistration.php") || name.equals("CheckLicense.php")) {
			body.append(REFUSAL);
		} else {
			reply(exchange, 404, "not found");
			return;
		}
		reply(exchange, 200, body.toString());
	}

	/** Stations of the genre ("" = any) whose name holds the search text, PAGE_SIZE a page from page 1. */
	private void search(Map<String, String> params, StringBuilder body) throws IOException {
		String genre = value(params, "genre").toLowerCase();
		String search = value(params, "search").toLowerCase();
		int page = Integer.parseInt(value(params, "page"));
		int found = 0;
		for (String line : lines("stations.txt")) {
			String[] f = line.split("\\|");
			if ((genre.isEmpty() || f[2].toLowerCase().equals(genre)) && f[0].toLowerCase().contains(search)
					&& found++ / PAGE_SIZE == page - 1) {
				body.append("<station><name>").append(f[0]).append("</name><url>").append(f[1]).append("</url><genre>")
						.append(f[2]).append("</genre><bitrate>").append(f[3]).append("</bitrate></station>");
			}
		}
	}

	private List<String> lines(String file) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(data, file).toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				lines.add(line.trim());
			}
		}
		return lines;
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
				}
			}
		}
		return params;
	}

	private static String value(Map<String, String> params, String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	private static void reply(HttpExchange exchange, int code, String text) throws IOException {
		byte[] body = text.getBytes("ISO-8859-1");
		exchange.getResponseHeaders().set("Content-Type", "text/html");
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("usage: Api158 DATA_DIR");
			System.exit(2);
		}
		start(args[0]);
		Loopback.exitAfterLifetime();
		StreamServer.sleepForever();
	}
}
