package nl.selvoto.travelkit.model.geo;

import android.location.Address;
import android.os.Parcelable;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAddress extends Address implements Parcelable {

    /**
     * Stays empty unless a transit_station component's name lacks the word station, in which case
     * it becomes "Station " for callers to put before the name.
     */
    private String stationPrefix = "";

    private String addressType = "street_address";

    private String formattedAddress;

    public GoogleAddress(JSONObject addressJson, String country) {
        super(Locale.getDefault());
        try {
            // Removes every ", <country>" occurrence from the formatted address, so "Damrak 1,
            // Amsterdam, Netherlands" with country "Netherlands" becomes "Damrak 1, Amsterdam"; a
            // null country keeps the text whole.
            if (country != null) {
                formattedAddress = addressJson.getString("formatted_address").replace(", " + country, "");
            } else {
                formattedAddress = addressJson.getString("formatted_address");
            }

            JSONArray addressComponents = addressJson.getJSONArray("address_components");
            for (int i = 0; i < addressComponents.length(); i++) {
                JSONObject addressComponent = addressComponents.getJSONObject(i);
                JSONArray types = addressComponent.getJSONArray("types");
                for (int j = 0; j < types.length(); j++) {
                    addAddressComponent(addressComponent.getString("short_name"), addressComponent.getString("long_name"), types.getString(j));
                }
            }

            setLatitude(addressJson.getJSONObject("geometry").getJSONObject("location").getDouble("lat"));
            setLongitude(addressJson.getJSONObject("geometry").getJSONObject("location").getDouble("lng"));

        } catch (JSONException e) {
            e.printStackTrace();
            // Any missing key or wrong type stops construction with an unchecked exception, so
            // callers never get a half-filled address.
            throw new RuntimeException(e);
        }
    }

    private void addAddressComponent(String shortName, String longName, String type) {

        if (type.equals("country")) {
            setCountryCode(shortName);
            setCountryName(longName);
        } else if (type.equals("locality")) { // City
            setLocality(longName);
        } else if (type.equals("sublocality")) { //wijk
            setSubLocality(longName);
        } else if (type.equals("route")) { // Streetname
            if (addressType.equals("postal_code")) {
                addressType = "route";
            }

            setAddressLine(0, longName);

        } else if (type.equals("administrative_area_level_2")) {
            // The outcome depends on component order: if the locality was seen earlier, a level 2
            // area whose name contains the city name, such as "Gemeente Utrecht" for locality
            // "Utrecht", is skipped.
            if (getLocality() == null) {
                setAdminArea(longName);
            } else if (!longName.toLowerCase().contains(getLocality().toLowerCase())) {
                setAdminArea(longName);
            }
        } else if (type.equals("administrative_area_level_1")) {
            // Level 1 is appended after any existing admin area unless either name contains the
            // other, so "Amstelveen" followed by "Noord-Holland" gives "Amstelveen,
            // Noord-Holland".
            if (getAdminArea() != null && getAdminArea().length() > 0) {
                if (!getAdminArea().toLowerCase().contains(longName.toLowerCase()) && !longName.toLowerCase().contains(getAdminArea().toLowerCase())) {
                    setAdminArea(getAdminArea() + ", " + longName);
                }
            } else {
                setAdminArea(longName);
            }

        } else if (type.equals("establishment") ||
                type.equals("transit_station")) {
            if (type.equals("transit_station")) {
                if (!longName.toLowerCase().contains("station")) {
                    stationPrefix = "Station ";
                }
                addressType = type;
            } else {
                setFeatureName(longName);

                if (addressType == null || !addressType.equals("transit_station")) {
                    addressType = type;
                }
            }
            setAddressLine(2, longName);
        } else if (type.equals("street_number")) {
            setAddressLine(1, longName);
        } else if (type.equals("postal_code")) {
            setPostalCode(longName);
        } else if (type.equals("street_address")) {
            // Split a trailing house number off the street name
            Pattern pattern = Pattern.compile("(\\s*\\d+[^\\d]*)$");
            Matcher matcher = pattern.matcher(longName);

            if (matcher.find()) {
                String number = matcher.group(1);
                setAddressLine(1, number.trim());
                setAddressLine(0, longName.substring(0, longName.length() - number.length()));
            } else {
                setAddressLine(0, longName);
            }
        }
    }

    public String getAddressType() {
        return addressType;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(formatAddressLines(this));

        if (getLocality() != null) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(getLocality());
        }
        if (getPostalCode() != null) {

            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append("(");
            builder.append(getPostalCode());
            builder.append(")");
        }

        String str = builder.toString();
        if (str.length() <= 0) {
            return formattedAddress;
        }

        return str;
    }

    public String getStationPrefix() {
        return stationPrefix;
    }

    /**
     * When the address has no usable lines, it uses the text before the first comma of
     * formatLocality plus ", postcode" if one exists. For example, locality "Utrecht" with admin
     * area "Utrecht" and postcode "3511 AB" gives "Utrecht, 3511 AB".
     */
    public static String formatAddress(Address address) {
        String addressLine = formatAddressLines(address);

        if (addressLine.length() == 0) {
            String cityString = formatLocality(address);
            StringBuilder builder = new StringBuilder();
            builder.append(cityString.split(",")[0]);

            if (address.getPostalCode() != null && address.getPostalCode().length() > 0) {
                builder.append(", ");
                builder.append(address.getPostalCode());
            }
            addressLine = builder.toString();
        }
        return addressLine;
    }

    private static String formatAddressLines(Address address) {
        StringBuilder builder = new StringBuilder();
        if (address.getAddressLine(0) != null) {
            builder.append(address.getAddressLine(0));
        }
        if (address.getAddressLine(1) != null) {

            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(address.getAddressLine(1));
        }
        if (address.getAddressLine(2) != null) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(address.getAddressLine(2));
        }
        String addressLine = builder.toString();

        // A result made only of whitespace and the text "null" counts as empty and yields "",
        // which lets formatAddress fall back to the locality.
        if (addressLine.trim().replace("null", "").length() == 0) {
            return "";
        } else {
            return addressLine;
        }
    }

    /**
     * Joins locality and admin area as "Amsterdam, Noord-Holland", uses whichever one is non-null
     * on its own, and returns "" when both are null.
     */
    public static String formatLocality(Address address) {
        if (address.getLocality() != null && address.getAdminArea() != null) {
            return String.format("%s, %s", address.getLocality(), address.getAdminArea());
        } else if (address.getLocality() != null) {
            return address.getLocality();
        } else if (address.getAdminArea() != null) {
            return address.getAdminArea();
        } else {
            return "";
        }
    }

}
