/*
 * Reads the from/to coordinates and travelDate from the query and the posted form, with form
 * values replacing query values of the same name. plan then takes the data file's stops nearest
 * each end and looks for a line that serves both, and trip turns each of up to TRIPS departures
 * into walk, ride and walk legs with times, distances and fares. Unreadable input gets error code
 * 1003, and no trip gets code 2002.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the travel feed's trip planner (the planner request on http://api.example/): from
 * the request's from/to coordinates, travel date, time type (departure or arrival) and modes, it
 * plans a walk to the stop of the data file nearest the start, a ride on a line of a requested
 * mode to the stop nearest the destination, and a walk on, for a few consecutive departures of
 * the line's timetable. No such trip: the feed's error that the app reads as "no route for these
 * places"; a request it cannot read: the feed's error. Both come with status 404, which the app
 * takes as the feed's answer that no plan can be made.
 */
public class PlannerEndpoints implements HttpHandler {

    static final ZoneId ZONE = ZoneId.of("Europe/Amsterdam");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    static final double WALK_KMH = 5;
    static final int TRIPS = 3;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // the request's values: the query and the form that the app posts
        Map<String, String> query = LocalServer.decodeForm(exchange.getRequestURI().getRawQuery());
        query.putAll(LocalServer.decodeForm(LocalServer.readBody(exchange)));
        double fromLat, fromLon, toLat, toLon;
        ZonedDateTime date;
        try {
            fromLat = Double.parseDouble(query.get("fromLat"));
            fromLon = Double.parseDouble(query.get("fromLon"));
            toLat = Double.parseDouble(query.get("toLat"));
            toLon = Double.parseDouble(query.get("toLon"));
            date = ZonedDateTime.parse(query.get("travelDate"), DATE).withZoneSameInstant(ZONE);
        } catch (NullPointerException | NumberFormatException | DateTimeParseException e) {
            error(exchange, "1003", "fromLat, fromLon, toLat, toLon and travelDate are required: " + e.getMessage());
            return;
        }
        boolean arrival = "arrival".equals(query.get("timeType"));
        List<String> modes = Arrays.asList(String.valueOf(query.get("modes")).split(","));
        try {
            JSONArray trips = plan(fromLat, fromLon, toLat, toLon, date, arrival, modes);
            if (trips.length() == 0) {
                error(exchange, "2002", "It is impossible to plan a route for these 'from' and 'to' locations");
            } else {
                LocalServer.reply(exchange, 200, new JSONObject().put("ov", trips).toString());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The feed's error object, with 404 as the feed answers a plan that it cannot make. */
    static void error(HttpExchange exchange, String code, String message) throws IOException {
        TravelFeedEndpoints.error(exchange, 404, code, message);
    }

    static JSONArray plan(double fromLat, double fromLon, double toLat, double toLon, ZonedDateTime date, boolean arrival,
            List<String> modes) throws JSONException {
        JSONArray trips = new JSONArray();
        JSONObject start = nearestStop(fromLat, fromLon);
        JSONObject end = nearestStop(toLat, toLon);
        // When both ends are nearest the same stop, or the data file has no stops, the result is
        // no trips, which handle answers with 2002.
        if (start == end) {
            return trips;
        }
        JSONArray lines = LocalData.get().getJSONArray("lines");
        // The loop ends once a line has given trips. So all trips come from one line: the first in
        // data order that holds both stops in a requested mode and has departures found. None of
        // them involves a change.
        for (int l = 0; l < lines.length() && trips.length() == 0; l++) {
            JSONObject line = lines.getJSONObject(l);
            List<String> codes = new ArrayList<>();
            for (int i = 0; i < line.getJSONArray("stops").length(); i++) {
                codes.add(line.getJSONArray("stops").getString(i));
            }
            int from = codes.indexOf(start.getString("code"));
            int to = codes.indexOf(end.getString("code"));
            if (from < 0 || to < 0 || !modes.contains(line.getString("mode"))) {
                continue;
            }
            // the line runs both ways; the stops in the direction of this ride
            if (from > to) {
                java.util.Collections.reverse(codes);
                from = codes.size() - 1 - from;
                to = codes.size() - 1 - to;
            }
            List<JSONObject> stops = new ArrayList<>();
            for (String code : codes) {
                stops.add(stop(code));
            }
            double kmh = line.getDouble("speedKmh");
            long walkBefore = seconds(distance(fromLat, fromLon, start), WALK_KMH);
            long walkAfter = seconds(distance(toLat, toLon, end), WALK_KMH);
            long offset = seconds(along(stops, 0, from), kmh);
            long ride = seconds(along(stops, from, to), kmh);
            // the departures from the line's first stop that make the ride at the time asked for
            ZonedDateTime first = arrival
                    ? date.minusSeconds(walkAfter + ride + offset)
                    : date.plusSeconds(walkBefore - offset);
            List<ZonedDateTime> departures = departures(line.getJSONObject("timetable"), first, arrival);
            for (ZonedDateTime departure : departures) {
                ZonedDateTime board = departure.plusSeconds(offset);
                trips.put(trip(line, stops, from, to, fromLat, fromLon, toLat, toLon, board.minusSeconds(walkBefore), board,
                        board.plusSeconds(ride), walkAfter));
            }
        }
        return trips;
    }

    /** TRIPS departures from the line's first stop at or after (or, arriving, at or before) the time. */
    static List<ZonedDateTime> departures(JSONObject timetable, ZonedDateTime time, boolean before) throws JSONException {
        List<ZonedDateTime> all = new ArrayList<>();
        // Service days before, on and after the asked time are listed, so a late run past midnight
        // from the day before, or the next morning's run, can be chosen. Each day uses its own
        // weekday, Saturday or Sunday table.
        for (int day = -1; day <= 1; day++) {
            ZonedDateTime date = time.plusDays(day).truncatedTo(java.time.temporal.ChronoUnit.DAYS);
            DayOfWeek weekday = date.getDayOfWeek();
            JSONObject service = timetable.getJSONObject(weekday == DayOfWeek.SUNDAY ? "sunday"
                    : weekday == DayOfWeek.SATURDAY ? "saturday" : "weekday");
            ZonedDateTime first = date.with(LocalTime.parse(service.getString("first")));
            ZonedDateTime last = date.with(LocalTime.parse(service.getString("last")));
            if (last.isBefore(first)) {
                last = last.plusDays(1);
            }
            for (ZonedDateTime t = first; !t.isAfter(last); t = t.plusMinutes(service.getInt("every"))) {
                all.add(t);
            }
        }
        List<ZonedDateTime> chosen = new ArrayList<>();
        if (before) {
            for (int i = all.size() - 1; i >= 0 && chosen.size() < TRIPS; i--) {
                if (!all.get(i).isAfter(time)) {
                    chosen.add(0, all.get(i));
                }
            }
        } else {
            for (int i = 0; i < all.size() && chosen.size() < TRIPS; i++) {
                if (!all.get(i).isBefore(time)) {
                    chosen.add(all.get(i));
                }
            }
        }
        return chosen;
    }

    static JSONObject trip(JSONObject line, List<JSONObject> stops, int from, int to, double fromLat, double fromLon,
            double toLat, double toLon, ZonedDateTime leave, ZonedDateTime board, ZonedDateTime alight, long walkAfter)
            throws JSONException {
        JSONObject start = stops.get(from);
        JSONObject end = stops.get(to);
        JSONObject boarding = legStop(start, board);
        JSONObject alighting = legStop(end, alight);
        JSONArray legs = new JSONArray();
        double rideKm = along(stops, from, to) / 1000;
        legs.put(walk(place(fromLat, fromLon, leave), boarding, distance(fromLat, fromLon, start), leave, board));
        JSONArray interstops = new JSONArray();
        double kmh = line.getDouble("speedKmh");
        for (int i = from + 1; i < to; i++) {
            interstops.put(legStop(stops.get(i), board.plusSeconds(seconds(along(stops, from, i), kmh))));
        }
        legs.put(new JSONObject()
                .put("mode", new JSONObject().put("type", line.getString("mode")).put("name", line.getString("mode"))
                        .put("company", line.getString("operator")).put("identifier", line.getString("id")))
                .put("serviceId", line.getString("number"))
                .put("serviceName", stops.get(stops.size() - 1).getString("name"))
                .put("direction", stops.get(stops.size() - 1).getString("name"))
                .put("departure", boarding).put("arrival", alighting).put("interstops", interstops)
                .put("distance", Math.round(rideKm * 1000)).put("duration", minutes(board, alight)).put("costs", cents(rideKm)));
        ZonedDateTime arrive = alight.plusSeconds(walkAfter);
        legs.put(walk(alighting, place(toLat, toLon, arrive), distance(toLat, toLon, end), alight, arrive));
        int cost = cents(rideKm);
        return new JSONObject()
                .put("departureDate", DATE.format(leave)).put("arrivalDate", DATE.format(arrive))
                .put("distance", Math.round(distance(fromLat, fromLon, start) + rideKm * 1000 + distance(toLat, toLon, end)))
                .put("strategy", "ov").put("duration", minutes(leave, arrive)).put("interchanges", 0)
                .put("co2", Math.round(rideKm * ("train".equals(line.getString("mode")) ? 35 : 70)))
                .put("costSingle100", Integer.toString(cost)).put("costSingle60", Integer.toString(cost * 60 / 100))
                .put("costRetour100", Integer.toString(cost * 2)).put("costRetour60", Integer.toString(cost * 120 / 100))
                .put("legs", legs);
    }

    static JSONObject walk(JSONObject departure, JSONObject arrival, double metres, ZonedDateTime leave, ZonedDateTime arrive)
            throws JSONException {
        return new JSONObject().put("mode", new JSONObject().put("type", "foot").put("name", "foot"))
                .put("departure", departure).put("arrival", arrival).put("interstops", new JSONArray())
                .put("distance", Math.round(metres)).put("duration", minutes(leave, arrive)).put("costs", 0);
    }

    static JSONObject legStop(JSONObject stop, ZonedDateTime time) throws JSONException {
        return new JSONObject().put("date", DATE.format(time)).put("name", stop.getString("name"))
                .put("city", stop.getString("town")).put("stopId", stop.getString("code")).put("stopType", "stop")
                .put("lat", stop.getDouble("lat")).put("lon", stop.getDouble("lon"));
    }

    static JSONObject place(double lat, double lon, ZonedDateTime time) throws JSONException {
        return new JSONObject().put("date", DATE.format(time)).put("stopType", "address").put("lat", lat).put("lon", lon);
    }

    static JSONObject nearestStop(double lat, double lon) throws JSONException {
        JSONArray stops = LocalData.get().getJSONArray("stops");
        JSONObject nearest = null;
        for (int i = 0; i < stops.length(); i++) {
            if (nearest == null || distance(lat, lon, stops.getJSONObject(i)) < distance(lat, lon, nearest)) {
                nearest = stops.getJSONObject(i);
            }
        }
        return nearest;
    }

    static JSONObject stop(String code) throws JSONException {
        JSONArray stops = LocalData.get().getJSONArray("stops");
        for (int i = 0; i < stops.length(); i++) {
            if (stops.getJSONObject(i).getString("code").equals(code)) {
                return stops.getJSONObject(i);
            }
        }
        throw new JSONException("no stop " + code);
    }

    /** Metres along the stops from one index to another. */
    static double along(List<JSONObject> stops, int from, int to) throws JSONException {
        double metres = 0;
        for (int i = from; i < to; i++) {
            metres += distance(stops.get(i).getDouble("lat"), stops.get(i).getDouble("lon"), stops.get(i + 1));
        }
        return metres;
    }

    static double distance(double lat, double lon, JSONObject stop) throws JSONException {
        return LocalData.distance(lat, lon, stop.getDouble("lat"), stop.getDouble("lon"));
    }

    static long seconds(double metres, double kmh) {
        return Math.round(metres / (kmh / 3.6));
    }

    static long minutes(ZonedDateTime from, ZonedDateTime to) {
        return Math.round((to.toEpochSecond() - from.toEpochSecond()) / 60.0);
    }

    /** A fare: a base of 0.90 and 0.15 a kilometre, in cents. */
    static int cents(double km) {
        // A 10 km ride costs 90 + 15 * 10 = 240 cents, rounded to the nearest cent.
        return (int) Math.round(90 + 15 * km);
    }
}
