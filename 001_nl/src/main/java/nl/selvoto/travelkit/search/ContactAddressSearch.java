/*
 * Searches the device's contacts for display names that contain the query, ignoring case, and
 * turns every postal address of each matching contact into a TravelLocation through
 * TravelkitConfig. A query shorter than three characters returns an empty list without querying
 * the database.
 */
package nl.selvoto.travelkit.search;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.model.android.Contact;
import nl.selvoto.travelkit.model.android.ContactAddress;

public class ContactAddressSearch extends LocationSearch {

    private String query;
    private Context context;

    public ContactAddressSearch(String query, Context context) {
        this.query = query;
        this.context = context;
    }

    @Override
    public List<TravelLocation> search() {
        List<TravelLocation> travelLocations = new ArrayList<>();

        if (query.length() >= 3) {
            EntityLoader<Contact> contactEntityLoader = new EntityLoader<>(context, Contact.class);

            contactEntityLoader.include("mContactAddresses");

            // The query is wrapped in % wildcards for a substring match, so "ans" matches both
            // "Hans" and "Jansen".
            List<Contact> contacts = contactEntityLoader.where("display_name LIKE ? COLLATE NOCASE", new Object[]{"%" + query + "%"}).list();

            for (Contact c : contacts) {
                for (ContactAddress adr : c.getContactAddresses()) {
                    // Only address rows with the Android postal-address MIME type become
                    // locations; rows of any other MIME type are skipped.
                    if ("vnd.android.cursor.item/postal-address_v2".equals(adr.getMimeType())) {
                        travelLocations.add(TravelkitConfig.getInstance().fromContactAddress(adr, 0, 0));
                    }
                }
            }
        }

        return travelLocations;
    }
}
