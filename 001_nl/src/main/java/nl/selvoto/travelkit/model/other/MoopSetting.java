/*
 * Holds one named setting in the moop_settings table, with an integer and a string value, and the
 * annotation marks that table for change notification. It extends the synced model, but
 * createRequest returns null, so this model supplies no sync handler.
 */
package nl.selvoto.travelkit.model.other;

import android.content.Context;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.SyncedModel;
import me.nortavel.ormsync.rest.BaseSyncHandler;

@NotifyOnChange(table = "moop_settings")
public class MoopSetting extends SyncedModel {
    @Column(name = "int_value")
    private int mIntValue = 0;
    @Column(name = "name")
    private String mName;
    @Column(name = "string_value")
    private String mStringValue = null;

    public MoopSetting() {
    }

    public MoopSetting(String name) {
        this.mName = name;
    }

    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation) {
        return null;
    }

    public int getIntValue() {
        return this.mIntValue;
    }

    public void setIntValue(int intValue) {
        this.mIntValue = intValue;
    }

    public String getStringValue() {
        return this.mStringValue;
    }

    public void setStringValue(String stringValue) {
        this.mStringValue = stringValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MoopSetting)) {
            return false;
        }
        // Superclass state must match before the setting's own fields are compared.
        if (!super.equals(o)) {
            return false;
        }
        MoopSetting that = (MoopSetting) o;
        if (this.mIntValue != that.mIntValue) {
            return false;
        }
        // Names are compared so that two null names count as equal and a null name never equals a
        // non-null one; the string value below follows the same rule.
        if (this.mName != null) {
            if (!this.mName.equals(that.mName)) {
                return false;
            }
        } else if (that.mName != null) {
            return false;
        }
        if (this.mStringValue != null) {
            return this.mStringValue.equals(that.mStringValue);
        }
        if (that.mStringValue != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines the superclass hash with name, string value and int value using the usual
        // factor of 31, with a null field counting as 0. It uses the same fields as equals, so
        // equal settings hash alike.
        return (((((result * 31) + (this.mName != null ? this.mName.hashCode() : 0)) * 31) + (this.mStringValue != null ? this.mStringValue.hashCode() : 0)) * 31) + this.mIntValue;
    }
}
