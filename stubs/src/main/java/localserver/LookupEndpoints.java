package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the transit lookup service (http://lookup.transit.example/api/v1/):
 * stops/<stop id>/journey_patterns/<pattern>/schedule answers, per weekday (Mon..Sun), the times
 * that the pattern's line and direction call at the stop, from the data file's timetable. The stop
 * id is the app's (the hash of the stop's area code); the pattern is the one OvApiPassesEndpoints
 * gives ((line index + 1) * 10 + direction + 1). An unknown stop or pattern gets 404.
 * positions?line=<pattern> answers the vehicles of the pattern under way at the time of the
 * request: each trip of the timetable placed along its stops by the time since it left (straight
 * between stops, at the line's speed), as {vehicle_number, line_planning_number, location{lat, lng}}
 * with the line's planning number as OvApiPassesEndpoints gives it. A POST of {"clock": "HH:mm"}
 * moves the server's clock for positions to that Dutch time of today (a run that needs vehicles
 * under way at night does this).
 */
public class LookupEndpoints implements HttpHandler {

    private static final Pattern SCHEDULE = Pattern.compile("/api/v1/stops/(\\d+)/journey_patterns/(\\d+)/schedule/?");
    private static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    private volatile long clockOffsetSeconds;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestURI().getPath().startsWith("/api/v1/positions")) {
                positions(exchange);
                return;
            }
            Matcher schedule = SCHEDULE.matcher(exchange.getRequestURI().getPath());
            JSONObject answer = schedule.matches() ? schedule(Long.parseLong(schedule.group(1)), Integer.parseInt(schedule.group(2))) : null;
            LocalServer.reply(exchange, answer == null ? 404 : 200, answer == null ? "{}" : answer.toString());
        } catch (JSONException e) {
            LocalServer.reply(exchange, 500, String.valueOf(e));
        }
    }

    private void positions(HttpExchange exchange) throws IOException, JSONException {
        if ("POST".equals(exchange.getRequestMethod())) {
            ZonedDateTime now = ZonedDateTime.now(Timetable.ZONE);
            ZonedDateTime clock = now.with(LocalTime.parse(new JSONObject(LocalServer.readBody(exchange)).getString("clock")));
            clockOffsetSeconds = clock.toEpochSecond() - now.toEpochSecond();
            LocalServer.reply(exchange, 201, "{}");
            return;
        }
        String line = LocalServer.decodeForm(exchange.getRequestURI().getRawQuery()).get("line");
        int pattern = line == null || !line.matches("\\d+") ? 0 : Integer.parseInt(line);
        JSONArray lines = Timetable.lines();
        JSONArray vehicles = new JSONArray();
        if (pattern / 10 >= 1 && pattern / 10 <= lines.length() && pattern % 10 >= 1 && pattern % 10 <= 2) {
            JSONObject data = lines.getJSONObject(pattern / 10 - 1);
            List<JSONObject> route = Timetable.route(data, pattern % 10 - 1);
            ZonedDateTime now = ZonedDateTime.now(Timetable.ZONE).plusSeconds(clockOffsetSeconds);
            double total = Timetable.minutesTo(data, route, route.size() - 1) * 60;
            for (LocalDate day = now.toLocalDate().minusDays(1); !day.isAfter(now.toLocalDate()); day = day.plusDays(1)) {
                for (ZonedDateTime departure : Timetable.departures(data, day)) {
                    double seconds = (now.toInstant().toEpochMilli() - departure.toInstant().toEpochMilli()) / 1000.0;
                    if (seconds >= 0 && seconds < total) {
                        vehicles.put(new JSONObject().put("vehicle_number", pattern * 1000000L + departure.getDayOfYear() * 1440 + departure.getHour() * 60 + departure.getMinute())
                                .put("line_planning_number", String.valueOf(pattern / 10))
                                .put("location", place(data, route, seconds)));
                    }
                }
            }
        }
        LocalServer.reply(exchange, 200, vehicles.toString());
    }

    /** Where a trip of the line is after the seconds since it left its first stop. */
    private static JSONObject place(JSONObject line, List<JSONObject> route, double seconds) throws JSONException {
        int i = 1;
        while (i < route.size() - 1 && Timetable.minutesTo(line, route, i) * 60 <= seconds) {
            i++;
        }
        double from = Timetable.minutesTo(line, route, i - 1) * 60;
        double to = Timetable.minutesTo(line, route, i) * 60;
        double f = to > from ? Math.min(1, (seconds - from) / (to - from)) : 1;
        JSONObject a = route.get(i - 1);
        JSONObject b = route.get(i);
        return new JSONObject().put("lat", a.getDouble("lat") + f * (b.getDouble("lat") - a.getDouble("lat")))
                .put("lng", a.getDouble("lon") + f * (b.getDouble("lon") - a.getDouble("lon")));
    }

    /** The stop whose area code hashes to the app's stop id, as the app's StringHash does. */
    static JSONObject stopById(long id) throws JSONException {
        JSONArray stops = LocalData.get().getJSONArray("stops");
        for (int i = 0; i < stops.length(); i++) {
            long h = 1125899906842597L;
            for (char c : stops.getJSONObject(i).getString("area").toCharArray()) {
                h = 31 * h + c;
            }
            if (Math.abs(h) == id) {
                return stops.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject schedule(long stopId, int pattern) throws JSONException {
        JSONArray lines = Timetable.lines();
        int l = pattern / 10 - 1;
        int direction = pattern % 10 - 1;
        JSONObject stop = stopById(stopId);
        if (stop == null || l < 0 || l >= lines.length() || direction < 0 || direction > 1) {
            return null;
        }
        JSONObject line = lines.getJSONObject(l);
        List<JSONObject> route = Timetable.route(line, direction);
        int index = route.indexOf(stop);
        if (index < 0) {
            return null;
        }
        long offset = Math.round(Timetable.minutesTo(line, route, index) * 60);
        JSONObject answer = new JSONObject();
        LocalDate today = LocalDate.now(Timetable.ZONE);
        for (int d = 0; d < DAYS.length; d++) {
            LocalDate day = today.with(TemporalAdjusters.nextOrSame(DayOfWeek.of(d + 1)));
            StringBuilder times = new StringBuilder();
            for (ZonedDateTime departure : Timetable.departures(line, day)) {
                times.append(times.length() == 0 ? "" : " ").append(DateTimeFormatter.ofPattern("HH:mm").format(departure.plusSeconds(offset)));
            }
            answer.put(DAYS[d], times.toString());
        }
        return answer;
    }
}
