/*
 * Settings screen with rows for the home location, feedback by email, an optional
 * card-number/access-code section and a login checkbox. setupView looks up the views and registers
 * this activity as their listener, and onClick tells the rows apart by view identity. Choosing a
 * home location goes through LocationChooseActivity with request code 1, and the returned id is
 * saved by SaveUserLocationTask. Checking the box starts the login screen with request code 1338,
 * and unchecking it starts LoggedInTokenTask. The login result then sets the box to match.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.User;

import me.nortavel.kit.util.ActivityFinder;

public class SettingsActivity extends BaseTravelActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    protected RelativeLayout feedbackLayout;

    protected TextView homeLocationTitle;

    protected TextView homeLocationSubtitle;

    private RelativeLayout homeLocationLayout;

    private RelativeLayout cardNumberLayout;

    /**
     * Looked up in setupView and possibly absent from the layout, which is why its listener is
     * attached only when the view is found.
     */
    private CheckBox goAboutLoginCheckBox;

    @Override
	protected void setupView() {
		setContentView(Layout.settings_menu);

		homeLocationLayout = (RelativeLayout) findViewById(Id.relHomeLocation);
		homeLocationLayout.setOnClickListener(this);
        homeLocationTitle = (TextView) findViewById(Id.txtvHomeLocationTitle);
        homeLocationSubtitle = (TextView) findViewById(Id.txtvHomeLocationSubtitle);

        goAboutLoginCheckBox = (CheckBox) findViewById(Id.cbGoAboutLogin);

        LinearLayout accessCodeLayout = (LinearLayout) findViewById(Id.linAccessCode);
        cardNumberLayout = (RelativeLayout) findViewById(Id.relCardnumber);

        TextView cardNumberTitle = (TextView) findViewById(Id.txtvCardnumberTitle);

        feedbackLayout = (RelativeLayout) findViewById(Id.relFeedback);
        feedbackLayout.setOnClickListener(this);

        if (goAboutLoginCheckBox != null) {
            goAboutLoginCheckBox.setOnCheckedChangeListener(this);
        }

        // The access-code section appears only when the API key equals this fixed literal. Only in
        // that case is the card-number row clickable and filled with the user's customer id, when
        // one exists.
        if (TravelKitApplication.getApiKey().equals("YOUR_API_KEY")) {
            accessCodeLayout.setVisibility(View.VISIBLE);
            cardNumberLayout.setOnClickListener(this);

            final User user = TravelKitApplication.getCurrentUser(this);

            if (user.getTfCustomerId() != null) {
                cardNumberTitle.setText(user.getTfCustomerId());
            }
        } else {
            accessCodeLayout.setVisibility(View.GONE);
        }
	}

	/**
	 * Fills the home location rows only when the loaded user has a home location; otherwise the
	 * layout's own text stays.
	 */
	@Override
	protected void onUserLoaded() {
        if (user.getHomeTravelLocation() != null) {
            homeLocationTitle.setText(user.getHomeTravelLocation().getDisplayTitle());
            homeLocationSubtitle.setText(user.getHomeTravelLocation().getSubtitle());
        }
	}

    @Override
    public void onClick(View v) {
        if (v == homeLocationLayout) {
            Intent intent = new Intent(this, ActivityFinder.findActivityClass(this, LocationChooseActivity.class));
            intent.putExtra(LocationChooseActivity.EXTRA_LOCATION_TYPE, 3);

            // Request code 1 is the one onActivityResult matches to save the chosen location.
            startActivityForResult(intent, 1);
        }
        else if (v == cardNumberLayout) {
            TravelkitConfig.getInstance().onSettingsOpened(this);
        } else if (v == feedbackLayout) {
            // A send intent of type text/html with subject and addressee from resources, wrapped
            // in a chooser so the user picks the mail app each time.
            Intent Email = new Intent(Intent.ACTION_SEND);
            Email.setType("text/html");
            Email.putExtra(Intent.EXTRA_SUBJECT, getString(StringResourceIds.settings_email_subject));
            Email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(StringResourceIds.settings_email_addressee)});

            startActivity(Intent.createChooser(Email, getString(StringResourceIds.settings_email_chooser_title)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1) {

            // The -1 default is never returned, because the extra's presence is checked first.
            if (data.hasExtra(LocationChooseActivity.EXTRA_LOCATION_ID)) {
                long locationId = data.getLongExtra(LocationChooseActivity.EXTRA_LOCATION_ID, -1);
                SaveUserLocationTask task = new SaveUserLocationTask(this, locationId);
                task.execute();
            }

        } else if (resultCode == RESULT_OK && requestCode == 1338) {
            goAboutLoginCheckBox.setChecked(true);

        } else if (requestCode == 1338) {

            goAboutLoginCheckBox.setChecked(false);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called for user taps and also for setChecked calls from onActivityResult, whenever the state
     * actually changes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {

            Intent LoginIntent = new Intent(SettingsActivity.this, GoAboutLoginActivity.class);
            startActivityForResult(LoginIntent, 1338);
        }
        else {

            LoggedInTokenTask logoutTask = new LoggedInTokenTask(this);
            logoutTask.start();
        }

    }
}
