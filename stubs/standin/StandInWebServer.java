/*
 * A stand-in for the outside sites the app calls, NOT the real ones: the IETT timetable pages
 * (mobil.iett.gov.tr), the ferry timetables (www.sehirhatlari.com.tr), the train timetables
 * (www.tcdd.gov.tr), the bus location service (203.0.113.10:8080, reached as a proxy request) and
 * the house-ads server (ads.example). It listens on 127.0.0.1:80; the JVM maps those host names to
 * 127.0.0.1 (-Djdk.net.hosts.file=stubs/hosts) and sends java.net.URL requests through it as a
 * proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=80). Every answer is built from the request
 * and the small files in stubs/standin/data (folder: system property standin.data).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInWebServer {

	private static final Charset LATIN5 = Charset.forName("ISO-8859-9");
	private static final Pattern IETT_LINE = Pattern.compile("/tr/mobil/hatarama/hatsaatleri/([^/]+)_/?");
	private static final Pattern IETT_STOP = Pattern.compile("/tr/mobil/hatarama/hatgecissaatleri/([^/]+)_/([^/]*)/&durak=(.*)");
	private static final Pattern IETT_IMAGE = Pattern.compile("/temp/([^_/]+)(_[GD]_[^/]+)?\\.png");
	private static final Pattern FERRY = Pattern.compile("/tr/seferler/([a-z0-9-]+)-(\\d+)\\.html");
	private static final Pattern TRAIN = Pattern.compile("/upload/Files/ContentFiles/2010/([a-z-]+/[a-z]+)\\.htm");
	private static final Pattern BUSES = Pattern.compile("/MOBIETWS/rest/iettws/hatDuraklari/([^/]+)");

	private final HttpServer server;
	private final ExecutorService executor;
	private final File dataDir = new File(System.getProperty("standin.data", "stubs/standin/data"));

	private StandInWebServer(HttpServer server, ExecutorService executor) {
		this.server = server;
		this.executor = executor;
	}

	/** Binds 127.0.0.1:80 (or the port in system property standin.port) and starts serving. */
	public static StandInWebServer start() throws IOException {
		int port = Integer.getInteger("standin.port", 80);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
		ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "standin-web");
			t.setDaemon(true);
			return t;
		});
		StandInWebServer standIn = new StandInWebServer(server, executor);
		server.createContext("/", standIn::handle);
		server.setExecutor(executor);
		server.start();
		return standIn;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stand-in web server on 127.0.0.1:" + Integer.getInteger("standin.port", 80));
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try (InputStream body = ex.getRequestBody()) {
			body.readAllBytes();
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null)
			host = String.valueOf(ex.getRequestURI().getHost());
		host = host.replaceFirst(":\\d+$", "").toLowerCase();
		String path = ex.getRequestURI().getRawPath();
		String method = ex.getRequestMethod();
		int status;
		try {
			status = route(ex, host, method, path);
		} catch (IOException e) {
			status = -1; // the client went away, or the server is stopping
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = ex.getResponseCode() == -1 ? send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8)) : -1;
		} finally {
			ex.close();
		}
		System.out.println("standin: " + method + " " + host + path + " -> " + status);
	}

	private int route(HttpExchange ex, String host, String method, String path) throws IOException {
		boolean get = method.equals("GET");
		Matcher m;
		switch (host) {
		case "mobil.iett.gov.tr":
			if (get && (m = IETT_LINE.matcher(path)).matches())
				return iettPage(ex, decode(m.group(1)), null, null);
			if (get && (m = IETT_STOP.matcher(path)).matches())
				return iettPage(ex, decode(m.group(1)), m.group(2), decode(m.group(3)));
			// Any known line or stop gets the same file, timetable.png, whatever line, direction
			// or stop its name carries, so the image never shows a line's own times.
			if (get && (m = IETT_IMAGE.matcher(path)).matches() && lines().containsKey(decode(m.group(1))))
				return send(ex, 200, "image/png", read("timetable.png"));
			break;
		case "www.sehirhatlari.com.tr":
			if (get && (m = FERRY.matcher(path)).matches())
				return ferryPage(ex, m.group(1));
			break;
		case "www.tcdd.gov.tr":
			if (get && (m = TRAIN.matcher(path)).matches())
				return trainPage(ex, m.group(1));
			break;
		case "203.0.113.10":
			if (get && (m = BUSES.matcher(path)).matches())
				return buses(ex, decode(m.group(1)));
			break;
		case "ads.example":
			if (method.equals("POST") && path.equals("/"))
				return ads(ex);
			if (get && path.matches("/img/[a-z_]+\\.png") && new File(dataDir, path.substring(5)).isFile())
				return send(ex, 200, "image/png", read(path.substring(5)));
			break;
		}
		return send(ex, 404, "text/html", "<html><body>404 Not Found</body></html>".getBytes(StandardCharsets.UTF_8));
	}

	/** A line's timetable page (stop == null) or a stop's passing times; an unknown line gets no image. */
	private int iettPage(HttpExchange ex, String line, String direction, String stop) throws IOException {
		String route = lines().get(line);
		StringBuilder sb = new StringBuilder("<html><head><title>IETT Mobil</title></head><body>");
		if (route == null || (stop != null && (!direction.matches("[GD]") || stop.isEmpty()))) {
			sb.append("<p>Aradığınız hat bulunamadı.</p>");
		} else {
			String image = URLEncoder.encode(line, "UTF-8") + (stop == null ? "" : "_" + direction + "_" + URLEncoder.encode(stop, "UTF-8"));
			sb.append("<h3>").append(line).append(" ").append(route).append("</h3>");
			if (stop != null)
				sb.append("<p>Durak ").append(stop).append(direction.equals("G") ? " (gidiş)" : " (dönüş)").append("</p>");
			sb.append("<img src=\"/temp/").append(image).append(".png\" alt=\"saatler\"/>");
		}
		return html(ex, sb.append("</body></html>").toString(), LATIN5);
	}

	/** The ferry's page: site chrome plus one div.subcontentyazialanorta per day type. */
	private int ferryPage(HttpExchange ex, String slug) throws IOException {
		StringBuilder name = new StringBuilder();
		for (String word : slug.split("-"))
			name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Şehir Hatları - ")
				.append(name).append("</title></head><body><div class=\"ustmenu\">Şehir Hatları</div>");
		for (String[] row : rows("ferry_times.txt", ";")) {
			String[] going = row[1].trim().split("\\s+"), back = row[2].trim().split("\\s+");
			sb.append("<div class=\"subcontentyazialanorta\"><h3>").append(name).append(" - ").append(row[0])
					.append("</h3><table><tr><th>Gidiş</th><th>Dönüş</th></tr>");
			for (int i = 0; i < Math.max(going.length, back.length); i++)
				sb.append("<tr><td>").append(i < going.length ? going[i] : "").append("</td><td>")
						.append(i < back.length ? back[i] : "").append("</td></tr>");
			sb.append("</table></div>");
		}
		return html(ex, sb.append("<div class=\"altmenu\">İletişim</div></body></html>").toString(), StandardCharsets.UTF_8);
	}

	/** A train page from train_times.txt: one row per train, its time at each station. */
	private int trainPage(HttpExchange ex, String page) throws IOException {
		for (String[] row : rows("train_times.txt", ";")) {
			if (!row[0].equals(page))
				continue;
			StringBuilder sb = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-9\"><title>")
					.append(row[1]).append("</title></head><body><h3>").append(row[1]).append("</h3><table border=\"1\"><tr>");
			String[] stations = row[2].split(",");
			for (String station : stations)
				sb.append("<th>").append(station.substring(0, station.lastIndexOf(' '))).append("</th>");
			sb.append("</tr>");
			for (String departure : row[3].trim().split("\\s+")) {
				int start = Integer.parseInt(departure.substring(0, 2)) * 60 + Integer.parseInt(departure.substring(3));
				sb.append("<tr>");
				for (String station : stations) {
					// Times are derived, not stored: each station's minute offset is added to the
					// train's departure and wrapped at midnight, so a 23:50 departure with offset
					// 20 shows 00:10, and every train keeps the same gaps between stations.
					int t = (start + Integer.parseInt(station.substring(station.lastIndexOf(' ') + 1))) % (24 * 60);
					sb.append(String.format("<td>%02d:%02d</td>", t / 60, t % 60));
				}
				sb.append("</tr>");
			}
			return html(ex, sb.append("</table></body></html>").toString(), LATIN5);
		}
		return send(ex, 404, "text/html", "<html><body>404 Not Found</body></html>".getBytes(StandardCharsets.UTF_8));
	}

	/** The line's buses as BusLocation JSON; yon is the route for G and the reversed route for D. */
	private int buses(HttpExchange ex, String line) throws IOException {
		String route = lines().getOrDefault(line, line);
		String[] ends = route.split(" - ");
		String back = ends[ends.length - 1] + " - " + ends[0];
		StringBuilder sb = new StringBuilder("[");
		for (String[] row : rows("buses.csv", ",")) {
			if (!row[0].equals(line))
				continue;
			// Positions are fixed rows of buses.csv, so every request reports the same buses at
			// the same places and they never move.
			sb.append(sb.length() > 1 ? "," : "").append("{\"enlem\":").append(Double.parseDouble(row[1]))
					.append(",\"boylam\":").append(Double.parseDouble(row[2]))
					.append(",\"hatkodu\":").append(quote(line)).append(",\"hatad\":").append(quote(route))
					.append(",\"yon\":").append(quote(row[3].equals("G") ? route : back))
					.append(",\"kaltigidurak\":").append(quote(row[4])).append(",\"varisdurak\":").append(quote(row[5])).append("}");
		}
		return send(ex, 200, "application/json; charset=utf-8", sb.append("]").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The ad list from ads.csv; image URLs point back at this host's /img/. */
	private int ads(HttpExchange ex) throws IOException {
		StringBuilder sb = new StringBuilder("{\"advertisements\":[");
		boolean first = true;
		for (String[] r : rows("ads.csv", ",")) {
			sb.append(first ? "" : ",").append("{\"id\":").append(Integer.parseInt(r[0])).append(",\"os\":").append(quote(r[1]))
					.append(",\"order\":").append(Integer.parseInt(r[2])).append(",\"type\":").append(Integer.parseInt(r[3]))
					.append(",\"adUrl\":").append(quote(r[5])).append(",\"imageUrl\":").append(quote("http://ads.example/img/" + r[4] + ".png"))
					.append(",\"startDate\":").append(quote(r[6])).append(",\"endDate\":").append(quote(r[7])).append("}");
			first = false;
		}
		return send(ex, 200, "application/json; charset=utf-8", sb.append("]}").toString().getBytes(StandardCharsets.UTF_8));
	}

	private Map<String, String> lines() throws IOException {
		Map<String, String> lines = new LinkedHashMap<>();
		for (String[] row : rows("lines.txt", ";"))
			lines.put(row[0], row[1]);
		return lines;
	}

	/** The data file's rows, split by sep, skipping blank lines and # comments. */
	private List<String[]> rows(String name, String sep) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#"))
				rows.add(line.trim().split(sep, -1));
		return rows;
	}

	private byte[] read(String name) throws IOException {
		return Files.readAllBytes(new File(dataDir, name).toPath());
	}

	private static String decode(String s) throws IOException {
		return URLDecoder.decode(s, "UTF-8");
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static int html(HttpExchange ex, String page, Charset charset) throws IOException {
		return send(ex, 200, "text/html; charset=" + charset.name(), page.getBytes(charset));
	}

	private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
		return status;
	}
}
