package localserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data file's lines run in both directions (0: in the order of their stops, 1: back), leaving
 * each end at the times of the day's timetable (first, then every few minutes up to last; a last
 * before the first lies after midnight) and reaching each stop after the distance so far at the
 * line's speed. Times are Dutch local time, as the feeds give them.
 */
final class Timetable {

    static final ZoneId ZONE = ZoneId.of("Europe/Amsterdam");

    private Timetable() {
    }

    static JSONArray lines() {
        return LocalData.get().optJSONArray("lines");
    }

    static JSONObject stop(String code) throws JSONException {
        JSONArray stops = LocalData.get().getJSONArray("stops");
        for (int i = 0; i < stops.length(); i++) {
            if (stops.getJSONObject(i).getString("code").equals(code)) {
                return stops.getJSONObject(i);
            }
        }
        return null;
    }

    /** The stops of a line in the order of the direction. */
    static List<JSONObject> route(JSONObject line, int direction) throws JSONException {
        List<JSONObject> route = new ArrayList<>();
        JSONArray codes = line.getJSONArray("stops");
        for (int i = 0; i < codes.length(); i++) {
            route.add(direction == 0 ? route.size() : 0, stop(codes.getString(i)));
        }
        return route;
    }

    /** Minutes from the line's first stop of the direction to its stop at the index. */
    static double minutesTo(JSONObject line, List<JSONObject> route, int index) throws JSONException {
        double metres = 0;
        for (int i = 1; i <= index; i++) {
            metres += LocalData.distance(route.get(i - 1).getDouble("lat"), route.get(i - 1).getDouble("lon"),
                    route.get(i).getDouble("lat"), route.get(i).getDouble("lon"));
        }
        return metres / 1000 / line.getDouble("speedKmh") * 60;
    }

    static String dayType(LocalDate day) {
        DayOfWeek weekday = day.getDayOfWeek();
        return weekday == DayOfWeek.SUNDAY ? "sunday" : weekday == DayOfWeek.SATURDAY ? "saturday" : "weekday";
    }

    /** The departures from the line's first stop of the direction on a service day. */
    static List<ZonedDateTime> departures(JSONObject line, LocalDate day) throws JSONException {
        JSONObject times = line.getJSONObject("timetable").getJSONObject(dayType(day));
        ZonedDateTime first = day.atTime(LocalTime.parse(times.getString("first"))).atZone(ZONE);
        ZonedDateTime last = day.atTime(LocalTime.parse(times.getString("last"))).atZone(ZONE);
        if (last.isBefore(first)) {
            last = last.plusDays(1);
        }
        List<ZonedDateTime> departures = new ArrayList<>();
        for (ZonedDateTime t = first; !t.isAfter(last); t = t.plusMinutes(times.getInt("every"))) {
            departures.add(t);
        }
        return departures;
    }

    /** The next count times, from the given moment on, that the line calls at the stop at the index. */
    static List<ZonedDateTime> next(JSONObject line, List<JSONObject> route, int index, ZonedDateTime from, int count)
            throws JSONException {
        long offset = Math.round(minutesTo(line, route, index) * 60);
        List<ZonedDateTime> times = new ArrayList<>();
        for (LocalDate day = from.toLocalDate().minusDays(1); times.size() < count && day.isBefore(from.toLocalDate().plusDays(3)); day = day.plusDays(1)) {
            for (ZonedDateTime departure : departures(line, day)) {
                ZonedDateTime at = departure.plusSeconds(offset).withSecond(0);
                if (!at.isBefore(from.withSecond(0).withNano(0)) && times.size() < count) {
                    times.add(at);
                }
            }
        }
        return times;
    }
}
