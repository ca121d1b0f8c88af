/*
 * Turns a passing-times response, keyed by stop, into one entry per line and destination, each
 * carrying its list of upcoming passes. The outer loop walks stops, the middle loop walks the
 * entries of a stop except "ServerTime", and the inner loop walks each entry's "Passes". For every
 * pass it builds a small time object. A map keyed by line number plus destination collects these
 * objects. The first pass for a key also creates the line entry, and a final loop attaches the
 * collected arrays to those entries as "passingTimes". onStarClick maps a tapped star to its list
 * row and toggles that stop in the background.
 */
package nl.selvoto.gbb.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.nortavel.kit.util.StringHash;

import nl.selvoto.travelkit.model.LineStop;
import nl.selvoto.travelkit.ui.fragment.StopLineListFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassingTimesParser
{
    /**
     * Shared across all calls and threads, so a mode object built once is reused by later line
     * entries.
     */
    private static JSONObject busMode;

    public static List<JSONObject> parsePassingTimes(JSONObject input)
    {
        List<JSONObject> lines = new ArrayList<JSONObject>();
        HashMap<String, JSONArray> passingTimesMap = new HashMap<String, JSONArray>();

        // All stops loop
        for (int i = 0; i < input.length(); i++)
        {
            try
            {
                String row = input.names().getString(i);

                JSONObject stop = new JSONObject();

                // Stop ids are the absolute string hash of the stop key, so the same key always
                // maps to the same id.
                Long stopId = StringHash.computeAbsHash(row);
                stop.accumulate("id", stopId);

                JSONObject stopdata = input.getJSONObject(row);

                // Both formatters use the device's default time zone; "Z" in the target pattern
                // prints that zone's offset.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                SimpleDateFormat targetSdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

                // Line passings loop
                for (int j = 0; j < stopdata.names().length(); j++)
                {
                    if (stopdata.names().getString(j).equals("ServerTime")) continue;
                    JSONObject linesListObject = stopdata.getJSONObject(stopdata.names().getString(j)).getJSONObject("Passes");

                    for (int k = 0; k < linesListObject.length(); k++)
                    {
                        JSONObject linedata = linesListObject.getJSONObject(linesListObject.names().getString(k));

                        final String lineNumber = linedata.getString("LinePublicNumber");
                        final String lineId = linedata.getString("JourneyPatternCode");

                        JSONObject passingJsonObject = new JSONObject();
                        passingJsonObject.accumulate("lineId", lineId);
                        passingJsonObject.accumulate("stopId", stopId);
                        // Integer.parseInt drops leading zeros before concatenation, so a timing
                        // point code "00012345" with journey "123" gives the string id "12345123";
                        // a non-numeric code throws NumberFormatException.
                        passingJsonObject.accumulate("id", Integer.parseInt(linedata.getString("TimingPointCode")) + linedata.getString("JourneyNumber"));

                        // Parse date
                        String predictedTime = linedata.getString("ExpectedArrivalTime");
                        Date date;
                        try
                        {
                            date = sdf.parse(predictedTime);
                            String finalDate = targetSdf.format(date);

                            passingJsonObject.accumulate("date", finalDate);
                        }
                        catch (ParseException e)
                        {
                            throw new RuntimeException();
                        }

                        String ttime = linedata.getString("TargetArrivalTime");
                        // The flag is only added when expected and target times differ as strings;
                        // on-time passes have no "deviation" key at all.
                        if (!predictedTime.equals(ttime))
                        {
                            // Show deviation
                            passingJsonObject.accumulate("deviation", true);
                        }


                        // The key spans all stops, so passes with the same line number and
                        // destination from several stops collect into one array under the entry
                        // created first.
                        if (!passingTimesMap.containsKey(lineNumber + linedata.getString("DestinationName50")))
                        {
                            passingTimesMap.put(lineNumber + linedata.getString("DestinationName50"), new JSONArray());

                            JSONObject lineObject = new JSONObject();
                            lineObject.accumulate("destination", linedata.getString("DestinationName50"));
                            lineObject.accumulate("lineNumber", lineNumber);
                            lineObject.accumulate("id", lineId);
                            // the journey pattern is the line's code at the lookup service
                            lineObject.accumulate("detoursId", lineId);
                            // the operator's number of the line, which its vehicle positions carry (0 when not numeric)
                            lineObject.accumulate("internal_line_number", linedata.optInt("LinePlanningNumber"));

                            if (linedata.getString("TransportType").equals("BUS") && busMode != null)
                            {
                                lineObject.accumulate("mode", busMode);
                            } else
                            {
                                busMode = new JSONObject();
                                busMode.accumulate("type", "bus");
                                busMode.accumulate("mode_id", 15l);
                                lineObject.accumulate("mode", busMode);
                            }

                            JSONObject passingObject = new JSONObject();
                            // The id is the numeric sum of the journey pattern code and the stop
                            // hash, not a concatenation.
                            passingObject.accumulate("id", linedata.getLong("JourneyPatternCode") + stopId);
                            passingObject.accumulate("line", lineObject);
                            passingObject.accumulate("stop", stop);
                            lines.add(passingObject);
                        }
                        JSONArray linePassingTimes = passingTimesMap.get(lineNumber + linedata.getString("DestinationName50"));
                        linePassingTimes.put(passingJsonObject);
                    }
                }
            } catch (JSONException e)
            {
                // Any malformed field aborts the whole parse; the RuntimeException carries no
                // cause.
                throw new RuntimeException();
            }
        }

        // Runs only after all passes are collected, so each line entry receives its complete
        // array.
        for (JSONObject passingTimeObject : lines)
        {
            try
            {
                JSONObject line = passingTimeObject.getJSONObject("line");
                JSONArray times = passingTimesMap.get(line.getString("lineNumber") + line.getString("destination"));
                line.put("passingTimes", times);
            } catch (JSONException e)
            {
                // A failure here is logged and skipped, leaving that entry without "passingTimes".
                e.printStackTrace();
            }
        }

        return lines;
    }


    public static void onStarClick(View starView, StopLineListFragment fragment, Context context)
    {
        // The star sits two levels below the list row; the row's position selects the stop
        View hView = (View) starView.getParent().getParent();
        ViewGroup rootView = (ViewGroup) hView.getParent();
        int i = rootView.indexOfChild(hView);

        StopToggleTask task = new StopToggleTask(context, fragment);
        // The task does the toggle off the main thread and refreshes the fragment when done.
        task.execute(new LineStop[]{fragment.getStopAt(i)});
    }
}
