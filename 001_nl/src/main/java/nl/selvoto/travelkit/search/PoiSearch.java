/*
 * Searches locally stored locations that have been used at least once and whose title or subtitle
 * contains the query. It leaves out rows within about 5 m of the user, rows of type 10, and the
 * user's home location when one is set. With a home location the rows come back most-used first;
 * either way, filterLocations then drops near-duplicate titles and entries with no coordinates and
 * no href.
 */
package nl.selvoto.travelkit.search;

import android.content.Context;

import java.util.Calendar;
import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.TableQuery;
import me.nortavel.ormprovider.logging.Logger;

import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.model.User;

public class PoiSearch extends LocationSearch {

    private String query;
    private Context context;
    private User user;

    public PoiSearch(String query, Context context, User user) {
        this.query = query;
        this.context = context;
        this.user = user;
    }

    @Override
    public List<TravelLocation> search() {

        Calendar searchStart = Calendar.getInstance();
        EntityLoader<TravelLocation> poiLoader = new EntityLoader<>(context, TravelLocation.class);

        TableQuery<TravelLocation> poiQuery;

        List<TravelLocation> pois;

        // about 5 m in degrees; locations this close to the user are skipped
        double diff = 4.5045045045045046e-05;
        // The two ranges are joined with OR. A row is kept when it lies outside the band in
        // latitude or in longitude.
        poiQuery = poiLoader.include("mPoi(mPoiCategory)").
                where("(lat > ? OR lat < ? OR lon > ? OR lon < ?)", new Object[]{user.getLat() + diff, user.getLat() - diff,
                        user.getLon() + diff, user.getLon() - diff});

        // The home location is excluded with two separate AND conditions. A row is therefore
        // dropped when its title equals the home title or when its subtitle equals the home
        // subtitle, not only when both match.
        if (user.getHomeTravelLocation() != null) {
            pois = poiQuery.and("times_used > ?", 0).
                    and("type <> 10").
                    and("(title LIKE ? OR sub_title LIKE ?)", "%" + query + "%", "%" + query + "%").
                    and("title <> ?", user.getHomeTravelLocation().getDisplayTitle()).
                    and("sub_title <> ?", user.getHomeTravelLocation().getSubtitle()).
                    orderBy("times_used DESC").
                    list();
        } else {
            pois = poiQuery.and("times_used > ?", 0).
                    and("type <> 10").
                    and("(title LIKE ? OR sub_title LIKE ?)", "%" + query + "%", "%" + query + "%").
                    list();
        }

        // Logs the elapsed query time in milliseconds.
        Logger.debug(PoiSearch.class.getSimpleName(), "time: " + (Calendar.getInstance().getTimeInMillis() - searchStart.getTimeInMillis()));

        return filterLocations(pois);
    }

    /**
     * Works in place on the given list. Titles are compared with digits removed and trimmed, so
     * "Bus 12" and "Bus 7" both become "Bus" and count as duplicates. The entry with more
     * times_used survives; on a tie the earlier one (j) is removed. After that, k is reset to j,
     * so the element moved into slot j is compared from j + 1 on.
     */
    public static List<TravelLocation>  filterLocations(List<TravelLocation> pois) {

        /* Filter out POI's with identical names */
        for(int j = 0; j < pois.size(); j++) {
            for(int k = j + 1; k < pois.size(); k++) {

                String displayTitle1 = pois.get(j).getDisplayTitle().replaceAll("[0-9]", "");
                String displayTitle2 = pois.get(k).getDisplayTitle().replaceAll("[0-9]", "");

                if(displayTitle1.trim().equals(displayTitle2.trim())) {
                    if (pois.get(j).getTimesUsed() > pois.get(k).getTimesUsed()) {
                        pois.remove(k);
                        k--;
                    } else {
                        pois.remove(j);
                        k = j;
                    }
                }
            }
        }

        /* Filter out POI's with lon and lat 0 and no href */
        for(int i = 0; i < pois.size(); i++) {
            // Exact zero coordinates with no href mark an entry that has no position at all; i is
            // stepped back after each removal so the shifted element is checked too.
            if(pois.get(i).getLat() == 0 && pois.get(i).getLon() == 0 && pois.get(i).getHref() == null) {
                pois.remove(i);
                i--;
            }
        }

        return pois;
    }

}
