/*
 * Seeds walking routes from a bundled JSON resource and formats route data for display.
 * ensureWalkingRoutes inserts every route when none with id 1 exists, otherwise it replaces one
 * stored route whose description matches a given text. The other methods derive a distance label,
 * a duration label and the list of map locations for a route's nodes.
 */
package nl.selvoto.gbb.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.kit.util.RawResourceReader;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.json.JsonMapper;
import me.nortavel.ormsync.json.JsonMappingException;

import nl.selvoto.gbb.R;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.model.WalkingRoute;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalkingRouteLoader
{
    public static void ensureWalkingRoutes(Context context)
    {
        EntityLoader<WalkingRoute> walkingRouteLoader = new EntityLoader<WalkingRoute>(context, WalkingRoute.class);
        // A stored route with id 1 serves as the sign that seeding already ran.
        if (walkingRouteLoader.findById(1l) == null)
        {
            insertWalkingRoutes(context, walkingRouteLoader);
        } else
        {
            // Migrate routes
            if (walkingRouteLoader.query("description == ?", "De route bevind zich in een bosrijk buitengebied met fraaie beekdalen, dicht op de landgrens met Belgie. Een van de bezienswaardigheden is het Withuis met Murrankers van Belgi\u00EB.\n\nDe route strat bij Gorpsbaantje in Goirle. Hiervoor neemt u buslijn 132 van CS Breda naar CS Tilburg via Baarle-Nassau, bushalte Meerleseweg Chaam nabij knooppunt 61.\n\nDe knooppunten zie je in de route/kaart.\n").list().size() > 0)
            {
                JSONArray routes = null;
                try
                {
                    routes = new JSONArray(RawResourceReader.readRawResource(context, R.raw.walkingroutes));
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

                JsonMapper<WalkingRoute> mapper = new JsonMapper<>(WalkingRoute.class, "", null);
                WalkingRoute route = null;
                try
                {
                    // Index 2 is the third entry of the resource; setting id 3 makes the update
                    // overwrite that stored row.
                    route = mapper.fromJson(routes.getJSONObject(2));
                } catch (JSONException e)
                {
                    e.printStackTrace();
                } catch (JsonMappingException e)
                {
                    e.printStackTrace();
                }
                route.setId(3l);

                walkingRouteLoader.update(route);
            }
        }
    }

    private static void insertWalkingRoutes(Context context, EntityLoader<WalkingRoute> walkingRouteLoader)
    {
        try
        {
            // Routes are added in resource order; any JSON or mapping failure is rethrown with its
            // cause.
            JSONArray routes = new JSONArray(RawResourceReader.readRawResource(context, R.raw.walkingroutes));

            JsonMapper<WalkingRoute> mapper = new JsonMapper<>(WalkingRoute.class, "", null);
            for (int i = 0; i < routes.length(); i++)
            {
                WalkingRoute route = mapper.fromJson(routes.getJSONObject(i));
                walkingRouteLoader.addObject(route);
            }

        } catch (JSONException e)
        {
            throw new RuntimeException(e);
        } catch (JsonMappingException e)
        {
            throw new RuntimeException(e);
        }
    }

    public static String getDistanceText(Context context, WalkingRoute route)
    {
        // Rounded down to whole hundreds, shown with a minimum of 0.1
        float r = 1.0f;
        // The remainder modulo 100 is subtracted before dividing: 2350 gives 2300 / 1000 = 2.3,
        // while 80 gives 0.0, which the next line raises to 0.1.
        float dist = ((route.getDistance()-(route.getDistance() % 100)) / 1000f);
        dist = dist < r*10f/100f ? r*10f/100f : dist;
        return Float.toString(dist)+" "+context.getString(R.string.distance_short);
    }

    public static String getDurationText(Context context, WalkingRoute route)
    {
        int walkSeconds = route.getDistance();
        // Integer division truncates, so 8100 gives 135 and 3000 gives 50, shown as "50" plus a
        // space and the minutes string.
        int duration = walkSeconds / 60;

        String s = duration+" "+context.getString(R.string.minutes_medium);
        // From 60 up the text switches to hours: 120 gives "2" plus the hour string, 135 gives "2"
        // hours and "15" minutes, with no space before each unit.
        if (duration > 59 && duration % 60 == 0)
        {
            s = String.format("%d%s", (duration / 60), context.getString(R.string.hour_short));
        }
        else if (duration > 59)
        {
            s = String.format("%d%s %d%s", (duration / 60), context.getString(R.string.hour_short), (duration % 60), context.getString(R.string.minutes_medium));
        }
        return s;
    }

    public static List<TravelLocation> getRouteLocations(Context context, WalkingRoute route)
    {
        List<TravelLocation> locations = new ArrayList<>();
        JSONArray array = null;
        try
        {
            // The nodes string must be a JSON array of objects with "name" and "coordinate";
            // anything else throws a RuntimeException.
            array = new JSONArray(route.getNodes());
            // One drawable instance is shared by every location in the list.
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_map_pointer);
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject object = array.getJSONObject(i);
                // Coordinates are given as "lon lat"
                String[] position = object.getString("coordinate").split(" ");
                // The label is "Knooppunt " plus the node name, and the two coordinate parts are
                // swapped so latitude comes first for LatLng.
                locations.add(new TravelLocation("Knooppunt "+object.getString("name"), null, new LatLng(Double.parseDouble(position[1]), Double.parseDouble(position[0])), drawable));
            }
        } catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
        return locations;
    }
}
