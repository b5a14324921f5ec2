// A local stand-in for the One Call weather service, which cannot be reached here: it answers the same request from the station data it is started with.
package com.talvelor.weatherstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves GET /data/3.0/onecall?lat=..&lon=..&appid=.. on 127.0.0.1 with the current weather of the
 * station nearest to the asked coordinates. Point the app's WEATHER_URL setting at
 * http://127.0.0.1:PORT to use it.
 */
public class WeatherStubServer {

    /** One weather station: its place, temperature in kelvin and condition. */
    public static class Station {
        public final double lat;
        public final double lon;
        public final String timezone;
        public final float tempKelvin;
        public final int id;
        public final String main;
        public final String description;
        public final String icon;

        public Station(double lat, double lon, String timezone, float tempKelvin, int id, String main,
                       String description, String icon) {
            this.lat = lat;
            this.lon = lon;
            this.timezone = timezone;
            this.tempKelvin = tempKelvin;
            this.id = id;
            this.main = main;
            this.description = description;
            this.icon = icon;
        }
    }

    private final List<Station> stations;
    private final HttpServer server;
    private final Gson gson = new Gson();

    /** Starts serving at once; port 0 picks a free port. */
    public WeatherStubServer(List<Station> stations, int port) throws IOException {
        if (stations == null || stations.isEmpty()) {
            throw new IllegalArgumentException("no stations");
        }
        this.stations = new ArrayList<>(stations);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"/data/3.0/onecall".equals(exchange.getRequestURI().getPath())) {
                send(exchange, 404, error(404, "Not found"));
                return;
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, error(405, "Method not allowed"));
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            // Only lat and lon are read, and appid, units, lang and exclude are ignored. So any
            // key or none is accepted and temperatures stay in kelvin. The real One Call service
            // rejects a missing or invalid appid with 401 and converts temperatures for
            // units=metric or imperial.
            Double lat = parseCoordinate(query.get("lat"), 90);
            Double lon = parseCoordinate(query.get("lon"), 180);
            if (lat == null || lon == null) {
                send(exchange, 400, error(400, "wrong latitude or longitude"));
                return;
            }
            send(exchange, 200, gson.toJson(oneCall(nearest(lat, lon), lat, lon)));
        } finally {
            exchange.close();
        }
    }

    private Station nearest(double lat, double lon) {
        Station best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Station station : stations) {
            double dLat = station.lat - lat;
            double dLon = Math.abs(station.lon - lon);
            if (dLon > 180) {
                dLon = 360 - dLon;
            }
            dLon *= Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = station;
            }
        }
        return best;
    }

    private JsonObject oneCall(Station station, double lat, double lon) {
        JsonObject weather = new JsonObject();
        weather.addProperty("id", station.id);
        weather.addProperty("main", station.main);
        weather.addProperty("description", station.description);
        weather.addProperty("icon", station.icon);
        JsonArray weatherList = new JsonArray();
        weatherList.add(weather);

        JsonObject current = new JsonObject();
        current.addProperty("dt", System.currentTimeMillis() / 1000);
        current.addProperty("temp", station.tempKelvin);
        // Only the temperature is known, so it is also given as the perceived one.
        current.addProperty("feels_like", station.tempKelvin);
        current.add("weather", weatherList);

        // The body holds only lat, lon, timezone and current. The real service also sends
        // timezone_offset and, unless excluded, minutely, hourly and daily data, and its current
        // block carries more fields such as pressure and humidity.
        JsonObject root = new JsonObject();
        root.addProperty("lat", lat);
        root.addProperty("lon", lon);
        root.addProperty("timezone", station.timezone);
        root.add("current", current);
        return root;
    }

    private static Double parseCoordinate(String value, double limit) {
        if (value == null) {
            return null;
        }
        try {
            double number = Double.parseDouble(value.trim());
            return Double.isNaN(number) || Math.abs(number) > limit ? null : number;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private String error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("cod", code);
        body.addProperty("message", message);
        return gson.toJson(body);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads stations from lines "lat,lon,timezone,tempK,id,main,description,icon"; blank and # lines are skipped. */
    public static List<Station> readStations(String file) throws IOException {
        List<Station> stations = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split(",", 8);
            if (parts.length != 8) {
                throw new IOException("bad station line: " + line);
            }
            stations.add(new Station(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                    parts[2].trim(), Float.parseFloat(parts[3].trim()), Integer.parseInt(parts[4].trim()),
                    parts[5].trim(), parts[6].trim(), parts[7].trim()));
        }
        return stations;
    }

    /** Usage: WeatherStubServer STATIONS_FILE [PORT] (port 8080 when not given, 0 for a free one). */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: WeatherStubServer STATIONS_FILE [PORT]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        WeatherStubServer stub = new WeatherStubServer(readStations(args[0]), port);
        System.out.println("Weather stand-in listening on http://127.0.0.1:" + stub.getPort());
    }
}
