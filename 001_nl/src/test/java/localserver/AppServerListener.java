package localserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the local server for the app's hosts once per test JVM (surefire's listener), outside
 * Robolectric's sandbox: tests reach it over HTTP only, as the app does.
 */
public class AppServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        AppServer.startOnce();
    }
}
