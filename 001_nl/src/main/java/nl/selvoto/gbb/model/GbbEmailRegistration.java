/*
 * Model for an email registration that is stored in the gbb_email_registrations table and synced
 * through GoedBezigBusSync. It holds an address and a subscribed flag and checks the address
 * against a regular expression. Equality and hashing use both fields plus whatever the superclass
 * compares.
 */
package nl.selvoto.gbb.model;

import android.content.Context;

import java.util.regex.Pattern;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.gbb.sync.GoedBezigBusSync;
import nl.selvoto.travelkit.model.other.SyncModelBase;

@NotifyOnChange(table = "gbb_email_registrations")
@SyncEndpoint
public class GbbEmailRegistration extends SyncModelBase
{

    @Column(name = "email")
    @SerializedField(alias = "newsletteremail", modeMask = 2)
    private String mEmail;

    /**
     * Has a column but, unlike mEmail, carries no SerializedField annotation.
     */
    @Column(name = "subscribed")
    private boolean mSubscribed;

    private GbbEmailRegistration() {}

    public GbbEmailRegistration(String email)
    {
        mEmail = email;
    }

    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation)
    {
        return new GoedBezigBusSync(context, mutationAggregation);
    }

    public boolean isEmailValid()
    {
        return Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(mEmail).matches();
    }

    public void setSubscribed(boolean subscribed)
    {
        mSubscribed = subscribed;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof GbbEmailRegistration)) return false;
        // Both objects must also pass the superclass's equality check before the two fields are
        // compared.
        if (!super.equals(o)) return false;

        GbbEmailRegistration that = (GbbEmailRegistration) o;

        if (mSubscribed != that.mSubscribed) return false;
        if (mEmail != null ? !mEmail.equals(that.mEmail) : that.mEmail != null) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Mirrors equals: a null email adds 0, and subscribed adds 1 or 0, each step multiplied by
        // 31.
        result = 31 * result + (mEmail != null ? mEmail.hashCode() : 0);
        result = 31 * result + (mSubscribed ? 1 : 0);
        return result;
    }
}
