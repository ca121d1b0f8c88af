/*
 * A place a trip can start or end at, built from a geocoded Address, a map point, a POI, a stop, a
 * trip-leg stop, a place prediction or a contact address, or loaded from the "travel_locations"
 * table. Each constructor copies title, subtitle and coordinates from its source and sets mType to
 * a numeric kind. getIcon, toMarkerOptions and getDisplayTitle switch on that kind to pick the
 * drawable, the map marker and the label. Some fields are stored columns, while the address, icon,
 * trip-leg stop, end flag, name, prefix and current-location flag live only in memory.
 */
package nl.selvoto.travelkit.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.provider.BaseColumns;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormprovider.model.Persistable;

import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.model.android.ContactAddress;
import nl.selvoto.travelkit.model.geo.GoogleAddress;
import nl.selvoto.travelkit.planner.POICategoryCache;

@NotifyOnChange(table = "travel_locations")
public class TravelLocation implements BaseColumns, Persistable {

    /**
     * Primary key in the BaseColumns _ID column; needsReload treats any value above 0 as a saved
     * row.
     */
    @Column(name = _ID, primaryKey = true)
    protected long mId;

    @Column
    protected List<User> mHomeTravelLocationForUsers;

    @Column(name = "contact_address_id")
    protected ContactAddress mContactAddress;

    @Column(name = "poi_id")
    protected POI mPoi;

    @Column(name = "stop_id")
    protected Stop mStop;


    /**
     * Defaults to ""; only the PlacePrediction constructor and setName change it.
     */
    protected String mName = "";
    private Address mAddress;
    private Drawable mIcon;
    private TripLegStop mTripLegStop;
    private boolean mEnd;
    /**
     * Stored column reached only through setHref and getHref, and left out of equals and hashCode.
     */
    @Column
    private String mHref;

    @Column(name = "title", index = 1)
    protected String mTitle;

    @Column(name = "sub_title", index = 1)
    protected String mSubtitle;

    @Column(name = "lat")
    protected double mLat;

    @Column(name = "lon")
    protected double mLon;

    @Column(name = "times_used")
    protected int mTimesUsed;

    @Column(name = "type")
    protected int mType;

    /**
     * Set only by the four-argument Address constructor; for kinds 9, 6, 11 and 3 it switches
     * getIcon to the current-location drawable.
     */
    private boolean mCurrentLocation;

    /**
     * Defaults to "" so getPrefixedTitle and toString return the bare title when no prefix was
     * given.
     */
    private String mPrefix = "";

    protected TravelLocation() {
        // Entity constructor
    }


    /**
     * Treats the address as a street address (placeType "street_address") and is the only
     * constructor that keeps the Address for getAddress.
     */
    public TravelLocation(Address address) {
        mAddress = address;
        setTitleFromAddress(address, "street_address");
        setSubtitleFromAddress(address, "street_address");
        mLat = address.getLatitude();
        mLon = address.getLongitude();
        mType = 3;
    }

    /**
     * withCurrentLocation is a boxed Boolean unboxed into a primitive field, so passing null
     * throws NullPointerException; this constructor does not keep the Address itself.
     */
    public TravelLocation(Address address, String prefix, String placeType, Boolean withCurrentLocation) {
        mPrefix = prefix;
        setTitleFromAddress(address, placeType);
        setSubtitleFromAddress(address, placeType);
        mLat = address.getLatitude();
        mLon = address.getLongitude();
        mType = 3;
        mCurrentLocation = withCurrentLocation;
    }

    /**
     * Placeholder with the title "Laden..." and no subtitle, kind 3 like a geocoded address.
     */
    public TravelLocation(LatLng latLng) {
        mTitle = "Laden...";
        mSubtitle = null;
        mLat = latLng.latitude;
        mLon = latLng.longitude;
        mType = 3;
    }


    /**
     * Kind 0 is the only kind whose icon comes from the caller; getIcon returns it as given.
     */
    public TravelLocation(String title, String subtitle, LatLng latLng, Drawable icon) {
        mTitle = title;
        mSubtitle = subtitle;
        mLat = latLng.latitude;
        mLon = latLng.longitude;
        mIcon = icon;
        mType = 0;
    }

    /**
     * Kind 8 keeps the POI because getIcon and toMarkerOptions read its category later.
     */
    public TravelLocation(POI poi) {
        mTitle = poi.getTitle();
        mSubtitle = poi.getFormattedAddress();
        mType = 8;
        mPoi = poi;
        mLat = poi.getLat();
        mLon = poi.getLon();
    }

    public TravelLocation(Stop stop) {
        mStop = stop;
        mTitle = stop.getTitle();
        mSubtitle = stop.getSubtitle();
        mLat = stop.getLat();
        mLon = stop.getLon();
        mType = 2;
    }

    /**
     * The end flag chooses the ic_map_end marker instead of the pointer in toMarkerOptions.
     */
    public TravelLocation(TripLegStop stop, boolean end) {
        mTripLegStop = stop;
        mTitle = stop.getName();
        mSubtitle = stop.getCity();
        mEnd = end;
        mLat = stop.getLat();
        mLon = stop.getLon();
        mType = 7;
    }

    /**
     * No coordinates are set, so lat and lon stay 0 and hasCoordinates is false until setLat or
     * setLon is called.
     */
    public TravelLocation(PlacePrediction place) {
        mTitle = place.getTitle();
        mSubtitle = place.getSubtitle();
        mName = place.getName();
        mType = 9;
    }

    /**
     * Coordinates are passed in separately from the contact address; the title is the contact's
     * display name.
     */
    public TravelLocation(ContactAddress address, double latitude, double longitude) {
        mContactAddress = address;
        mTitle = address.getContact().getDisplayName();
        mSubtitle = address.getFormattedAddress();
        mLat = latitude;
        mLon = longitude;
        mType = 1;
    }

    /**
     * Example: title "Centraal", subtitle "Utrecht" gives "Centraal, Utrecht", and with kind 6
     * "Station Centraal, Utrecht". With an empty or null subtitle the title is returned alone, or
     * "" when the title is null too.
     */
    public String getDisplayText() {
        String text = getDisplayTitle();
        String sub = getSubtitle();
        if (sub != null && sub.length() > 0) {

            text += ", " + sub;
        } else if (text == null) {
            text = "";
        }

        return text;
    }

    /**
     * Any kind outside 0 to 11 throws RuntimeException, so a new kind must be added here. Kind 8
     * needs a non-null POI, and kind 0 returns whatever icon the constructor got.
     */
    @SuppressWarnings("deprecation")
    public Drawable getIcon(final Context context) {
        Drawable icon;
        switch (mType) {
            case 0:
                icon = mIcon;
                break;
            case 2:
            case 7:
            case 5:
                icon = context.getResources().getDrawable(DrawableIds.ic_map_point_disabled);
                break;
            case 1:
                icon = context.getResources().getDrawable(DrawableIds.ic_contact_disabled);
                break;
            case 9:
            case 6:
            case 11:
            case 3:
                if (mCurrentLocation) {
                    icon = context.getResources().getDrawable(DrawableIds.ic_location_current_disabled);
                } else {
                    icon = context.getResources().getDrawable(DrawableIds.ic_google_location);
                }
                break;
            case 4:
                icon = context.getResources().getDrawable(DrawableIds.ic_location_home_disabled);
                break;
            case 10:
                icon = context.getResources().getDrawable(DrawableIds.ic_location_work);
                break;
            case 8:
                icon = POICategoryCache.categoryDrawable(context, mPoi.getPoiCategory());
                break;
            default:
                throw new RuntimeException("mType has invalid value");
        }

        return icon;
    }

    /**
     * Kinds 2, 5 and 0 get the pointer; kind 7 gets the end or pointer icon depending on mEnd;
     * kind 8 gets the POI category bitmap; every other kind gets the transparent_1px resource.
     */
    public MarkerOptions toMarkerOptions(final Context context) {
        MarkerOptions marker = new MarkerOptions();
        marker.title(getDisplayTitle());
        marker.position(new LatLng(getLat(), getLon()));

        if (getType() == 2 || getType() == 5) {
            marker.icon(BitmapDescriptorFactory.fromResource(DrawableIds.ic_map_pointer));
        } else if (getType() == 7) {
            if (mEnd) {
                marker.icon(BitmapDescriptorFactory.fromResource(DrawableIds.ic_map_end));
            } else {
                marker.icon(BitmapDescriptorFactory.fromResource(DrawableIds.ic_map_pointer));
            }
        } else if (getType() == 0) {
            marker.icon(BitmapDescriptorFactory.fromResource(DrawableIds.ic_map_pointer));
        } else if (getType() == 8) {
            marker.icon(BitmapDescriptorFactory.fromBitmap(POICategoryCache.categoryBitmap(context, mPoi.getPoiCategory())));
        } else {
            marker.icon(BitmapDescriptorFactory.fromResource(DrawableIds.transparent_1px));
        }

        return marker;
    }

    public String getPrefixedTitle() {
        return mPrefix + mTitle;
    }

    @Override
    public String toString() {
        return getPrefixedTitle();
    }


    public boolean isCurrentLocation() {
        return mCurrentLocation;
    }

    @Override
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(double lat) {
        mLat = lat;
    }

    public double getLon() {
        return mLon;
    }

    public void setLon(double lon) {
        mLon = lon;
    }

    public int getTimesUsed() {
        return mTimesUsed;
    }

    public void setTimesUsed(int times) {
        mTimesUsed = times;
    }


    /**
     * For "establishment" the title is the feature name; for any other or null place type the
     * whole address is formatted by GoogleAddress.
     */
    public void setTitleFromAddress(Address address, String placeType) {
        if (placeType != null && placeType.equals("establishment")) {
            mTitle = address.getFeatureName();
        } else {
            mTitle = GoogleAddress.formatAddress(address);
        }
    }

    public String getDisplayTitle() {
        if (mType == 6) {
            return "Station " + mTitle;
        }

        return mTitle;
    }

    /**
     * Three cases. An establishment with a locality gives e.g. "Stationsplein 1, Utrecht", or just
     * the locality when there is no first address line (getMaxAddressLineIndex is -1 then).
     * Sublocality plus locality gives "Oost, Utrecht". Otherwise it is admin area plus country
     * code, e.g. "Utrecht, NL", or only the country code.
     */
    public void setSubtitleFromAddress(Address address, String placeType) {
        if (placeType != null && placeType.equals("establishment") && address.getLocality() != null) {
            if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
                mSubtitle = address.getAddressLine(0) + ", ";
            } else {
                mSubtitle = "";
            }
            mSubtitle = mSubtitle + address.getLocality();

        } else if (address.getSubLocality() != null && address.getLocality() != null) {
            if (address.getSubLocality() != null) {
                mSubtitle = address.getSubLocality() + ", ";
            } else {
                mSubtitle = "";
            }
            mSubtitle = mSubtitle + address.getLocality();

        } else {
            mSubtitle = "";
            if (address.getAdminArea() != null) {
                mSubtitle = address.getAdminArea() + ", ";
            }
            mSubtitle = mSubtitle + address.getCountryCode();
        }
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public ContactAddress getContactAddress() {
        return mContactAddress;
    }

    public Address getAddress() {
        return mAddress;
    }

    public Stop getStop() {
        return mStop;
    }

    public TripLegStop getTripLegStop() {
        return mTripLegStop;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * True unless both values are exactly 0, so a place at 0,0 counts as having no coordinates.
     */
    public boolean hasCoordinates() {
        return mLat != 0 || mLon != 0;
    }

    public void setEnd(boolean end) {
        mEnd = end;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TravelLocation)) return false;

        TravelLocation that = (TravelLocation) o;

        // Compares every field except the icon, href and home-user list, including in-memory ones
        // and mTimesUsed. Two copies of the same row stop being equal once one of them gets
        // setTimesUsed; hashCode uses the same field set.
        if (mId != that.mId) return false;
        if (mCurrentLocation != that.mCurrentLocation) return false;
        if (mEnd != that.mEnd) return false;
        if (Double.compare(that.mLat, mLat) != 0) return false;
        if (Double.compare(that.mLon, mLon) != 0) return false;
        if (mTimesUsed != that.mTimesUsed) return false;
        if (mType != that.mType) return false;
        if (mAddress != null ? !mAddress.equals(that.mAddress) : that.mAddress != null)
            return false;
        if (mContactAddress != null ? !mContactAddress.equals(that.mContactAddress) : that.mContactAddress != null)
            return false;
        if (mPoi != null ? !mPoi.equals(that.mPoi) : that.mPoi != null) return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        if (mStop != null ? !mStop.equals(that.mStop) : that.mStop != null) return false;
        if (mSubtitle != null ? !mSubtitle.equals(that.mSubtitle) : that.mSubtitle != null)
            return false;
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) return false;
        if (mPrefix != null ? !mPrefix.equals(that.mPrefix) : that.mPrefix != null) return false;
        if (mTripLegStop != null ? !mTripLegStop.equals(that.mTripLegStop) : that.mTripLegStop != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = (int) (mId ^ (mId >>> 32));
        temp = mLat != +0.0d ? Double.doubleToLongBits(mLat) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = mLon != +0.0d ? Double.doubleToLongBits(mLon) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mSubtitle != null ? mSubtitle.hashCode() : 0);
        result = 31 * result + mTimesUsed;
        result = 31 * result + mType;
        result = 31 * result + (mContactAddress != null ? mContactAddress.hashCode() : 0);
        result = 31 * result + (mStop != null ? mStop.hashCode() : 0);
        result = 31 * result + (mAddress != null ? mAddress.hashCode() : 0);
        result = 31 * result + (mCurrentLocation ? 1 : 0);
        result = 31 * result + (mPrefix != null ? mPrefix.hashCode() : 0);
        result = 31 * result + (mEnd ? 1 : 0);
        result = 31 * result + (mTripLegStop != null ? mTripLegStop.hashCode() : 0);
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mPoi != null ? mPoi.hashCode() : 0);
        return result;
    }

    public void setHref(String href) {
        mHref = href;
    }

    public String getHref() {
        return mHref;
    }

    // Read under these names too; a stored location without coordinates is read again from the database
    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mSubtitle;
    }

    public double getLatitude() {
        return mLat;
    }

    public double getLongitude() {
        return mLon;
    }

    /**
     * Example: id 12 with lat and lon 0 gives true; an unsaved location with id 0 gives false
     * whatever its coordinates.
     */
    public boolean needsReload() {
        return getId() > 0 && !hasCoordinates();
    }
}
