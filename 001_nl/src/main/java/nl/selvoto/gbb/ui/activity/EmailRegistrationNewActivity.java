package nl.selvoto.gbb.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import me.nortavel.kit.activity.ModelActivity;
import me.nortavel.ormsync.util.SyncManager;

import nl.selvoto.gbb.R;
import nl.selvoto.gbb.model.GbbEmailRegistration;
import nl.selvoto.travelkit.TravelKitApplication;

import roboguice.inject.InjectView;

/**
 * Signs the user up for the newsletter: a valid e-mail address is stored as a registration and
 * sent to the campaign.
 */
public class EmailRegistrationNewActivity extends ModelActivity implements View.OnClickListener
{
    @InjectView(R.id.etEmail)
    EditText emailText;

    @InjectView(R.id.btnRegister)
    Button registerButton;

    @Override
    protected void setupData()
    {
    }

    @Override
    protected void setupView()
    {
        setContentView(R.layout.email_registration_new);
        registerButton.setOnClickListener(this);
    }

    @Override
    protected void updateView()
    {
    }

    @Override
    public void onClick(View view)
    {
        GbbEmailRegistration registration = new GbbEmailRegistration(emailText.getText().toString().trim());
        if (!registration.isEmailValid())
        {
            emailText.setError("Ongeldig e-mailadres");
            return;
        }
        registration.setSubscribed(true);
        // The sync of the registration looks the user up by the mutation's user id.
        SyncManager.createMutation(getApplicationContext(), null, TravelKitApplication.getCurrentUser(this).getId(), null, registration, false);
        SyncManager.startSync(getApplicationContext());
        finish();
    }
}
