/*
 * Stand-in server, on this machine, for the open API (getArvlByInfo, getStatnById), the
 * timetable site, the notice server and the statistics page, which can't be reached here; all on
 * one port. Every answer is computed from the files of stubs/server (data/, notice/), the request
 * and the clock. Run it from the project's root: java stubs/server/SubwayServer.java [port]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SubwayServer {
	static final Path DIR = Path.of("stubs/server");
	static final List<String[]> visits = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		visits.addAll(rows("data/visits.tsv"));
		HttpServer server = HttpServer.create(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 8099), 0);
		server.createContext("/api/rest/subwayInfo/getArvlByInfo", e -> reply(e, "text/xml", arrivals(query(e))));
		server.createContext("/api/rest/subwayInfo/getStatnById", e -> reply(e, "text/xml", stationInfo(query(e))));
		server.createContext("/subway/subwayStation.nhn", e -> reply(e, "text/html", timetablePage(query(e).get("stationId"))));
		server.createContext("/notice/", e -> reply(e, "text/plain", notice(e.getRequestURI().getPath())));
		server.createContext("/statistics.jsp", e -> reply(e, "text/html", statistics(query(e).get("command"),
				e.getRemoteAddress().getAddress().getHostAddress())));
		server.start();
		System.out.println("stand-in server on port " + server.getAddress().getPort());
	}

	/** A null body answers 404. */
	static void reply(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	/** The tab-separated rows of a file, without comment lines. */
	static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(DIR.resolve(file), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	/** stations.tsv: statnId, subwayId, name, address, phone, gpsX, gpsY. */
	static String[] station(String statnId) throws IOException {
		for (String[] row : rows("data/stations.tsv")) {
			if (row[0].equals(statnId)) {
				return row;
			}
		}
		return null;
	}

	/** The statnIds a train passes, origin first, from the line of subway_link.txt that holds both ends. */
	static List<String> route(String origin, String destination) throws IOException {
		for (String[] line : rows("notice/subway_link.txt")) {
			List<String> ids = new ArrayList<>();
			for (String entry : line) {
				ids.add(entry.split("=")[0]);
			}
			int from = ids.indexOf(origin), to = ids.indexOf(destination);
			if (from >= 0 && to >= 0) {
				List<String> route = new ArrayList<>(ids.subList(Math.min(from, to), Math.max(from, to) + 1));
				if (from > to) {
					Collections.reverse(route);
				}
				return route;
			}
		}
		return List.of();
	}

	static int minutes(String hhmm) {
		String[] parts = hhmm.split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	/**
	 * Minutes after the service day's midnight at which a train row (trains.tsv) stops at the
	 * station that lies stopIndex stations after its origin, with the headway of a day type
	 * (column 5 weekday, 6 Saturday, 7 Sunday).
	 */
	static List<Integer> stopTimes(String[] train, int stopIndex, int headwayColumn) {
		List<Integer> times = new ArrayList<>();
		int travel = stopIndex * Integer.parseInt(train[8]);
		for (int t = minutes(train[3]); t <= minutes(train[4]); t += Integer.parseInt(train[headwayColumn])) {
			times.add(t + travel);
		}
		return times;
	}

	static int headwayColumn(LocalDate day) {
		return day.getDayOfWeek() == DayOfWeek.SATURDAY ? 6 : day.getDayOfWeek() == DayOfWeek.SUNDAY ? 7 : 5;
	}

	/** Next arrival of every train row that stops at the station; the service day turns at 01:00. */
	static String arrivals(Map<String, String> query) throws IOException {
		String[] station = station(query.get("statnId"));
		if (station == null || !station[1].equals(query.get("subwayId"))) {
			return null;
		}
		LocalDateTime now = LocalDateTime.now();
		LocalDate day = now.getHour() < 1 ? now.toLocalDate().minusDays(1) : now.toLocalDate();
		long nowMinutes = Duration.between(day.atStartOfDay(), now).toMinutes();
		StringBuilder items = new StringBuilder();
		boolean served = false;
		for (String[] train : rows("data/trains.tsv")) {
			if (!train[0].equals(station[1])) {
				continue;
			}
			served = true;
			List<String> route = route(train[1], train[2]);
			int index = route.indexOf(station[0]);
			if (index < 0 || index == route.size() - 1) {
				continue;
			}
			long arrival = 1440 + minutes(train[3]) + index * Integer.parseInt(train[8]); // next day's first
			for (int t : stopTimes(train, index, headwayColumn(day))) {
				if (t >= nowMinutes) {
					arrival = t;
					break;
				}
			}
			long wait = arrival - nowMinutes;
			items.append("<itemList><statnId>").append(station[0]).append("</statnId><statnNm>").append(station[2])
					.append("</statnNm><trainLineNm>").append(station(train[2])[2]).append("행 - ")
					.append(station(route.get(index + 1))[2]).append("방면</trainLineNm><arvlMsg2>")
					.append(wait == 0 ? "곧 도착" : wait + "분 후").append("</arvlMsg2><gpsX>").append(station[5])
					.append("</gpsX><gpsY>").append(station[6]).append("</gpsY></itemList>");
		}
		return served ? "<realtimeStationArrival>" + items + "</realtimeStationArrival>" : null;
	}

	static String stationInfo(Map<String, String> query) throws IOException {
		String[] station = station(query.get("statnId"));
		if (station == null || !station[1].equals(query.get("subwayId"))) {
			return null;
		}
		return "<stationInfo><itemList><statnId>" + station[0] + "</statnId><statnNm>" + station[2]
				+ "</statnNm><adres>" + station[3] + "</adres><telNo>" + station[4] + "</telNo></itemList></stationInfo>";
	}

	/** pages.tsv names the station and the destination of a page; one day tab per day type. */
	static String timetablePage(String pageId) throws IOException {
		for (String[] page : rows("data/pages.tsv")) {
			if (!page[0].equals(pageId)) {
				continue;
			}
			String name = station(page[1])[2], destination = station(page[2])[2];
			StringBuilder html = new StringBuilder("<html>\n<head><meta charset=\"UTF-8\"><title>" + name
					+ " 시간표</title></head>\n<body>\n<h1>" + name + " " + destination + "행</h1>\n");
			Map<String[], Integer> stops = new HashMap<>(); // train rows to the destination: stop index here
			for (String[] train : rows("data/trains.tsv")) {
				List<String> route = route(train[1], train[2]);
				int index = route.indexOf(page[1]);
				if (train[2].equals(page[2]) && index >= 0 && index < route.size() - 1) {
					stops.put(train, index);
				}
			}
			String[] tabs = { "_weekdaysTab", "_saturdaysTab", "_sundaysTab" };
			for (int column = 5; column <= 7; column++) {
				List<Integer> times = new ArrayList<>();
				for (Map.Entry<String[], Integer> stop : stops.entrySet()) {
					times.addAll(stopTimes(stop.getKey(), stop.getValue(), column));
				}
				Collections.sort(times);
				html.append("<div class=\"_timeTableDaysTab ").append(tabs[column - 5]).append("\">\n");
				for (int t : times) {
					html.append(t / 60 % 24).append(':').append(String.format("%02d", t % 60)).append("(<span>")
							.append(destination).append("</span>)\n");
				}
				html.append("</div>\n");
			}
			return html.append("</body>\n</html>\n").toString();
		}
		return null;
	}

	static String notice(String path) throws IOException {
		Path file = DIR.resolve("notice").resolve(Path.of(path).getFileName().toString());
		return Files.isRegularFile(file) ? Files.readString(file) : null;
	}

	/** command=3 records a visit and counts distinct members; command=4 counts today's visits. */
	static synchronized String statistics(String command, String member) {
		String today = LocalDate.now().toString();
		long count;
		if ("3".equals(command)) {
			visits.add(new String[] { today, member });
			HashSet<String> members = new HashSet<>();
			for (String[] visit : visits) {
				members.add(visit[1]);
			}
			count = members.size();
		} else if ("4".equals(command)) {
			count = visits.stream().filter(visit -> visit[0].equals(today)).count();
		} else {
			return null;
		}
		return "<html><body><table><tr><td>" + count + "</td></tr></table></body></html>";
	}
}
