/*
 * Describes a transport mode by company, identifier, name and type, stored in the modes table and
 * linked to its lines and trip legs. The type string drives the logic: isKnownType and isHidden
 * check it against KNOWN_TYPES, isWalking checks for foot, and getIconResId turns it into a
 * drawable name.
 */
package nl.selvoto.travelkit.model;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.nortavel.kit.util.LocaleDefaults;
import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;

import nl.selvoto.travelkit.model.other.SyncModelBase;

/**
 * Transportation mode
 */
@NotifyOnChange(table = "modes")
@SyncEndpoint(path = "", idField = "mode_id")
public class Mode extends SyncModelBase {

    /**
     * Lower-case type names that count as known, matched by exact, case-sensitive equality.
     */
    public static final List<String> KNOWN_TYPES = new ArrayList<>();

    static {
        KNOWN_TYPES.add("bus");
        KNOWN_TYPES.add("tram");
        KNOWN_TYPES.add("metro");
        KNOWN_TYPES.add("ferry");
        KNOWN_TYPES.add("train");
        KNOWN_TYPES.add("tram");
    }

    @Column(name = "company")
    @SerializedField(alias = "company")
    private String mCompany;

    @Column(name = "identifier")
    @SerializedField(alias = "identifier")
    private String mIdentifier;

    @Column(name = "name")
    @SerializedField(alias = "name")
    private String mName;

    @Column(name = "type")
    @SerializedField(alias = "type")
    private String mType;

    @Column
    private List<Line> mLines;

    @Column
    private List<TripLeg> mTripLegs;

    private Mode() {
    }

    // logic

    public boolean isKnownType() {
        // A type of "Bus" or null is not known, since contains does no lower-casing.
        return KNOWN_TYPES.contains(mType);
    }

    /**
     * Looks up the drawable named "ic_" plus the type lower-cased in the app's default locale,
     * e.g. "Tram" gives ic_tram; a null type gives "ic_", and getIdentifier returns 0 when no such
     * drawable exists.
     */
    public int getIconResId(Context context) {
        Resources resources = context.getResources();
        String packageName = context.getApplicationContext().getPackageName();
        Locale locale = LocaleDefaults.getDefaultLocale();
        String type = mType == null ? "" : mType.toLowerCase(locale);
        String company = mCompany == null ? "" : mCompany.toLowerCase(locale);
        String name = mName == null ? "" : mName.toLowerCase(locale);

        // icon is chosen by type only
        return resources.getIdentifier("ic_" + type, "drawable", packageName);
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    // Read under these names too; a mode of an unknown type is hidden
    public String getKey() {
        return mType;
    }

    public int getIconResource(Context context) {
        return getIconResId(context);
    }

    public boolean isWalking() {
        // "foot" is not in KNOWN_TYPES, so a walking mode also reports isHidden as true.
        return "foot".equals(mType);
    }

    public boolean isHidden() {
        return !isKnownType();
    }
}
