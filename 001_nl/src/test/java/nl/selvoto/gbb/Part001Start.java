/*
 * The app's start runs and what it leaves behind is printed rather than asserted.
 * AppStartTest.start gives the planner, whose visible texts are printed and whose decor view is
 * drawn into a bitmap and saved, and then the sync service is started once with the intent the
 * start queued. After a fixed wait, the stored user, POI categories, links, token, push settings
 * and mutations are read back through EntityLoader and printed.
 */
package nl.selvoto.gbb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.Mutation;

import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.POICategory;
import nl.selvoto.travelkit.model.User;
import nl.selvoto.travelkit.model.WalkingRoute;
import nl.selvoto.travelkit.model.geo.GoAboutAccessToken;
import nl.selvoto.travelkit.model.geo.GoAboutLinks;
import nl.selvoto.travelkit.sync.TravelkitSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, in Robolectric: GbbApplication, then the manifest's launcher
 * (FirstActivity), 1 s, then the planner it opens. Prints what the planner shows, saves a PNG of it
 * to 001_nl/target/planner.png, runs the sync service the start asked for and prints the queued
 * mutations. Run (README, Start):
 * mvn -B verify -pl 001_nl -am -Dtest=Part001Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "nl.selvoto.gbb")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Part001Start {

    @Test
    public void start() throws Exception {
        Activity planner = AppStartTest.start();
        System.out.println("In front: " + planner.getClass().getName() + ", title " + planner.getTitle());
        printTexts(planner.getWindow().getDecorView());

        View decor = planner.getWindow().getDecorView();
        // The decor view's laid-out size sets the bitmap, and a zero width or height makes
        // createBitmap throw. Drawing real pixels needs the native graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist there.
        try (OutputStream out = new FileOutputStream("target/planner.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/planner.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");

        // Android's part: the sync service that the start asked for runs once
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(TravelkitSyncService.class, sync).create().startCommand(0, 1);
        // No condition is checked here; 100 rounds of idle plus a 50 ms sleep give the sync about
        // 5 s before anything is read.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // first() gives the stored user, and the prints below use it without a null check.
        User user = new EntityLoader<User>(planner, User.class).first();
        System.out.println("Stored: " + new EntityLoader<User>(planner, User.class).count() + " user (app " + user.getTfAppId()
                + ", push token " + user.getGcmToken() + "), " + new EntityLoader<WalkingRoute>(planner, WalkingRoute.class).count()
                + " walking routes");
        for (POICategory category : new EntityLoader<POICategory>(planner, POICategory.class).list()) {
            System.out.println("POI category from the server: " + category.getName() + " (" + category.getIcon() + ")");
        }
        GoAboutLinks links = new EntityLoader<GoAboutLinks>(planner, GoAboutLinks.class).first();
        GoAboutAccessToken token = new EntityLoader<GoAboutAccessToken>(planner, GoAboutAccessToken.class).first();
        // Links or token may be absent, and then "null" is printed in place of their fields.
        System.out.println("GoAbout links: " + (links == null ? null : "token " + links.getToken() + ", geocoder "
                + links.getGeocoder() + ", authorization " + links.getAuthorization()));
        System.out.println("GoAbout client token: " + (token == null ? null : token.getAccessToken()));
        // The notification config id is read by reflection, and setAccessible lets the read pass
        // Java's access checks.
        java.lang.reflect.Field config = User.class.getDeclaredField("mNotificationConfigId");
        config.setAccessible(true);
        System.out.println("Push server: user id " + user.getGcmServerId() + ", notification config id " + config.get(user));
        for (Mutation mutation : new EntityLoader<Mutation>(planner, Mutation.class).list()) {
            System.out.println("Mutation " + mutation.getOObjectClassName() + ": end state " + mutation.getEndState()
                    + ", error " + mutation.getError());
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Any TextView subclass, such as a Button, prints too, and empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
