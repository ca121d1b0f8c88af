package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for OVapi's departures (GET http://v0.ovapi.nl/stopareacode/<code>, OvApiStopAreaSync):
 * for the stop area, its timing point (the stop's code) with the next three passes of each line and
 * direction that leaves there, from the data file's timetable and the time of the request (Dutch
 * local time, no delays); a line's planning number is its place in the timetable (1 for the first).
 * An unknown code answers {}.
 */
public class OvApiPassesEndpoints implements HttpHandler {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String area = exchange.getRequestURI().getPath().replaceFirst("^/stopareacode/?", "");
            ZonedDateTime now = ZonedDateTime.now(Timetable.ZONE);
            JSONObject answer = new JSONObject();
            JSONArray stops = LocalData.get().getJSONArray("stops");
            for (int s = 0; s < stops.length(); s++) {
                JSONObject stop = stops.getJSONObject(s);
                if (stop.getString("area").equals(area)) {
                    JSONObject passes = passes(stop, now);
                    answer.put(area, new JSONObject().put("ServerTime", TIME.format(now))
                            .put(stop.getString("code"), new JSONObject().put("Passes", passes)));
                }
            }
            LocalServer.reply(exchange, 200, answer.toString());
        } catch (JSONException e) {
            LocalServer.reply(exchange, 500, String.valueOf(e));
        }
    }

    private static JSONObject passes(JSONObject stop, ZonedDateTime now) throws JSONException {
        JSONObject passes = new JSONObject();
        JSONArray lines = Timetable.lines();
        for (int l = 0; l < lines.length(); l++) {
            JSONObject line = lines.getJSONObject(l);
            for (int direction = 0; direction < 2; direction++) {
                List<JSONObject> route = Timetable.route(line, direction);
                JSONObject end = route.get(route.size() - 1);
                int index = route.indexOf(stop);
                if (index < 0 || index == route.size() - 1) {
                    continue;
                }
                String pattern = String.valueOf((l + 1) * 10 + direction + 1);
                List<ZonedDateTime> times = Timetable.next(line, route, index, now, 3);
                for (ZonedDateTime time : times) {
                    // a number for the trip of the week (the app joins it to the stop's code as the id of the pass)
                    String journey = pattern + String.format("%05d", time.getDayOfWeek().getValue() % 7 * 1440 + time.getHour() * 60 + time.getMinute());
                    passes.put(line.getString("operator") + "_" + journey, new JSONObject()
                            .put("LinePublicNumber", line.getString("number"))
                            .put("LinePlanningNumber", String.valueOf(l + 1))
                            .put("JourneyPatternCode", pattern)
                            .put("TimingPointCode", stop.getString("code"))
                            .put("JourneyNumber", journey)
                            .put("ExpectedArrivalTime", TIME.format(time))
                            .put("TargetArrivalTime", TIME.format(time))
                            .put("DestinationName50", end.getString("town") + " " + end.getString("name"))
                            .put("TransportType", line.getString("mode").toUpperCase()));
                }
            }
        }
        return passes;
    }
}
