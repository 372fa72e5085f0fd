/*
 * Stand-in for the weather provider's web API, which can't be reached from here. It answers
 * /data/2.5/find from a small city file (id,name,country,lat,lon a line, default stubs/cities.csv):
 * q= lists the cities whose name holds the query, in any case; lat=, lon= and cnt= list the cnt
 * nearest cities, nearest first. Answers are the JSON that the weather library parses.
 * Run: java stubs/WeatherServer.java PORT [CITY_FILE]; point the app at it with the proxy
 * setting (http.proxyHost=127.0.0.1, http.proxyPort=PORT).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WeatherServer {
	private final List<String[]> cities;
	private final HttpServer server;

	public WeatherServer(int port, String cityFile) throws IOException {
		cities = Files.readAllLines(Paths.get(cityFile)).stream().filter(line -> !line.isBlank())
				.map(line -> line.split(",")).collect(Collectors.toList());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/data/2.5/find", this::find);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new WeatherServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/cities.csv");
		System.out.println("weather stand-in on 127.0.0.1:" + args[0]);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void find(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		// Only q, lat, lon and cnt are read, and any API key is ignored, while the public
		// OpenWeatherMap service rejects requests without a valid key.
		for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
			String[] nameValue = pair.split("=", 2);
			params.put(nameValue[0], nameValue.length < 2 ? ""
					: URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
		}
		Stream<String[]> found = Stream.empty();
		if (params.containsKey("q")) {
			String query = params.get("q").toLowerCase(Locale.ROOT);
			found = cities.stream().filter(city -> city[1].toLowerCase(Locale.ROOT).contains(query));
		} else if (params.containsKey("lat") && params.containsKey("lon")) {
			double lat = Double.parseDouble(params.get("lat"));
			double lon = Double.parseDouble(params.get("lon"));
			found = cities.stream().sorted(Comparator.comparingDouble(city -> distance(lat, lon,
					Double.parseDouble(city[3]), Double.parseDouble(city[4]))))
					.limit(Long.parseLong(params.getOrDefault("cnt", "10")));
		}
		// Each city carries only id, name and sys.country, and the reply has no cod or count
		// fields. The public find API's cities also include coordinates and weather.
		StringJoiner list = new StringJoiner(",", "{\"list\":[", "]}");
		found.forEach(city -> list.add("{\"id\":" + city[0] + ",\"name\":\""
				+ city[1].replace("\"", "\\\"") + "\",\"sys\":{\"country\":\"" + city[2] + "\"}}"));
		byte[] body = list.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** Great-circle distance, in radians. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * Math.asin(Math.sqrt(a));
	}
}
