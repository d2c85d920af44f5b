/*
 * Stand-in for obveVia 1.41's service at stats-server.example:8080: POST /WebApplication2/MobileClient
 * in RBServerClient2's binary protocol (requests 1-11), and GET /ads/FILE for the ad files it lists.
 * Answers come from the files in stubs/data141 (genres, stations, picks, news, ads). Registration
 * (requests 1, 2) and the ID check (request 3) always refuse; feedback is kept in memory and answered.
 * Run: java -cp stubs.jar stubs.Service141 stubs/data141
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class Service141 implements HttpHandler {

	public static final int PORT = 8080;

	/** ID check replies of request 3: 105 valid, 106 invalid, 107 expired. This one only refuses. */
	static final int INVALID_ID = 106;

	private final HttpServer server;

	private final File data;

	private final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());

	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private Service141(File data) throws IOException {
		this.data = data;
		server = Loopback.httpServer(PORT);
		server.createContext("/WebApplication2/MobileClient", this);
		server.createContext("/ads/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String name = new File(exchange.getRequestURI().getPath()).getName();
				File file = new File(Service141.this.data, name);
				if (!file.isFile() || !(name.endsWith(".gif") || name.endsWith(".mp3"))) {
					reply(exchange, 404, "text/plain", new byte[0]);
				} else {
					reply(exchange, 200, name.endsWith(".gif") ? "image/gif" : "audio/mpeg", Files.readAllBytes(file.toPath()));
				}
			}
		});
		server.start();
	}

	/** Starts the service on 127.0.0.1:8080 with the data files of the folder (stubs/data141). */
	public static Service141 start(File data) throws IOException {
		return new Service141(data);
	}

	public void close() {
		server.stop(0);
	}

	/** The feedback received so far, one "UID|station|rating|message" line each. */
	public List<String> feedback() {
		return new ArrayList<String>(feedback);
	}

	/** The requests received so far, one "ID:arg|arg|..." line each. */
	public List<String> calls() {
		return new ArrayList<String>(calls);
	}

	public void handle(HttpExchange exchange) throws IOException {
		DataInputStream in = new DataInputStream(exchange.getRequestBody());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		try {
			in.readShort(); // the client marker
			in.readShort(); // the protocol
			int request = in.readInt();
			List<Object> args = new ArrayList<Object>();
			while (true) {
				int type;
				try {
					type = in.readShort();
				} catch (EOFException end) {
					break;
				}
				args.add(type == 7 ? in.readUTF() : type == 5 ? Integer.valueOf(in.readInt()) : null);
			}
			StringBuilder call = new StringBuilder(request + ":");
			for (int i = 0; i < args.size(); i++) {
				call.append(i == 0 ? "" : "|").append(args.get(i));
			}
			calls.add(call.toString());
			Object answer = answer(request, args);
			out.writeShort(1);
			write(out, answer);
		} catch (Exception e) {
			body.reset();
			out.writeShort(0);
			write(out, "service error: " + e);
		}
		// Every reply sets the same fixed session cookie, unlike a servlet container, which gives
		// each new session its own JSESSIONID.
		exchange.getResponseHeaders().set("Set-Cookie", "JSESSIONID=stand-in");
		reply(exchange, 200, "application/octet-stream", body.toByteArray());
	}

	private Object answer(int request, List<Object> args) throws IOException {
		switch (request) {
		case 1: // RequestCode(mail, country)
			return "refused: no ID can be requested from this service";
		case 2: // RegisterClient(UID, date, platform, configuration, profiles, version)
			return "refused: the ID is not known";
		case 3: // checkStatus(UID, timestamp)
			return Integer.valueOf(INVALID_ID);
		case 4: // sendError
			return null;
		case 5: // getAds
			return lines("ads.txt").toArray(new String[0]);
		case 6: { // getNews: the client joins the lines
			List<String> news = new ArrayList<String>();
			for (String line : lines("news.txt")) {
				news.add(line + "\n");
			}
			return news.toArray(new String[0]);
		}
		case 7: // sendFeedback(UID, date, station, rating, message)
			feedback.add(args.get(0) + "|" + args.get(2) + "|" + args.get(3) + "|" + args.get(4));
			return "Thank you! Your rating " + args.get(3) + " for " + args.get(2) + " was received.";
		case 8: // getPicks
			return records(lines("picks.txt"));
		case 9: // getGenres
			return lines("genres.txt").toArray(new String[0]);
		case 10: { // getStationsByLimitation(genre, name, filter, from, count)
			String[] all = stations((String) args.get(0), (String) args.get(1), (Integer) args.get(2));
			int from = Math.max(0, Math.min(all.length, (Integer) args.get(3)));
			int to = Math.min(all.length, from + (Integer) args.get(4));
			List<String> page = new ArrayList<String>();
			for (int i = from; i < to; i++) {
				page.add(all[i]);
			}
			return page.toArray(new String[0]);
		}
		case 11: // getStations(genre, name, filter)
			return stations((String) args.get(0), (String) args.get(1), (Integer) args.get(2));
		default:
			throw new IOException("unknown request " + request);
		}
	}

	/** Stations of the genre ("" any) whose name holds the text ("" any); filter 0 best first, 1 worst first, 2 as listed. */
	private String[] stations(String genre, String name, Integer filter) throws IOException {
		List<String[]> found = new ArrayList<String[]>();
		for (String line : lines("stations.txt")) {
			String[] f = line.split("\t");
			if ((genre == null || genre.length() == 0 || f[2].equalsIgnoreCase(genre))
					&& (name == null || f[0].toLowerCase().contains(name.trim().toLowerCase()))) {
				found.add(f);
			}
		}
		final int order = filter == null ? 2 : filter.intValue();
		if (order != 2) {
			Collections.sort(found, new Comparator<String[]>() {
				public int compare(String[] a, String[] b) {
					int diff = Integer.parseInt(a[3]) - Integer.parseInt(b[3]);
					return order == 0 ? -diff : diff;
				}
			});
		}
		List<String> rows = new ArrayList<String>();
		for (String[] f : found) {
			rows.add(String.join("\t", f));
		}
		return records(rows);
	}

	/** Tab-separated rows to station records "name\nurl\ngenre\nquality". */
	private static String[] records(List<String> rows) {
		String[] records = new String[rows.size()];
		for (int i = 0; i < records.length; i++) {
			records[i] = rows.get(i).replace('\t', '\n');
		}
		return records;
	}

	private List<String> lines(String file) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(data, file).toPath(), StandardCharsets.UTF_8)) {
			if (line.length() > 0 && !line.startsWith("#")) {
				lines.add(line);
			}
		}
		return lines;
	}

	private static void write(DataOutputStream out, Object o) throws IOException {
		if (o == null) {
			out.writeShort(-1);
		} else if (o instanceof Integer) {
			out.writeShort(5);
			out.writeInt((Integer) o);
		} else if (o instanceof String) {
			out.writeShort(7);
			out.writeUTF((String) o);
		} else {
			String[] array = (String[]) o;
			out.writeShort(-2);
			out.writeShort(7);
			out.writeInt(array.length);
			for (String s : array) {
				write(out, s);
			}
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("usage: Service141 DATA_FOLDER");
			System.exit(2);
		}
		start(new File(args[0]));
		System.out.println("obveVia 1.41 service on 127.0.0.1:" + PORT);
		Loopback.exitAfterLifetime();
		StreamServer.sleepForever();
	}
}
