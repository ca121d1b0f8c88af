/*
 * Models one row of the Android contacts data table as an address that belongs to a Contact. It
 * keeps the mimetype, the street, postcode and city columns, and linked TravelLocation items, and
 * getFormattedAddress joins the address parts into one display line.
 */
package nl.selvoto.travelkit.model.android;

import java.util.List;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormprovider.model.Persistable;

import nl.selvoto.travelkit.model.TravelLocation;

@NotifyOnChange(uri = "content://com.android.contacts/data", table = "")
public class ContactAddress implements Persistable {

    @Column(primaryKey = true)
    private long mId;

    @Column(name = "contact_id")
    private Contact mContact;

    @Column(name = "mimetype")
    private String mMimeType;

    @Column(name = "data7")
    private String mCity;

    @Column(name = "data4")
    private String mStreet;

    @Column(name = "data9")
    private String mPostCode;

    @Column()
    private List<TravelLocation> mTravelLocations;

    private ContactAddress() {
    }

    /**
     * Joins street, postcode and city in that order, skipping null or empty parts and putting ", "
     * only between parts that are present. Street "Damrak 1" with no postcode and city "Amsterdam"
     * gives "Damrak 1, Amsterdam"; when all parts are empty the result is an empty string.
     */
    public String getFormattedAddress() {
        StringBuilder builder = new StringBuilder();
        if (mStreet != null && mStreet.length() > 0) {
            builder.append(mStreet);
        }

        if (mPostCode != null && mPostCode.length() > 0) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(mPostCode);
        }

        if (mCity != null && mCity.length() > 0) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(mCity);
        }

        return builder.toString();
    }

    public Contact getContact() {
        return mContact;
    }

    @Override
    public long getId() {
        return mId;
    }


    public String getMimeType() {
        return mMimeType;
    }
}
