/*
 * Lists every stored GbbEmailRegistration for the profile screen: loadData builds a fresh
 * EntityLoader on the loader's own context and returns its whole list, with no query or filter.
 */
package nl.selvoto.gbb.ui.activity;

import android.content.Context;

import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.observer.AbstractListLoader;
import me.nortavel.ormsync.observer.InvalidateListener;

import nl.selvoto.gbb.model.GbbEmailRegistration;

/**
 * Loads the stored newsletter registrations; the profile offers the newsletter while there is
 * none.
 */
class RegistrationLoader extends AbstractListLoader<GbbEmailRegistration>
{
    /**
     * The profile screen this loader belongs to; it is kept here but loadData does not read it.
     */
    final ProfileActivity activity;

    /**
     * The context, invalidate listener and model class go straight to AbstractListLoader; the
     * activity is only stored.
     */
    RegistrationLoader(ProfileActivity activity, Context context, InvalidateListener listener, Class<GbbEmailRegistration> model)
    {
        super(context, listener, model);
        this.activity = activity;
    }

    @Override
    public List<GbbEmailRegistration> loadData()
    {
        // A new EntityLoader is built on each call, and list() runs without a query, so every
        // stored registration is returned.
        return new EntityLoader<GbbEmailRegistration>(getContext(), GbbEmailRegistration.class).list();
    }
}
