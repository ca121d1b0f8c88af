package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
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
 */
public class LookupEndpoints implements HttpHandler {

    private static final Pattern SCHEDULE = Pattern.compile("/api/v1/stops/(\\d+)/journey_patterns/(\\d+)/schedule/?");
    private static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Matcher schedule = SCHEDULE.matcher(exchange.getRequestURI().getPath());
            JSONObject answer = schedule.matches() ? schedule(Long.parseLong(schedule.group(1)), Integer.parseInt(schedule.group(2))) : null;
            LocalServer.reply(exchange, answer == null ? 404 : 200, answer == null ? "{}" : answer.toString());
        } catch (JSONException e) {
            LocalServer.reply(exchange, 500, String.valueOf(e));
        }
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
