/*
 * Model for one image belonging to a NewsItem, stored in the newsitemimages table and linked to
 * its parent through news_item_id. Callers get the large image's URL, a Drawable loaded from its
 * local file, and the source text.
 */
package nl.selvoto.gbb.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;
import me.nortavel.ormsync.util.SyncFiles;

import nl.selvoto.travelkit.model.other.SyncModelBase;

@NotifyOnChange(table = "newsitemimages")
@SyncEndpoint
public class NewsItemImage extends SyncModelBase
{

    @Column(name = "title")
    @SerializedField(alias = "title")
    private String mTitle;

    /**
     * file = true with uploadable = false, whereas NewsItem's small image is marked uploadable.
     */
    @Column(name = "image_large_url")
    @SerializedField(alias = "fullScreenLink", file = true, uploadable = false)
    private String mLargeImage;

    @Column(name = "image_medium_url")
    @SerializedField(alias = "rotatorLink")
    private String mMediumImage;

    @Column(name = "description")
    @SerializedField(alias = "description")
    private String mDescription;

    /**
     * The alias string holds two names separated by a comma.
     */
    @Column(name = "news_item_id")
    @SerializedField(alias = "newsitem,newsItemId")
    private NewsItem mNewsItem;

    @Column(name = "source")
    @SerializedField(alias = "source")
    private String mSource;

    private NewsItemImage() {}

    public String getLargeImageUrl()
    {
        return mLargeImage;
    }

    public Drawable getLargeImageDrawable(Context context)
    {
        // Same two-step load as NewsItem's small image: URL to File via SyncFiles, then File to
        // Drawable.
        File largeImage = SyncFiles.getFileForUrl(context, mLargeImage);

        return SyncFiles.loadDrawable(largeImage, context);
    }

    public String getSource()
    {
        return mSource;
    }
}
