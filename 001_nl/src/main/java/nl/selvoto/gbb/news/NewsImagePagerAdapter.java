/*
 * Builds one pager page per news image, each showing the large image and a caption taken from the
 * image's source. Captions are cut to a character budget that the constructor computes once from
 * the screen width and the number of images. The same caption also serves as the page-indicator
 * title.
 */
package nl.selvoto.gbb.news;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.TitleProvider;

import java.util.List;

import nl.selvoto.gbb.R;
import nl.selvoto.gbb.model.NewsItemImage;

public class NewsImagePagerAdapter extends PagerAdapter implements TitleProvider {
    private LayoutInflater inflater;
    private Context context;
    private List<NewsItemImage> images;
    private final int maxChars;

    public NewsImagePagerAdapter(LayoutInflater inflater, Context context, List<NewsItemImage> images, Display display) {
        this.inflater = inflater;
        this.context = context;
        this.images = images;

        // Newer API levels report the width through Display.getSize; older ones fall back to
        // getWidth.
        int screenWidth = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = display.getWidth();
        }

        // Roughly 12px per character, less one character per image
        this.maxChars = (screenWidth / 12 )- images.size();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself as the key object.
        return view.equals(object);
    }

    @Override
    public String getTitle(int position) {
        String source = images.get(position).getSource();
        // A longer source keeps maxChars - 1 characters plus "...". With maxChars 57, a
        // 70-character source becomes 56 characters and the ellipsis, 59 in all.
        if (source.length() > this.maxChars) {
            return source.substring(0, this.maxChars -1) + "...";
        }

        return source;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions past the end of the list produce no page.
        if (images.size() <= position) {
            return null;
        }

        View layout = createPage(position);

        ((ViewPager) container).addView(layout, 0);

        return layout;
    }

    /**
     * The cast matches createPage, whose inflated root view is a RelativeLayout.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    private View createPage(int position) {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.news_detail_image, null);
        ImageView imageView = (ImageView) layout.findViewById(android.R.id.icon1);
        TextView textView = (TextView) layout.findViewById(R.id.tvImgText);
        textView.setText(getTitle(position));
        Drawable draw = images.get(position).getLargeImageDrawable(context);
        imageView.setImageDrawable(draw);
        return layout;
    }
}
