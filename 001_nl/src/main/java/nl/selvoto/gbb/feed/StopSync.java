/*
 * Builds sync mutations for stop queries and turns a column-and-row stop table into JSON row
 * objects. The two request methods store a mutation whose payload holds the query parameters, then
 * start a sync and return that mutation. Only requestStopLines also enqueues it on the caller's
 * queue so the caller can follow it. parseStopRows renames known columns to the app's field names
 * and, when a stop-code column and a provider client exist, joins each row with the stored Stop of
 * the same code hash.
 */
package nl.selvoto.gbb.feed;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import me.nortavel.kit.util.StringHash;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ProviderClient;
import me.nortavel.ormsync.exception.SyncException;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.observer.MutationQueue;
import me.nortavel.ormsync.util.SyncManager;

import nl.selvoto.travelkit.model.LineStop;
import nl.selvoto.travelkit.model.Stop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StopSync
{
    public static Mutation requestNearbyStops(Context context, double lat, double lon)
    {
        EntityLoader<Mutation> loader = new EntityLoader<Mutation>(context, Mutation.class);

        JSONObject parameters = new JSONObject();
        try
        {
            // Joins the coordinates as plain double strings, so lat 51.5 and lon 4.9 give
            // "51.5,4.9".
            parameters.accumulate("near", (lat+"")+","+(lon+""));
            parameters.accumulate("limit", 999);
        } catch (JSONException e)
        {
            throw new RuntimeException();
        }
        // The target class Stop tells the sync which entity the result fills; this mutation is not
        // put on any queue.
        Mutation mutation = new Mutation(0, Stop.class, 0, 0, Calendar.getInstance(), false, parameters, null);
        loader.addObject(mutation);

        SyncManager.startSync(context);

        return mutation;
    }

    public static Mutation requestStopLines(Activity context, MutationQueue queue, Stop stop)
    {
        EntityLoader<Mutation> loader = new EntityLoader<Mutation>(context, Mutation.class);

        JSONObject parameters = new JSONObject();
        try
        {
            parameters.accumulate("stopcode", stop.getCode());
        } catch (JSONException e)
        {
            throw new RuntimeException();
        }
        Mutation mutation = new Mutation(0, LineStop.class, 0, 0, Calendar.getInstance(), false, parameters, null);
        loader.addObject(mutation);

        queue.enqueue(mutation);
        SyncManager.startSync(context);

        return mutation;
    }

    public static List<JSONObject> parseStopRows(ProviderClient client, JSONObject data) throws SyncException
    {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        try
        {
            // The renames below are written back into the response's own Columns array, so the
            // input data is changed in place.
            JSONArray keyNames = data.getJSONArray("Columns");
            int codeKeyIndex = -1;
            for (int i = 0; i < keyNames.length(); i++)
            {
                // This column keeps its original name in the rows.
                if (keyNames.getString(i).equals("TimingPointTown"))
                    continue;

                if (keyNames.getString(i).equals("TimingPointName"))
                {
                    keyNames.put(i, "subtitle");
                } else if (keyNames.getString(i).equals("Name"))
                {
                    keyNames.put(i, "title");
                } else if (keyNames.getString(i).equals("Latitude"))
                {
                    keyNames.put(i, "lat");
                } else if (keyNames.getString(i).equals("Longitude"))
                {
                    keyNames.put(i, "lon");
                } else if (keyNames.getString(i).equals("StopAreaCode"))
                {
                    keyNames.put(i, "code");
                    // Records which column holds the stop code so rows can be hashed before they
                    // are turned into objects.
                    codeKeyIndex = i;

                }
            }

            JSONArray rowsArray = data.getJSONArray("Rows");
            // Without a code column or a client there is nothing to join on, so rows are built
            // plainly and get no "id".
            if (codeKeyIndex > -1 && client != null)
            {
                EntityLoader<Stop> stopsLoader = new EntityLoader<Stop>(client, Stop.class);

                List<Long> ids = new ArrayList<>();
                for (int i = 0; i < rowsArray.length(); i++)
                {
                    // Column j of each row is assumed to match column name j, and the code value
                    // is hashed the same way as in the stored ids.
                    ids.add(StringHash.computeAbsHash(rowsArray.getJSONArray(i).getString(codeKeyIndex)));
                }

                // The cast relies on loadByIds returning a HashMap keyed by these hashes.
                HashMap<Long, Stop> stops = (HashMap<Long, Stop>) stopsLoader.loadByIds(ids);

                for (int i = 0; i < rowsArray.length(); i++)
                {
                    JSONObject row = new JSONObject();
                    for (int j = 0; j < rowsArray.getJSONArray(i).length(); j++)
                    {
                        row.accumulate(keyNames.getString(j), rowsArray.getJSONArray(i).getString(j));
                    }

                    // Safe to read here because codeKeyIndex > -1 means a "code" column exists.
                    long codeHash = StringHash.computeAbsHash(row.getString("code"));
                    Stop stop = stops.get(codeHash);
                    if (stop != null)
                    {
                        // Prefer the stored coordinates of a known stop
                        row.remove("lat");
                        row.remove("lon");
                        row.accumulate("lat", stop.getLat());
                        row.accumulate("lon", stop.getLon());
                    }
                    // put rather than accumulate, so the hash overwrites any "id" value that came
                    // from the table.
                    row.put("id", codeHash);
                    rows.add(row);
                }
            } else
            {
                for (int i = 0; i < rowsArray.length(); i++)
                {
                    JSONObject row = new JSONObject();
                    for (int j = 0; j < rowsArray.getJSONArray(i).length(); j++)
                    {
                        row.accumulate(keyNames.getString(j), rowsArray.getJSONArray(i).getString(j));
                    }
                    rows.add(row);
                }
            }

        } catch (JSONException e)
        {
            // Parse errors are reported as SyncException with the JSON error as cause, unlike the
            // RuntimeExceptions above.
            throw new SyncException(e);
        }

        return rows;
    }
}
