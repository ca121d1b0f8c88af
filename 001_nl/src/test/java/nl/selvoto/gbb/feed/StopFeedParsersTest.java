/*
 * Checks two parsers of stop data. PassingTimesParser turns passes, keyed by area code and stop,
 * into line stops, one per line and destination, each holding its passing times.
 * StopSync.parseStopRows turns a table of column names and rows into stop objects with renamed
 * keys. pass() builds one pass in the shape the parser reads.
 */
package nl.selvoto.gbb.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import me.nortavel.kit.util.StringHash;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules by which OVapi's answers become stops and line stops with their passes.
 */
@RunWith(RobolectricTestRunner.class)
public class StopFeedParsersTest {

    private static JSONObject pass(String line, String pattern, String expected, String target, String destination) throws Exception {
        // The journey number is the minutes of the expected time, at characters 14 and 15, so an
        // expected time ending in T12:31:00 gives 31. With the fixed timing point 00123, the test
        // then expects the pass id 12331.
        return new JSONObject().put("LinePublicNumber", line).put("JourneyPatternCode", pattern).put("TimingPointCode", "00123")
                .put("JourneyNumber", expected.substring(14, 16)).put("ExpectedArrivalTime", expected).put("TargetArrivalTime", target)
                .put("DestinationName50", destination).put("TransportType", "BUS");
    }

    @Test
    public void passesAreGroupedPerLineAndDestination() throws Exception {
        JSONObject passes = new JSONObject()
                .put("a", pass("6", "21", "2026-12-16T12:20:00", "2026-12-16T12:20:00", "Piazza"))
                .put("b", pass("6", "21", "2026-12-16T12:31:00", "2026-12-16T12:30:00", "Piazza"))
                .put("c", pass("401", "11", "2026-12-16T12:15:00", "2026-12-16T12:15:00", "Veldhoven"));
        // Under the area code sit the server time and one stop code with its passes.
        JSONObject input = new JSONObject().put("ehvcs", new JSONObject().put("ServerTime", "2026-12-16T12:10:00")
                .put("52000010", new JSONObject().put("Passes", passes)));

        List<JSONObject> lineStops = PassingTimesParser.parsePassingTimes(input);

        assertEquals(2, lineStops.size());
        // The stop's id is the absolute string hash of the area code, not of the stop code
        // 52000010.
        long stopId = StringHash.computeAbsHash("ehvcs");
        JSONObject six = lineStops.get(0).getJSONObject("line").getString("lineNumber").equals("6") ? lineStops.get(0) : lineStops.get(1);
        // a line stop's id is its journey pattern plus the stop's id, the stop's id the hash of its area code
        assertEquals(21 + stopId, six.getLong("id"));
        assertEquals(stopId, six.getJSONObject("stop").getLong("id"));
        assertEquals("Piazza", six.getJSONObject("line").getString("destination"));
        JSONArray times = six.getJSONObject("line").getJSONArray("passingTimes");
        assertEquals(2, times.length());
        for (int i = 0; i < 2; i++) {
            JSONObject time = times.getJSONObject(i);
            // The late pass is the one expected at 12:31 against a planned 12:30; the other pass
            // runs on time.
            boolean late = time.getString("id").equals("12331");
            // the pass's id: the timing point's number followed by the journey's
            assertTrue(late || time.getString("id").equals("12320"));
            // a deviation only where the expected time is not the planned one
            assertEquals(late, time.has("deviation"));
            // The date string, read with its own zone, must be the same instant as the expected
            // time read in the default zone, so the parser writes the expected time, not the
            // planned one.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(late ? "2026-12-16T12:31:00" : "2026-12-16T12:20:00"),
                    new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(time.getString("date")));
        }
        // An empty answer yields an empty list rather than an error.
        assertTrue(PassingTimesParser.parsePassingTimes(new JSONObject()).isEmpty());
    }

    @Test
    public void stopColumnsAreRenamed() throws Exception {
        // One row, whose values line up by position with the header's column names.
        JSONObject table = new JSONObject()
                .put("Columns", new JSONArray().put("StopAreaCode").put("Name").put("TimingPointTown").put("TimingPointName").put("Latitude").put("Longitude"))
                .put("Rows", new JSONArray().put(new JSONArray().put("ehvpia").put("Piazza").put("Eindhoven").put("Eindhoven, Piazza").put(51.4395).put(5.4775)));

        // StopAreaCode becomes code, Name becomes title and TimingPointName becomes subtitle;
        // Latitude and Longitude become lat and lon, and TimingPointTown keeps its name.
        List<JSONObject> rows = StopSync.parseStopRows(null, table);

        JSONObject stop = rows.get(0);
        assertEquals("ehvpia", stop.getString("code"));
        assertEquals("Piazza", stop.getString("title"));
        assertEquals("Eindhoven, Piazza", stop.getString("subtitle"));
        assertEquals("Eindhoven", stop.getString("TimingPointTown"));
        assertEquals(51.4395, stop.getDouble("lat"), 0);
        assertEquals(5.4775, stop.getDouble("lon"), 0);
        // without a client no stored stop is looked up, and the row gets no id
        assertFalse(stop.has("id"));
    }
}
