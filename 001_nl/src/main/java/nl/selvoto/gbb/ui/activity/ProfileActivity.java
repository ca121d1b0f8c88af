/*
 * Profile screen with a navigation drawer. It shows the user signed in through Facebook, Twitter
 * or GoAbout, or a login layout when no one is signed in. It also has buttons to phone, email,
 * open the newsletter and log in with GoAbout. loginState decides which layout updateProfileView
 * shows and whether a logout menu item is added. onLoginResult sets loginState and then refreshes
 * both the view and the menu. setupView picks the startup path from SharedPreferences flags,
 * checking Facebook before Twitter. The registration observer decides the newsletter button's
 * label and what it does.
 */
package nl.selvoto.gbb.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.GraphObject;
import com.facebook.GraphUser;
import com.facebook.MoopFacebookActivity;
import com.facebook.ProfilePictureView;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.kit.model.IntentAnimation;
import me.nortavel.kit.view.CustomFontButton;
import me.nortavel.kit.view.CustomFontTextView;
import me.nortavel.ormsync.observer.AbstractListLoader;

import nl.selvoto.gbb.R;
import nl.selvoto.gbb.model.GbbEmailRegistration;
import nl.selvoto.travelkit.BoolResIds;
import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.MenuResIds;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.adapter.MenuAdapter;
import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.other.DrawerMenuItem;
import nl.selvoto.travelkit.ui.activity.BaseTravelActivity;
import nl.selvoto.travelkit.ui.activity.GoAboutLoginActivity;
import nl.selvoto.travelkit.ui.activity.MenuDrawerToggle;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

import twitter4j.User;

public class ProfileActivity extends MoopFacebookActivity implements View.OnClickListener {

    /**
     * The drawer's list. It is also the view passed to DrawerLayout to open, close and test the
     * drawer.
     */
    @InjectView(android.R.id.list)
    private ListView drawerList;
    /**
     * Loaded from TravelkitConfig in loadMenuItems, and loaded again on each onResume.
     * selectMenuItem indexes into it by list position.
     */
    List<DrawerMenuItem> menuItems;
    DrawerMenuItem selectedItem;
    MenuAdapter menuAdapter;
    private CharSequence currentTitle;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The action bar title captured before any menu selection changes it. onResume puts it back.
     */
    private CharSequence originalTitle;

    @InjectView(R.id.llLogin)
    LinearLayout loginLayout;
    @InjectView(R.id.rlFacebook)
    RelativeLayout facebookLayout;
    @InjectView(R.id.rlTwitter)
    RelativeLayout twitterLayout;
    @InjectView(R.id.imgvGoAbout)
    ImageView goAboutImage;
    @InjectView(R.id.llProfileInfo)
    LinearLayout profileInfoLayout;
    @InjectView(R.id.cftvError)
    CustomFontTextView errorText;

    @InjectView(R.id.llProfile)
    LinearLayout profileLayout;
    @InjectView(android.R.id.icon1)
    ProfilePictureView profilePicture;

    @InjectView(android.R.id.icon2)
    FrameLayout twitterIconFrame;
    @InjectView(android.R.id.title)
    CustomFontTextView nameText;
    @InjectView(R.id.cftvProfileName)
    CustomFontTextView usernameText;
    @InjectView(R.id.cftvLocation)
    CustomFontTextView locationText;
    @InjectView(R.id.cftvProfileSummary)
    CustomFontTextView summaryText;
    @InjectView(R.id.cftvTravelledDistance)
    CustomFontTextView distanceText;

    @InjectView(R.id.btnCallArriva)
    CustomFontButton callFreephoneButton;
    @InjectView(R.id.btnCallVeolia)
    CustomFontButton callInfoLineButton;
    @InjectView(R.id.btnMailVeolia)
    CustomFontButton mailServiceButton;
    @InjectView(R.id.btnNewsletter)
    CustomFontButton newsletterButton;

    /**
     * When true, onCreateOptionsMenu does not call addLogoutItem.
     */
    boolean logoutMenuAdded;
    String twitterToken;
    String twitterTokenSecret;
    /**
     * Must be non-null for updateProfileView to show the Twitter branch. Otherwise the Twitter
     * state falls through to the login layout.
     */
    User twitterUser;
    /**
     * Created lazily by showProgress and set back to null by hideProgress, so a later showProgress
     * builds a fresh dialog.
     */
    private ProgressDialog progressDialog;

    private AbstractListLoader<GbbEmailRegistration> registrationObserver;

    @InjectView(android.R.id.background)
    DrawerLayout drawerLayout;

    /**
     * The login value means no one is signed in, and isLoggedIn tests only against it.
     */
    private LoginMethod loginState = LoginMethod.login;

    // Model observer methods
    @Override
    protected void setupData() {
        // The number of registration models decides both the newsletter button label in updateView
        // and the action in openNewsletter.
        registrationObserver = new RegistrationLoader(this, this, this, GbbEmailRegistration.class);
        addOrmObserver(registrationObserver);
    }

    @Override
    protected void setupView() {
        setContentView(R.layout.profile_menu);

        callFreephoneButton.setOnClickListener(this);
        callInfoLineButton.setOnClickListener(this);
        mailServiceButton.setOnClickListener(this);
        newsletterButton.setOnClickListener(this);
        goAboutImage.setOnClickListener(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // show the company logo as icon on API 14 to 16, hide the icon otherwise
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            getSupportActionBar().setIcon(DrawableIds.ic_company_logo);
        } else {
            getSupportActionBar().setIcon(android.R.color.transparent);
        }

        facebookLayout.setOnClickListener(new ProfileButtonListener(this));
        twitterLayout.setOnClickListener(new TwitterLoginClickListener(this));

        // The Facebook flag is checked first, so if both flags are set only Facebook is used. With
        // a stored session the profile is fetched directly. Without one, a new login is opened,
        // and onSessionStateChange fetches the profile once the session opens.
        if (getApplicationContext().getSharedPreferences("facebookLoggedIn", Context.MODE_PRIVATE).getBoolean("loggedIn", false)) {
            if (getSession() != null) {
                requestFacebookProfile();
            } else {
                openFacebookLogin();
            }
        } else if (getApplicationContext().getSharedPreferences("twitterLoggedIn", Context.MODE_PRIVATE).getBoolean("loggedIn", false)) {
            loadTwitterProfile();
        } else {
            // With neither flag set, the login layout is shown first, and then
            // GoAboutTokenCheckTask is started.
            onLoginResult(null, null, LoginMethod.login);
            new GoAboutTokenCheckTask(this).start();
        }

        // Runs last, after the startup login path has been chosen.
        setupDrawer();
    }

    protected void setupDrawer() {

        // Captured here, before selectMenuItem can change the title, so onResume has a title to
        // restore.
        originalTitle = getSupportActionBar().getTitle();

        loadMenuItems();

        // Setup ActionBarDrawerToggle

        drawerToggle = new MenuDrawerToggle(this, drawerLayout, DrawableIds.ic_navigation_drawer, StringResourceIds.drawer_open, StringResourceIds.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // replace the app icon unless it should always be shown
        if (!getResources().getBoolean(BoolResIds.app_feature_always_show_app_icon)) {
            // This is the same icon rule as in setupView, applied again only when the
            // always-show-icon resource is false. Otherwise the icon set in setupView is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                getSupportActionBar().setIcon(DrawableIds.ic_company_logo);
            } else {
                getSupportActionBar().setIcon(android.R.color.transparent);
            }
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Taps on drawer entries are handled by ProfileItemClickListener.
        drawerList.setOnItemClickListener(new ProfileItemClickListener(this));

    }

    private void loadMenuItems() {

        // The selected entry comes from the intent extra, with 1 as the default. For example, if
        // the extra is missing, the item with id 1 is marked selected. If no item has that id,
        // selectedItem keeps its previous value.
        menuItems = TravelkitConfig.getInstance().getMenuItems();

        // get the currently selected item based on the ID of the item
        long menuItemId = getIntent().getIntExtra(BaseTravelActivity.EXTRA_MENU_ITEM_ID, 1);

        for (DrawerMenuItem item : menuItems) {
            // The loop stops at the first match, so only one item is marked here. Marks already
            // set on other items are not cleared by this loop.
            if (item.getId() == menuItemId) {
                item.setDefaultSelected(true);
                item.setSelected(true);
                selectedItem = item;
                break;
            }
        }

        drawerList.setDivider(null);
        drawerList.setDividerHeight(0);

        // A new adapter is built on each call, including every onResume, so the list reflects the
        // current selection flags.
        menuAdapter = new MenuAdapter(this, menuItems, null);
        drawerList.setAdapter(menuAdapter);

    }

    /**
     * position must be a valid index both into menuItems and into drawerList.
     */
    private void selectMenuItem(int position) {
        // update selected item and title, then close the drawer

        drawerList.setItemChecked(position, true);
        setTitle(menuItems.get(position).getTitle(getApplicationContext()));

        drawerLayout.closeDrawer(drawerList);

    }

    /**
     * Records originalTitle on the first call if setupDrawer has not already captured it. It then
     * stores the new title as currentTitle and shows it.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (originalTitle == null) {
            originalTitle = getSupportActionBar().getTitle();
        }
        currentTitle = title;
        getSupportActionBar().setTitle(currentTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the configuration change to the toggle so its drawer indicator follows the new
        // configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped until originalTitle has been captured. After that, each resume restores that
        // title and rebuilds the drawer menu.
        if (originalTitle != null) {
            currentTitle = originalTitle;
            getSupportActionBar().setTitle(originalTitle);
            loadMenuItems();
        }
    }

    @Override
    public IntentAnimation setAnimation() {
        return IntentAnimation.NONE;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean itemHandled = true;

        // toggle the drawer when home is pressed, close the drawer if it's open
        if (item.getItemId() == android.R.id.home) {
            if (this.drawerLayout.isDrawerOpen(drawerList)) {
                this.drawerLayout.closeDrawer(drawerList);
            } else {
                this.drawerLayout.openDrawer(drawerList);
            }
        } else if (item.getItemId() == 0 && loginState == LoginMethod.goAbout) {
            new ClearGoAboutTokenTask(this).start();
            onLoginResult(null, null, LoginMethod.login);
        } else if (!TravelkitConfig.getInstance().getUi().handleMenuItem(this, item)) {
            itemHandled = super.onOptionsItemSelected(item);
        }

        return itemHandled;
    }

    @Override
    protected void updateView() {
        // Shows the current user's travelled distance followed by the unit.
        distanceText.setText(TravelKitApplication.getCurrentUser(this).getGbbDistanceTravelled() + " km");

        // The label depends only on whether any registration exists: zero versus one or more.
        if (registrationObserver.getModels().size() == 0) {
            newsletterButton.setText("Aanmelden");
        } else {
            newsletterButton.setText("Aanmelden reeds gedaan");
        }
    }

    // Facebook methods
    @Override
    protected void onSessionStateChange(SessionState state, Exception exception) {
        // Only an opened session triggers the profile request. Closed or opening states are
        // ignored here.
        if (state.isOpened()) {
            requestFacebookProfile();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // With the drawer open, the drawer menu is inflated. Otherwise the logout item may be
        // added. True is returned in both cases so the menu is shown.
        if (drawerLayout.isDrawerOpen(drawerList)) {
            getSupportMenuInflater().inflate(MenuResIds.menu_for_drawer_open, menu);
        } else {

            if (!logoutMenuAdded) {
                addLogoutItem(menu);
            }
        }

        return true;
    }

    protected void addLogoutItem(Menu menu) {

        // The item gets id 0, which onOptionsItemSelected matches. It is added for every state
        // except login.
        if (isLoggedIn()) {
            menu.add(Menu.NONE, 0, 0, R.string.menu_logout).setIcon(R.drawable.ic_menu_set_as).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * The one method in this class that sets loginState. The view update that follows also
     * invalidates the menu, so the logout item follows the new state.
     */
    final void onLoginResult(GraphUser user, Response response, LoginMethod state) {

        loginState = state;

        updateProfileView(user, response);
    }

    private void updateProfileView(GraphUser user, Response response) {

        // The Facebook branch needs a non-null user, and it reads the graph object from response,
        // so a caller passing a user must also pass the response. A Facebook state with a null
        // user falls to the final else and shows the login layout.
        if (loginState == LoginMethod.facebook && user != null) {

            loginLayout.setVisibility(View.GONE);
            profileLayout.setVisibility(View.VISIBLE);

            GraphObject graphObject = response.getGraphObject();

            twitterIconFrame.setVisibility(View.GONE);

            profilePicture.setVisibility(View.VISIBLE);
            profilePicture.setCropped(true);
            profilePicture.setPresetSize(ProfilePictureView.NORMAL);
            profilePicture.setUserId(user.getId());

            // The middle name is added with its spaces only when present. For example, first,
            // null, last gives "first last", while first, mid, last gives "first mid last".
            nameText.setText(user.getFirstName() + (user.getMiddleName() == null ? "" : " " + user.getMiddleName()) + " " + user.getLastName());
            usernameText.setText(user.getUsername());

            profileInfoLayout.setVisibility(View.VISIBLE);
            // If the user shares his location then show that in Profile Menu
            // If not then don't show anything (i.e field will be empty)
            try {
                // The location shown is the name field of the location object in the user's JSON.
                // It stays empty when the property is absent.
                if (graphObject.getProperty("location") != null) {
                    JSONObject place = graphObject.getInnerJSONObject().getJSONObject("location");
                    locationText.setText(place.getString("name"));
                } else locationText.setText("");
            } catch (JSONException exception) {
                throw new RuntimeException();
            }

            // The bio text is shown when present, and an empty string otherwise.
            if (graphObject.getProperty("bio") != null) {
                summaryText.setText(graphObject.getProperty("bio").toString());
            } else summaryText.setText("");

        } else if (loginState == LoginMethod.twitter && twitterUser != null) {

            loginLayout.setVisibility(View.GONE);
            profileLayout.setVisibility(View.VISIBLE);

            // Twitter uses twitterIconFrame for the picture, filled by ProfileImageTask, instead
            // of the Facebook picture view.
            profilePicture.setVisibility(View.GONE);

            twitterIconFrame.setVisibility(View.VISIBLE);
            new ProfileImageTask(this).execute();

            nameText.setText(twitterUser.getName());
            // The screen name is shown with a leading "@".
            usernameText.setText("@" + twitterUser.getScreenName());
            locationText.setText(twitterUser.getLocation());

            profileInfoLayout.setVisibility(View.VISIBLE);

            summaryText.setText(twitterUser.getDescription());
        } else if (loginState == LoginMethod.goAbout) {
            loginLayout.setVisibility(View.GONE);
            profileLayout.setVisibility(View.VISIBLE);

            profileInfoLayout.setVisibility(View.GONE);

            summaryText.setText(getResources().getString(R.string.go_about_logged_in_text));
            profilePicture.setVisibility(View.GONE);

            twitterIconFrame.setVisibility(View.GONE);
        } else {
            profileLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }

        // Makes onCreateOptionsMenu run again, so the logout item is added or left out to match
        // the new loginState.
        supportInvalidateOptionsMenu();
    }

    private Boolean isLoggedIn() {
        if (loginState != LoginMethod.login) {
            return true;
        }
        return false;
    }

    /**
     * Asks for the current user through the active session. FacebookUserCallback receives the
     * answer.
     */
    private void requestFacebookProfile() {
        Request.Callback callback = new FacebookUserCallback(this);

        Request request = Request.newMeRequest(getSession(), callback);
        Request.executeBatchAsync(request);
    }

    final void openFacebookLogin() {
        List<String> permissions = new ArrayList<String>();
        permissions.add("email");
        permissions.add("user_about_me");
        permissions.add("user_location");
        // A session still in the OPENING state is closed before a new read session is opened with
        // the three permissions above.
        if ((getSession() != null) && (getSession().getState() == SessionState.OPENING)) {
            getSession().close();
        }

        openSessionForRead(getString(R.string.facebook_app_id), permissions);
    }

    /**
     * The dialog is reused if it exists and shown only if it is not already showing. It cannot be
     * cancelled by the user.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(getString(R.string.welcome_busy));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * RESULT_OK is set even when no dialog was showing.
     */
    final void hideProgress() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        setResult(RESULT_OK);
    }

    private void showAlert(CharSequence title, CharSequence message) {

        // A showing progress dialog is dismissed and replaced by a new one that is not shown. The
        // alert's OK button is handled by FinishOnClickListener.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = new ProgressDialog(this);
        }
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(title).setCancelable(false).setPositiveButton(R.string.ok, new FinishOnClickListener(this)).setMessage(message).show();
    }

    // Twitter methods
    private void loadTwitterProfile() {
        showProgress();

        // The token and secret come from the Twitter preferences, with empty strings when absent.
        // They are read before FetchTwitterUserTask is started.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("twitterLoggedIn", Context.MODE_PRIVATE);
        twitterToken = prefs.getString("token", "");
        twitterTokenSecret = prefs.getString("tokenSecret", "");

        new FetchTwitterUserTask(ProfileActivity.this).execute();
    }

    // Shared methods
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With RESULT_OK, code 1337 reloads the Twitter profile. Code 1338, which onClick uses to
        // start GoAboutLoginActivity, switches to the GoAbout state. Other OK results go to the
        // base class. Results that are not OK are not passed on at all.
        if (resultCode == RESULT_OK && requestCode == 1337) {
            loadTwitterProfile();
        } else if (resultCode == RESULT_OK && requestCode == 1338) {
            onLoginResult(null, null, LoginMethod.goAbout);
        } else if (resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Button handlers
    @Override
    public void onClick(View view) {
        // Buttons are matched by identity against the injected views.
        if (view == callFreephoneButton) {
            callFreephone();
        } else if (view == callInfoLineButton) {
            callInfoLine();
        } else if (view == mailServiceButton) {
            mailCustomerService();
        } else if (view == newsletterButton) {
            openNewsletter();
        } else if (view == goAboutImage) {
            startActivityForResult(new Intent(getApplicationContext(), GoAboutLoginActivity.class), 1338);
        }
    }

    public void openNewsletter() {
        // Opens the registration screen only when no registration exists. Otherwise it shows a
        // long toast instead.
        if (registrationObserver.getModels().size() == 0) {
            startActivity(new Intent(this, EmailRegistrationNewActivity.class));
        } else {
            Toast.makeText(this, "Log uit met de knop rechts bovenin om u opnieuw te kunnen aanmelden voor de nieuwsbrief", Toast.LENGTH_LONG).show();
        }
    }

    public void callInfoLine() {
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
        startActivity(new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:09001234567")));
    }

    public void callFreephone() {
        startActivity(new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:08001234567")));
    }

    public void mailCustomerService() {
        // Sends through a chooser, so the user picks the app. The subject and recipient are
        // prefilled.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Vraag/opmerking over de Streekreis app");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"service@transit.example"});
        startActivity(Intent.createChooser(intent, getString(R.string.settings_email_chooser_title)));
    }
}
