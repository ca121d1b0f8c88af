/*
 * Model for a news entry stored in the newsitems table and fetched from /frontpage.json by
 * BrabantNewsSync. Its images are held in the mNewsItemImages list relation, and each
 * NewsItemImage points back to its entry through its mNewsItem field. Getters expose the text
 * fields, and getSmallImageDrawable loads the small image from a local file.
 */
package nl.selvoto.gbb.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.List;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.rest.BaseSyncHandler;
import me.nortavel.ormsync.util.SyncFiles;

import nl.selvoto.gbb.sync.BrabantNewsSync;
import nl.selvoto.travelkit.model.other.SyncModelBase;

@NotifyOnChange(table = "newsitems")
@SyncEndpoint(path = "/frontpage.json", listRelations = "mNewsItemImages")
public class NewsItem extends SyncModelBase
{

    @Column(name = "text")
    @SerializedField(alias = "text")
    private String mText;

    @Column(name = "title")
    @SerializedField(alias = "title")
    private String mTitle;

    /**
     * Flagged file = true. getSmallImageDrawable resolves this URL to a File through SyncFiles
     * instead of reading the URL directly.
     */
    @Column(name = "image_small_url")
    @SerializedField(alias = "imageLink", file = true, uploadable = true)
    private String mSmallImageUrl;

    @Column(name = "image_medium_url")
    @SerializedField(alias = "rotatorLink")
    private String mMediumImageUrl;

    @Column(name = "source_url")
    @SerializedField(alias = "contentLink")
    private String mSourceUrl;

    @Column(name = "breaking")
    @SerializedField(alias = "breaking")
    private boolean mIsBreaking;

    /**
     * Both timestamps are stored as long values under their own columns; no method here reads
     * them.
     */
    @Column(name = "created_timestamp")
    @SerializedField(alias = "createdTimestamp")
    private long mCreatedTimestamp;

    @Column(name = "updated_timestamp")
    @SerializedField(alias = "updatedTimestamp")
    private long mUpdatedTimestamp;

    /**
     * This column has no name, unlike the other fields. The field is the relation named in the
     * class's SyncEndpoint listRelations.
     */
    @Column
    @SerializedField(alias = "images")
    private List<NewsItemImage> mNewsItemImages;

    private NewsItem() {}

    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation)
    {
        return new BrabantNewsSync(context, mutationAggregation);
    }

    public String getTitle()
    {
        return mTitle;
    }

    public Drawable getSmallImageDrawable(Context context)
    {
        // Loads in two steps: map the stored URL to a File, then build a Drawable from that file.
        // What happens for a null URL or a missing file is decided inside SyncFiles.
        File smallImage = SyncFiles.getFileForUrl(context, mSmallImageUrl);

        return SyncFiles.loadDrawable(smallImage, context);
    }

    public String getText()
    {
        return mText;
    }

    public String getSourceUrl()
    {
        return mSourceUrl;
    }

    public List<NewsItemImage> getNewsItemImages()
    {
        return mNewsItemImages;
    }

}
