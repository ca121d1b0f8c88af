/*
 * Lists news items and refreshes them from the server. setupData removes stored NewsItem entities,
 * builds a throttled list loader, and starts a NewsItem mutation that reports into requestStatus.
 * updateView keeps the progress spinner on while that queue has pending work. Once the queue is
 * empty and the loader has models, it hands them to the adapter. A tap opens NewsDetailActivity
 * with the tapped item's ids.
 */
package nl.selvoto.gbb.ui.activity;

import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.observer.AbstractListLoader;
import me.nortavel.ormsync.observer.MutationQueue;

import nl.selvoto.gbb.R;
import nl.selvoto.gbb.model.NewsItem;
import nl.selvoto.gbb.news.NewsListAdapter;
import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.planner.TravelIntents;
import nl.selvoto.travelkit.ui.activity.BaseTravelActivity;

import roboguice.inject.InjectView;

public class NewsActivity extends BaseTravelActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.list)
    private ListView newsList;

    @InjectView(android.R.id.empty)
    private ImageView emptyView;

    /**
     * Tracks the mutation started in setupData. updateView reads pendingCount to decide between
     * showing the spinner and filling the list.
     */
    private MutationQueue requestStatus;
    private AbstractListLoader<NewsItem> newsObserver;
    private NewsListAdapter newsAdapter;

    @Override
    protected void setupData() {

        requestStatus = new MutationQueue(getApplicationContext(), this);
        // The delete runs before the loader and the mutation are created, so it acts only on items
        // stored before this fetch.
        new EntityLoader<NewsItem>(getApplicationContext(), NewsItem.class)
                .delete("", new Object[0]);
        newsObserver = new NewsLoader(this, getApplicationContext(), this, NewsItem.class);
        newsObserver.setThrottle(3000);
        addOrmObserver(newsObserver);
        // The mutation reports into requestStatus, so its pending count is what gates the list
        // update in updateView.
        TravelIntents.startMutation(NewsItem.class, getApplicationContext(), requestStatus);
    }

    @Override
    protected void setupView() {
        // Android requires window features to be requested before setContentView, which is why
        // this comes first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.news_menu);

        getSupportActionBar().setIcon(DrawableIds.ic_menu);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setSubtitle(R.string.news_subtitle);

        // The spinner starts visible and is hidden in updateView only after the queue has drained.
        setSupportProgressBarIndeterminateVisibility(true);

        newsAdapter = new NewsListAdapter();
        newsList.setOnItemClickListener(this);

        // While the adapter holds no items, the list shows emptyView instead.
        newsList.setEmptyView(emptyView);
        newsList.setAdapter(newsAdapter);

        newsList.setDivider(null);
        newsList.setDividerHeight(0);

    }

    @Override
    protected void updateView() {
        // With 0 pending requests and non-null models, the spinner is hidden and the list is
        // filled. With 2 pending, only the spinner is shown. With 0 pending and null models,
        // neither branch runs and the view stays as it was.
        if(requestStatus != null && requestStatus.pendingCount() == 0 && newsObserver != null && newsObserver.getModels() != null) {
            setSupportProgressBarIndeterminateVisibility(false);
            newsAdapter.setNewsItems(newsObserver.getModels());
        }
        else if (requestStatus != null && requestStatus.pendingCount() > 0) {
            setSupportProgressBarIndeterminateVisibility(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The same position is used for both ids: the adapter's item id and the item's local id.
        startActivityWithIds(NewsDetailActivity.class, newsAdapter.getItemId(position),newsAdapter.getNewsItem(position).getLocalId());
    }
}
