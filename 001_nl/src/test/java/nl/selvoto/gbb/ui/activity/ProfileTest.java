/*
 * Drives the profile and campaign screens from the app's start against the local servers. It
 * covers the login screen's authorization and token exchange, logout, a refused code, the
 * newsletter sign-up, the campaign page, and the buzz credit partners and claims. openProfile()
 * and openLogin() reach the screens through the drawer. approve() and redirect() act for the
 * WebView: one fetches the authorization page, the other hands its redirect to the WebView's
 * client. sync() runs each requested sync service until a condition holds, and idleUntil() only
 * runs the main looper; both fail the test after 60 seconds.
 */
package nl.selvoto.gbb.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.Mutation;

import nl.selvoto.gbb.AppStartTest;
import nl.selvoto.gbb.R;
import nl.selvoto.gbb.model.GbbEmailRegistration;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.model.BCClaim;
import nl.selvoto.travelkit.model.BCPartner;
import nl.selvoto.travelkit.model.geo.GoAboutAccessToken;
import nl.selvoto.travelkit.model.geo.GoAboutLinks;
import nl.selvoto.travelkit.planner.TravelIntents;
import nl.selvoto.travelkit.sync.TravelkitSyncService;
import nl.selvoto.travelkit.ui.activity.GoAboutLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The drawer's "Profiel" and "Mijn GBB" from the app's start: the GoAbout login through the local
 * server's authorization page and token endpoint, logout, the newsletter sign-up; the buzz credits
 * feed through its syncs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "nl.selvoto.gbb")
public class ProfileTest {

    /**
     * The application under test, which is also the context of every loader the checks use.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * One sync service controller per test, built by the first sync() call and reused by later
     * ones; JUnit's new instance for each test starts it as null.
     */
    private ServiceController<TravelkitSyncService> syncService;

    @Test
    public void profileRowOpensTheProfileLoggedOut() throws Exception {
        ProfileActivity profile = openProfile();
        // When logged out, the login layout shows and the profile layout is gone.
        assertEquals(View.VISIBLE, profile.loginLayout.getVisibility());
        assertEquals(View.GONE, profile.profileLayout.getVisibility());
        // Facebook's stand-in opens no session: the profile stays logged out
        profile.facebookLayout.performClick();
        assertEquals(View.VISIBLE, profile.loginLayout.getVisibility());
    }

    @Test
    public void goAboutLoginEndsWithTheServersTokenAndLogoutEndsIt() throws Exception {
        ProfileActivity profile = openProfile();
        GoAboutLoginActivity login = openLogin(profile);

        // the authorization page redirects to the redirect uri with a code; the WebView's client gets it
        redirect(login, approve(login));
        // Exactly one logged-in token must be stored, after which the login screen finishes with
        // RESULT_OK.
        sync(() -> loggedInTokens() == 1);
        idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The result is delivered to the profile by hand, together with the intent the profile
        // started for a result.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, profile.profileLayout.getVisibility());
        // When logged in, the profile layout and the logged-in summary text are shown.
        assertEquals(app.getString(R.string.go_about_logged_in_text), profile.summaryText.getText().toString());
        assertTrue(profile.summaryText.isShown());

        // the logout item of the profile's menu
        MenuBuilder menu = new MenuBuilder(profile);
        profile.onCreateOptionsMenu(menu);
        assertTrue(profile.onOptionsItemSelected(menu.findItem(0)));
        // Logging out clears every logged-in token and brings back the login layout.
        idleUntil(() -> loggedInTokens() == 0);
        assertEquals(View.VISIBLE, profile.loginLayout.getVisibility());
        assertFalse(profile.summaryText.isShown());
    }

    @Test
    public void refusedCodeLeavesTheUserLoggedOut() throws Exception {
        GoAboutLoginActivity login = openLogin(openProfile());
        String redirect = approve(login);
        // The code and everything after it are replaced by a code the server never issued, so the
        // token request must fail.
        redirect(login, redirect.replaceFirst("code=.*", "code=never-handed-out"));
        // The failed mutation is found by its ended state and by the bad code in its request
        // values; the server answered it with 400.
        sync(() -> refusedTokenMutation() != null);
        assertEquals(400, refusedTokenMutation().getErrorHtmlCode());
        // Once the progress bar is gone, the login screen must still be open and no token may be
        // logged in.
        idleUntil(() -> login.findViewById(Id.pbLoader).getVisibility() == View.GONE);
        assertFalse(login.isFinishing());
        assertEquals(0, loggedInTokens());
    }

    @Test
    public void newsletterSignUpReachesTheCampaignServer() throws Exception {
        ProfileActivity profile = openProfile();
        profile.newsletterButton.performClick();
        EmailRegistrationNewActivity signUp = (EmailRegistrationNewActivity) AppStartTest.next(profile);

        // an empty address gets the screen's message and is not sent
        signUp.registerButton.performClick();
        assertEquals("Ongeldig e-mailadres", signUp.emailText.getError().toString());
        assertEquals(0, new EntityLoader<GbbEmailRegistration>(app, GbbEmailRegistration.class).count());

        // The address is new on each run, because the campaign server refuses an address it
        // already has, as the end of this test shows.
        String email = "lid" + System.nanoTime() + "@example.nl";
        signUp.emailText.setText(email);
        signUp.registerButton.performClick();
        // A valid address closes the screen at once; the registration is then sent by a sync
        // mutation, which the test waits on until it has ended.
        assertTrue(signUp.isFinishing());
        sync(() -> registrationMutation() != null && registrationMutation().isEnded());
        assertEquals(3, registrationMutation().getEndState());
        // the campaign has the address: a second sign-up of it is refused
        HttpURLConnection again = (HttpURLConnection) new URL("http://www.campaign.example/").openConnection();
        // Posting the same address straight to the campaign server must now get 409, which shows
        // the sync reached it.
        again.setDoOutput(true);
        again.getOutputStream().write(("newsletteremail=" + email).getBytes("UTF-8"));
        assertEquals(409, again.getResponseCode());
    }

    @Test
    public void myGbbRowOpensTheCampaignPage() throws Exception {
        Activity planner = AppStartTest.start();
        // Drawer row 5 must be "Mijn GBB" and must open the campaign screen, whose WebView loads
        // CAMPAIGN_URL.
        assertEquals("Mijn GBB", clickRow(planner, 5));
        GbbMyGoedBezigBusActivity myGbb = (GbbMyGoedBezigBusActivity) AppStartTest.next(planner);
        assertEquals(GbbMyGoedBezigBusActivity.CAMPAIGN_URL, shadowOf((WebView) myGbb.findViewById(R.id.wvGoedBezigBus)).getLastLoadedUrl());
    }

    @Test
    public void buzzCreditPartnersAndAClaimsCodeComeFromTheServer() throws Exception {
        // A partner mutation started with no queue; the server holds two partners.
        TravelIntents.startMutation(BCPartner.class, app, null);
        sync(() -> new EntityLoader<BCPartner>(app, BCPartner.class).count() == 2);
        assertEquals(1, new EntityLoader<BCPartner>(app, BCPartner.class).query("mTitle = ?", "Fietsverhuur De Peel").list().size());

        // a stored claim gets the code and link that the server hands out for its uuid
        String uuid = "7f3c2a10-0002-4b6e-9d1a-000000000002";
        // The claim is built through its declared no-argument constructor, with its uuid field set
        // by reflection, and is stored locally before the mutation for that uuid starts.
        Constructor<BCClaim> create = BCClaim.class.getDeclaredConstructor();
        create.setAccessible(true);
        BCClaim claim = create.newInstance();
        Field uuidField = BCClaim.class.getDeclaredField("mUuid");
        uuidField.setAccessible(true);
        uuidField.set(claim, uuid);
        new EntityLoader<BCClaim>(app, BCClaim.class).insert(claim);
        TravelIntents.startMutation(BCClaim.class, app, null, new JSONObject().put("uuid", uuid));
        // The server's answer for the same uuid is fetched directly, so the test knows the code
        // and link the claim must receive.
        JSONObject answer = new JSONObject(new String(new URL("http://feed.example/buzzcredits?uuid=" + uuid).openStream().readAllBytes(), "UTF-8"));
        // Waits until exactly one stored claim has this uuid together with that code and link.
        sync(() -> new EntityLoader<BCClaim>(app, BCClaim.class).query("mUuid = ? AND mCode = ? AND mUrl = ?", uuid,
                answer.optString("code"), answer.optString("url")).list().size() == 1);
    }

    private ProfileActivity openProfile() throws Exception {
        Activity planner = AppStartTest.start();
        // Drawer row 2 must be "Profiel", and its click opens the profile.
        assertEquals("Profiel", clickRow(planner, 2));
        return (ProfileActivity) AppStartTest.next(planner);
    }

    private GoAboutLoginActivity openLogin(ProfileActivity profile) throws Exception {
        // the start's GoAbout links
        sync(() -> new EntityLoader<GoAboutLinks>(app, GoAboutLinks.class).count() > 0);
        profile.goAboutImage.performClick();
        // The login screen must be started for a result with request code 1338.
        assertEquals(1338, shadowOf(profile).peekNextStartedActivityForResult().requestCode);
        GoAboutLoginActivity login = (GoAboutLoginActivity) AppStartTest.next(profile);
        // The login screen loads its authorization page asynchronously, so openLogin returns once
        // the WebView has a URL.
        idleUntil(() -> shadowOf(webView(login)).getLastLoadedUrl() != null);
        return login;
    }

    /** The authorization page the WebView was given, as the server answers it: its redirect. */
    private String approve(GoAboutLoginActivity login) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView(login)).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the 302 itself can be read, along with its Location
        // header, the redirect URI that carries the code.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        return page.getHeaderField("Location");
    }

    /** The WebView follows a redirect: its client hears the new page start. */
    private static void redirect(GoAboutLoginActivity login, String url) {
        WebView webView = webView(login);
        // Calls onPageStarted on the WebView's client directly, as the WebView would when a
        // redirect begins loading.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }

    private static WebView webView(GoAboutLoginActivity login) {
        return (WebView) login.findViewById(Id.wvGoAboutLogin);
    }

    private int loggedInTokens() {
        // Counts the stored tokens marked as logged in.
        return new EntityLoader<GoAboutAccessToken>(app, GoAboutAccessToken.class).query("mLoggedIn = ?", Boolean.TRUE).list().size();
    }

    private Mutation refusedTokenMutation() {
        for (Mutation mutation : new EntityLoader<Mutation>(app, Mutation.class).query("o_object_class_name = ?", GoAboutAccessToken.class.getName()).list()) {
            // String.valueOf turns a null request value into the text "null", so such a mutation
            // simply does not match instead of throwing.
            if (mutation.isEnded() && String.valueOf(mutation.getRequestValues()).contains("never-handed-out")) {
                return mutation;
            }
        }
        return null;
    }

    private Mutation registrationMutation() {
        // The first stored registration mutation; callers check it for null before using it.
        return new EntityLoader<Mutation>(app, Mutation.class).query("o_object_class_name = ?", GbbEmailRegistration.class.getName()).first();
    }

    /** Android's part: the sync service started for each request, until done holds. */
    private void sync(BooleanSupplier done) throws InterruptedException {
        // Each round runs every service start the app queued, then the main looper, then sleeps 20
        // ms, until done holds or 60 seconds pass.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // The first intent builds and creates the service, and later intents go to the
                // same instance through withIntent, so state the service keeps lasts across
                // requests.
                syncService = syncService == null ? Robolectric.buildService(TravelkitSyncService.class, intent).create() : syncService.withIntent(intent);
                syncService.startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If done never held, this final check fails the test rather than letting it go on
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The same wait as sync() without starting services, for work that only needs the main
        // looper.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String clickRow(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        // The row's title is read before the click, so the caller can check which row it opened.
        String title = ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return title;
    }
}
