/*
 * Stand-in for the news page that mRadio 1.1m reads: GET /d/news.html on news-host.example (port 80,
 * mapped to loopback by stubs/hosts) returns the news text the server was started with.
 * Run: java -cp stubs.jar stubs.NewsServer "news text"
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class NewsServer implements HttpHandler {

	public static final int PORT = 80;

	private final HttpServer server;

	private volatile String news;

	private volatile long delayMillis;

	private NewsServer(String news) throws IOException {
		this.news = news;
		server = Loopback.httpServer(PORT);
		server.createContext("/d/news.html", this);
		server.start();
	}

	public static NewsServer start(String news) throws IOException {
		return new NewsServer(news);
	}

	/** The text the next request gets. */
	public void setNews(String news) {
		this.news = news;
	}

	/** How long the next replies take, as on a slow network. */
	public void setDelay(long millis) {
		delayMillis = millis;
	}

	public void close() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
			// reply at once
		}
		byte[] body = news.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html");
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("usage: NewsServer TEXT");
			System.exit(2);
		}
		start(args[0]);
		Loopback.exitAfterLifetime();
		StreamServer.sleepForever();
	}
}
