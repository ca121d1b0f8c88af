package nl.selvoto.gbb.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import me.nortavel.kit.activity.ModelActivity;
import me.nortavel.kit.model.IntentAnimation;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.FileRequest;
import me.nortavel.ormsync.observer.AbstractListLoader;
import me.nortavel.ormsync.observer.MutationQueue;

import nl.selvoto.gbb.R;
import nl.selvoto.gbb.feed.NewsSync;
import nl.selvoto.gbb.model.NewsItem;
import nl.selvoto.gbb.model.NewsItemImage;
import nl.selvoto.gbb.news.NewsImagePagerAdapter;

import roboguice.inject.InjectView;

/**
 * Shows one news item's title, body and images. Images appear in a pager once their downloads are
 * no longer waiting.
 */
public class NewsDetailActivity extends ModelActivity {

    private NewsItem newsItem;

    @InjectView(android.R.id.title)
    private TextView titleView;

    @InjectView(android.R.id.text1)
    private TextView bodyView;

    @InjectView(R.id.llLoadingSpinner)
    private LinearLayout loadingSpinner;

    @InjectView(R.id.viewpager)
    private ViewPager viewPager;

    @InjectView(R.id.indicator)
    private CirclePageIndicator indicator;

    private NewsImagePagerAdapter imagePagerAdapter;

    private AbstractListLoader<FileRequest> fileRequestObserver;
    private MutationQueue downloadStatus;

    private boolean indicatorAttached = false;

    @Override
    protected void setupData() {

        // Observes file requests so updateView runs again as image downloads progress.
        fileRequestObserver = new FileRequestLoader(this, getApplicationContext(), this, FileRequest.class);
        addOrmObserver(fileRequestObserver);

        // Images are included up front because setupView and updateView read them. findById may
        // give null, so the later code checks newsItem.
        newsItem = new EntityLoader<NewsItem>(getApplicationContext(), NewsItem.class)
                .include("mNewsItemImages")
                .findById(getModelId());

        downloadStatus = NewsSync.syncNewsImages(this, getApplicationContext(), newsItem);
    }

    @Override
    protected void setupView() {
        setContentView(R.layout.news_detail);
        setTitle(R.string.news_title);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // if the news item has images, change the size of the ViewPager to make sure the
        // elements are located nicely on the page.
        if(newsItem != null && newsItem.getNewsItemImages() != null) {
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            // Gives the pager a 16:9 height from the screen width. For example, a width of 720
            // gives 720 / 16 * 9 = 405.
            int imageHeight = (int) ((double) wm.getDefaultDisplay().getWidth() / 16 * 9);

            // Applied only if the height stays below 70% of the screen height. A 720x1280 screen
            // gives 405 < 896, so it is applied. In landscape, 1280 wide gives 720, which is not
            // below 504, so the layout's own height is kept.
            if(imageHeight < wm.getDefaultDisplay().getHeight() * 0.7) {
                viewPager.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        imageHeight
                ));

                // The spinner gets the same height as the pager, so swapping one for the other
                // doesn't shift the text below.
                loadingSpinner.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        imageHeight
                ));
            }
        }
    }

    @Override
    protected void updateView() {

        if (newsItem != null) {

            // load the title and body of the News Item into the view
            titleView.setText(Html.fromHtml(newsItem.getTitle()).toString().trim());
            // Html.fromHtml drops the markup, so only plain text is shown.
            bodyView.setText(Html.fromHtml(newsItem.getText() == null ? "" : newsItem.getText()).toString());

            // check if the news item has images that have all been downloaded
            List<NewsItemImage> images = newsItem.getNewsItemImages();
            // The adapter is built once, on the first update where downloads are no longer waiting. If
            // images is null, neither branch runs and the spinner stays visible.
            if (images != null && images.size() > 0 && ! downloadStatus.isWaiting()) {

                // setup the pager adapter with the news item images
                if (imagePagerAdapter == null) {
                    imagePagerAdapter = new NewsImagePagerAdapter(getLayoutInflater(), getApplicationContext(), newsItem.getNewsItemImages(),
                            ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
                                    .getDefaultDisplay());

                    viewPager.setAdapter(imagePagerAdapter);
                }

                // if the indicator has not been setup before, attach it to the pager
                if(! indicatorAttached && images.size() > 1) {
                    indicator.setViewPager(viewPager);
                    indicatorAttached = true;
                }

                // finally, hide the loading spinner and show the ViewPager
                loadingSpinner.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);

            } else if(images != null && images.size() == 0) {
                // this news item has no attached images, hide the loading spinner and the ViewPager
                loadingSpinner.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public IntentAnimation setAnimation() {
        return IntentAnimation.SLIDE_HORIZONTAL;
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {

        getSupportMenuInflater().inflate(R.menu.news_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        boolean itemHandled = true;

        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.view_on_web && newsItem != null &&
                newsItem.getSourceUrl() != null) {
            // The web option only acts when a source URL exists. Otherwise it falls through to the
            // superclass.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newsItem.getSourceUrl())));
        } else {
            itemHandled = super.onMenuItemSelected(featureId, item);
        }

        return itemHandled;
    }
}
