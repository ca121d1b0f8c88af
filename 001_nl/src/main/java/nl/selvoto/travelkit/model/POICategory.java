/*
 * Represents a point-of-interest category with alias, name, annotation and icon files, sort index
 * and its POIs, stored in poi_categories and synced by PoiCategorySync. Two extra flags, selected
 * and all, carry no column or serialization annotations and hold in-memory state; createAll builds
 * a synthetic entry named "Toon alles" with all set. Equality and hashing include both flags
 * alongside the mapped fields.
 */
package nl.selvoto.travelkit.model;

import android.content.Context;

import java.util.List;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.model.other.SyncModelBase;
import nl.selvoto.travelkit.sync2.PoiCategorySync;

@NotifyOnChange(table = "poi_categories")
@SyncEndpoint(path = "")
public class POICategory extends SyncModelBase {

    @Column(name = "alias")
    @SerializedField(alias = "alias")
    private String mAlias;

    @Column(name = "name")
    @SerializedField(alias = "name")
    private String mName;

    @Column(name = "annotation")
    @SerializedField(alias = "annotation", file = true)
    private String mAnnotation;

    @Column(name = "icon")
    @SerializedField(alias = "icon", file = true)
    private String mIcon;

    @Column(name = "sortIndex")
    @SerializedField(alias = "sortIndex")
    private int mSortIndex;

    @Column
    private List<POI> mPois;

    private boolean selected = false;

    private boolean all = false;

    private POICategory() {
    }

    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation) {
        return new PoiCategorySync(context, mutationAggregation);
    }

    /**
     * The result has all set, name "Toon alles" and sort index -1, below any index of zero or
     * more; its other fields keep their defaults, so alias, icon and annotation are null.
     */
    public static POICategory createAll() {
        POICategory poiCategory = new POICategory();
        poiCategory.setAll(true);
        poiCategory.setName("Toon alles");
        poiCategory.setSortIndex(-1);
        return poiCategory;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getAll() {
        return all;
    }

    /**
     * Private, so only code in this class, which here means createAll, can mark a category as the
     * all entry.
     */
    private void setAll(boolean all) {
        this.all = all;
    }

    public String getName() {
        return mName;
    }

    private void setName(String name) {
        mName = name;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getAnnotation() {
        return mAnnotation;
    }

    private void setSortIndex(int sortIndex) {
        mSortIndex = sortIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof POICategory)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        POICategory that = (POICategory) o;

        if (selected != that.selected) {
            return false;
        }
        if (all != that.all) {
            return false;
        }
        // Sort index, alias, annotation, icon and name are compared; mPois is not.
        if (mSortIndex != that.mSortIndex) return false;
        if (mAlias != null ? !mAlias.equals(that.mAlias) : that.mAlias != null) return false;
        if (mAnnotation != null ? !mAnnotation.equals(that.mAnnotation) : that.mAnnotation != null)
            return false;
        if (mIcon != null ? !mIcon.equals(that.mIcon) : that.mIcon != null) return false;
        return !(mName != null ? !mName.equals(that.mName) : that.mName != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (selected ? 1 : 0);
        result = 31 * result + (all ? 1 : 0);
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mAlias != null ? mAlias.hashCode() : 0);
        result = 31 * result + (mIcon != null ? mIcon.hashCode() : 0);
        result = 31 * result + (mAnnotation != null ? mAnnotation.hashCode() : 0);
        // The hash covers the same fields that equals compares, plus the base fields.
        result = 31 * result + mSortIndex;
        return result;
    }

    // Selections are stored under the category id
    public long getKey() {
        return getId();
    }
}
