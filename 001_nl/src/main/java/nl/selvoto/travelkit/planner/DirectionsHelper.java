package nl.selvoto.travelkit.planner;

import android.content.Context;

import java.util.Calendar;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormsync.model.Mutation;

import nl.selvoto.travelkit.model.DirectionsRoute;
import nl.selvoto.travelkit.model.TripLeg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsHelper {

    private static final String TAG = DirectionsHelper.class.getSimpleName();

    /**
     * Creates, stores & returns a mutation for a DirectionsRoute object with the particular TripLeg & mode.
     *
     * @param   l      The TripLeg to obtain route directions for
     * @param   mode   The mode of transit for the directions
     * @param   context Used for creating an EntityLoader
     *
     * @return  Mutation object
     */
    public static Mutation createDirectionsMutation(TripLeg l, String mode, Context context) {
        JSONObject j = new JSONObject();

        //noinspection ConstantConditions
        long departureUnix = l.getDepartureStop().getTime().getTimeInMillis() / 1000;
        long arrivalUnix = l.getArrivalStop().getTime().getTimeInMillis() / 1000;

        double arrival_lat = l.getArrivalStop().getLatitude();
        double arrival_lng = l.getArrivalStop().getLongitude();
        double departure_lat = l.getDepartureStop().getLatitude();
        double departure_lng = l.getDepartureStop().getLongitude();

        try {
            j.put("departure_time", Long.toString(departureUnix));
            j.put("arrival_time",   Long.toString(arrivalUnix  ));

            j.put("destination", String.format("%s,%s", arrival_lat, arrival_lng));
            j.put("origin",      String.format("%s,%s", departure_lat, departure_lng));

            j.put("mode", mode);
        } catch (JSONException e) {
            Logger.error(TAG, "Fatal error -- failed to create super-duper EZPZ JSON object. WTF?", e);

            throw new RuntimeException(e);
        }

        Mutation m = new Mutation(0,
                                  DirectionsRoute.class,
                                  0,
                                  0,
                                  Calendar.getInstance(),
                                  false,
                                  j,
                                  null);

        EntityLoader<Mutation> ml = new EntityLoader<Mutation>(context, Mutation.class);
        ml.insert(m);

        return m;
    }

    /**
     * Converts a "moop mode of transit" to a "google mode of transit"
     * @param   l An instance of TripLeg to convert
     * @return  String
     */
    public static String toGoogleMode(TripLeg l) {
        String uiMode = l.getMode().getKey();

        return uiMode.equals("bike")  ? "bicycling" :
               uiMode.equals("bus")   ? "transit" :
               uiMode.equals("car")   ? "driving" :
               uiMode.equals("ferry") ? "transit" :
               uiMode.equals("foot")  ? "walking" :
               uiMode.equals("metro") ? "transit" :
               uiMode.equals("taxi")  ? "driving" :
               uiMode.equals("train") ? "transit" :
               uiMode.equals("tram")  ? "transit" :
               "walking";
    }

    /**
     * Parses the turn-by-turn instructions of each leg.
     *
     * @param   json Raw JSON data to parse
     *
     * @return  String[x][y] -- x is the index of the leg, y the index of the step within that leg;
     *              null when json is null or empty
     */
    public static String[][] parseSteps(String json) {
        JSONArray results = null;
        JSONObject j = null;

        if (json == null || json.equals(""))
            return (String[][]) null;

        try {
            results = new JSONArray(json);

            String[][] o = new String[results.length()][];

            for (int i = 0; i < results.length(); i++) {
                j       = results.getJSONObject(i);

                JSONArray stepsDon    = j.getJSONArray("steps");
                o[i] = new String[stepsDon.length()];

                for (int x = 0; x < stepsDon.length(); x++) {
                    JSONObject step = stepsDon.getJSONObject(x);
                    String instructions = step.getString("html_instructions");

                    o[i][x] = instructions;
                }
            }

            return o;
        } catch (JSONException e) {
            Logger.error(TAG, "Fatal error -- error in legs parser", e);

            throw new RuntimeException(e);
        }
    }
}
