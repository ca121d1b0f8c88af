package nl.selvoto.gbb.ui.activity;

import static org.junit.Assert.assertEquals;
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

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.Mutation;

import nl.selvoto.gbb.AppStartTest;
import nl.selvoto.gbb.R;
import nl.selvoto.gbb.model.NewsItem;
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
        Activity planner = AppStartTest.start();
        sync(() -> new EntityLoader<Mutation>(app, Mutation.class).listWhere("endstate = ?", 0).isEmpty());
        ListView drawer = (ListView) planner.findViewById(android.R.id.list);
        shadowOf(drawer).populateItems();
        assertEquals("Nieuws", ((TextView) drawer.getChildAt(4).findViewById(android.R.id.text1)).getText().toString());
        drawer.performItemClick(drawer.getChildAt(4), 4, drawer.getItemIdAtPosition(4));
        NewsActivity news = (NewsActivity) AppStartTest.next(planner);

        ListView list = (ListView) news.findViewById(R.id.list);
        sync(() -> list.getCount() > 0);
        assertEquals(List.of("Storing treinverkeer rond Den Bosch", "Nieuwe busbaan Eindhoven open", "Groene haltes in Tilburg"), titles(list));

        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        NewsDetailActivity detail = (NewsDetailActivity) AppStartTest.next(news);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
        sync(() -> pager.getAdapter() != null);
        assertEquals("Nieuwe busbaan Eindhoven open", ((TextView) detail.findViewById(android.R.id.title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(android.R.id.text1)).getText().toString().startsWith("De vrije busbaan"));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, pager.getVisibility());

        detail.onMenuItemSelected(0, new RoboMenuItem(R.id.view_on_web));
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://dr.omroepbrabant.nl/nieuws/3101", web.getDataString());
    }

    private void sync(BooleanSupplier done) throws InterruptedException {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(TravelkitSyncService.class, service).create().startCommand(0, 1);
        }
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static List<String> titles(ListView list) {
        shadowOf(list).populateItems();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(android.R.id.title)).getText().toString());
        }
        return titles;
    }
}
