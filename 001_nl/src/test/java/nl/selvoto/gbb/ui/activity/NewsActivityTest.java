/*
 * Runs the news screens from the app's start against the local feed server. The drawer's news row
 * opens a list of the feed's articles, and a row opens an article with its image pager and web
 * link. When the feed fails, a list opened again stays empty. sync() runs each sync service the
 * app asked for and then polls on the main looper. feedStatus() sets the status the feed answers
 * with, and the finally block sets it back to 200 so later tests see a working feed.
 */
package nl.selvoto.gbb.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.FileRequest;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.util.SyncFiles;

import nl.selvoto.gbb.AppStartTest;
import nl.selvoto.gbb.R;
import nl.selvoto.gbb.model.NewsItem;
import nl.selvoto.gbb.model.NewsItemImage;
import nl.selvoto.travelkit.sync.TravelkitSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "nl.selvoto.gbb")
public class NewsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawerNewsListsTheFeedAndOpensAnArticleWithItsImages() throws Exception {
        // The app starts and finishes its first sync before the news screen is opened from the
        // planner's drawer.
        Activity planner = AppStartTest.start();
        AppStartTest.sync(planner);
        NewsActivity news = openNews(planner);

        ListView list = (ListView) news.findViewById(R.id.list);
        // The list's sync is run and the test waits until the list has rows, for up to about 20
        // seconds.
        sync(() -> list.getCount() > 0);
        // The titles must appear in the feed's order, two images must be stored, and the first
        // title must be the one item stored as breaking.
        assertEquals(List.of("Storing treinverkeer rond Den Bosch", "Nieuwe busbaan Eindhoven open", "Groene haltes in Tilburg"), titles(list));
        assertEquals(2, new EntityLoader<NewsItemImage>(app, NewsItemImage.class).count());
        assertEquals("Storing treinverkeer rond Den Bosch", new EntityLoader<NewsItem>(app, NewsItem.class).listWhere("breaking = ?", 1).get(0).getTitle());

        // Clicking the second row, position 1, must open the detail of the second article.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        NewsDetailActivity detail = (NewsDetailActivity) AppStartTest.next(news);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
        // The pager gets its adapter only after the article has loaded, so the test polls for it.
        sync(() -> pager.getAdapter() != null);
        assertEquals("Nieuwe busbaan Eindhoven open", ((TextView) detail.findViewById(android.R.id.title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(android.R.id.text1)).getText().toString().startsWith("De vrije busbaan"));
        // There must be two pages, one per stored image, and the pager must be shown.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, pager.getVisibility());

        // The view-on-web item must start a VIEW intent for the article's web address.
        detail.onMenuItemSelected(0, new RoboMenuItem(R.id.view_on_web));
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://dr.omroepbrabant.nl/nieuws/3101", web.getDataString());
        // Each image got a file request, and its file is on disk at the path the sync files give
        // for its URL.
        assertEquals(2, new EntityLoader<FileRequest>(app, FileRequest.class).listWhere("o_object_class_name = ?", NewsItemImage.class.getName()).size());
        assertTrue(SyncFiles.getFileForUrl(app, "http://dr.omroepbrabant.nl/images/large/busbaan-station.png").isFile());

        // with the feed down, the screen's failed sync leaves the list as the screen cleared it
        feedStatus(503);
        try {
            // Opening the screen again starts a sync, which now fails.
            NewsActivity again = openNews(planner);
            ListView empty = (ListView) again.findViewById(R.id.list);
            List<Mutation> failed = new ArrayList<Mutation>();
            // addAll returns true only when rows were added, so the wait ends once a news item
            // mutation with end state 4 exists. The list then stays empty and its empty view is
            // shown.
            sync(() -> failed.addAll(new EntityLoader<Mutation>(app, Mutation.class).listWhere("o_object_class_name = ? AND endstate = ?", NewsItem.class.getName(), 4)));
            assertFalse(failed.isEmpty());
            assertEquals(0, empty.getCount());
            assertEquals(View.VISIBLE, again.findViewById(android.R.id.empty).getVisibility());
        } finally {
            // Puts the feed back even when an assertion failed.
            feedStatus(200);
        }
    }

    private static NewsActivity openNews(Activity planner) throws Exception {
        ListView drawer = (ListView) planner.findViewById(android.R.id.list);
        // The drawer's rows are laid out before reading them, and row 4 must be the news row
        // before it is clicked.
        shadowOf(drawer).populateItems();
        assertEquals("Nieuws", ((TextView) drawer.getChildAt(4).findViewById(android.R.id.text1)).getText().toString());
        drawer.performItemClick(drawer.getChildAt(4), 4, drawer.getItemIdAtPosition(4));
        // AppStartTest.next returns the activity the planner started, which the cast expects to be
        // the news screen.
        return (NewsActivity) AppStartTest.next(planner);
    }

    // the feed's server answers with this status from now on (the local server's NewsEndpoints)
    private static void feedStatus(int status) throws Exception {
        // Sending the status as text to the feed's address sets the answer for later requests,
        // while this request itself gets 200.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://dr.omroepbrabant.nl/v300/frontpage.json").openConnection();
        // With output enabled, writing a body makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(String.valueOf(status).getBytes());
        assertEquals(200, connection.getResponseCode());
    }

    private void sync(BooleanSupplier done) throws InterruptedException {
        Intent service;
        // Every service start the app queued is run now, each on a newly built sync service with
        // start id 1.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(TravelkitSyncService.class, service).create().startCommand(0, 1);
        }
        // Then up to 400 rounds of running main looper work and sleeping 50 ms, about 20 seconds.
        // A timeout is silent, so the callers assert afterwards.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static List<String> titles(ListView list) {
        // populateItems lays out the rows so getChildAt can reach them; each title comes from the
        // row's title view.
        shadowOf(list).populateItems();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(android.R.id.title)).getText().toString());
        }
        return titles;
    }
}
