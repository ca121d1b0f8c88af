/*
 * Models a contact from the Android contacts provider as a Persistable with an id, a display name
 * and its list of ContactAddress rows. Change notifications are tied to the contacts content URI,
 * and the class offers only getters.
 */
package nl.selvoto.travelkit.model.android;

import java.util.List;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormprovider.model.Persistable;

@NotifyOnChange(table = "", uri = "content://com.android.contacts/contacts")
public class Contact implements Persistable {

    @Column(primaryKey = true)
    private long mId;

    @Column(name = "display_name")
    private String mDisplayName;

    @Column()
    private List<ContactAddress> mContactAddresses;

    private Contact() {
    }



    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public long getId() {
        return mId;
    }

    public List<ContactAddress> getContactAddresses() {
        return mContactAddresses;
    }

}
