/*
 * Handles a mutation that asks for a remote file. The constructor parses the last mutation's
 * request values into a FileRequest. download fetches that request's remote file name into the
 * local path SyncFiles gives for it, using FileDownloader. applyMutation then notifies observers
 * and flags the owning object as downloaded. Success is reported through complete and failure
 * through onServerError or onConnectionError, while the base class's HTTP hooks get constant or
 * empty answers.
 */
package me.nortavel.ormsync.rest;

import org.apache.http.client.methods.HttpRequestBase;

import android.content.ContentValues;
import android.content.Context;
import android.os.SystemClock;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ProviderClient;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormsync.json.JsonMapper;
import me.nortavel.ormsync.json.JsonMappingException;
import me.nortavel.ormsync.model.FileRequest;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;
import me.nortavel.ormsync.model.SyncedModel;
import me.nortavel.ormsync.util.SyncFiles;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadHandler extends BaseSyncHandler {

    /**
     * Parsed once in the constructor; download and applyMutation both read it.
     */
    FileRequest fileRequest;
    /**
     * The aggregation's last mutation, whose id applyMutation reloads.
     */
    Mutation mutation;

    public FileDownloadHandler(Context context, MutationAggregation mutation) {
        super(context, mutation);

        // JSONException and JsonMappingException are both rethrown unchecked, so a malformed
        // request stops construction; the message carries the aggregation's new values.
        try {
            this.fileRequest = (FileRequest) new JsonMapper(FileRequest.class, "", null)
                    .fromJson(new JSONObject(mutation.getLastMutation().getRequestValues()));
            this.mutation = mutation.getLastMutation();
        } catch (JSONException ex) {
            throw new RuntimeException("json source: " + mutation.getNewValues(), ex);
        } catch (JsonMappingException ex) {
            throw new RuntimeException("json source: " + mutation.getNewValues(), ex);
        }
    }

    /**
     * Makes up to three attempts to the same target path. The first uses the original URL. The
     * second uses the URL again, with the test host swapped for the production host only if the
     * first failure was FileNotFoundException. The third, after 200 ms, uses that same URL. Only
     * the third failure is reported: FileNotFoundException as a server error, any other
     * IOException as a connection error.
     */
    @Override
    public void download() {
        FileDownloader d = new FileDownloader();

        // The path is fixed before any attempt, so every attempt writes the same file.
        String storeTo = SyncFiles.getFileForRequest(getContext(), fileRequest).getAbsolutePath();
        String fetchUrl = fileRequest.getRemoteFileName();

        try {
            d.download(fetchUrl, storeTo);
            complete();
        } catch(IOException ex) {
            // a missing file is tried again on the production host
            if(ex instanceof FileNotFoundException) {
                // String.replace changes every occurrence and leaves the URL as is when the test
                // host is absent, in which case the retry repeats the same request.
                fetchUrl = fetchUrl.replace("https://files-test.example", "https://files-production.example");
            }
            try {
                d.download(fetchUrl, storeTo);
                complete();
            } catch (IOException ex2) {
                try {
                    // sleep 200 ms and try once more
                    SystemClock.sleep(200);
                    d.download(fetchUrl, storeTo);
                    complete();
                } catch (IOException ex3) {
                    ex3.printStackTrace();
                    if (ex3 instanceof FileNotFoundException) {
                        onServerError((Exception)ex3);
                    } else {
                        onConnectionError(ex3);
                    }
                }
            }
        }
    }

    /**
     * The mutation is reloaded by id with its parent cascade relation included, so the parent
     * comes from the provider rather than from the in-memory copy.
     */
    @Override
    public void applyMutation(ProviderClient providerClient) {
        // Only state 3 is handled here; MutationController.finish also treats 3 as closing the
        // mutations. Any other value leaves nothing notified or updated.
        if(getState() == 3) {
            // notify the object of the parent cascade mutation, or the mutation itself if there is none
            Mutation parentCascadeMutationVerify = new EntityLoader<Mutation>(providerClient, Mutation.class)
                    .include("mParentCascadeMutation")
                    .findById(this.mutation.getId());
            // Only one level is followed; a parent's own parent cascade mutation is not consulted.
            Mutation parentFound = parentCascadeMutationVerify.getParentCascadeMutation();
            if(parentFound != null) {
                parentCascadeMutationVerify = parentFound;
            }
            MetaTable table = MetaTable.forClass(parentCascadeMutationVerify.getEntityClass());
            // A positive object id notifies that item's URI, e.g. 42 gives the item URI for "42";
            // zero or negative notifies the table's content URI.
            if (parentCascadeMutationVerify.getOObjectId() > 0) {
                queueNotify(table.getItemUri(Long.toString(parentCascadeMutationVerify.getOObjectId())));
            } else {
                queueNotify(table.getContentUri());
            }

            // Without a downloaded column there is nothing to flag on the owning object.
            if (fileRequest.getDownloadedColumn() != null) {
                EntityLoader loader = new EntityLoader(providerClient, fileRequest.getSyncClass());

                ContentValues values = new ContentValues();
                // The flag is written by column name straight to the provider, not through a model
                // object.
                values.put(fileRequest.getDownloadedColumn().getColumnName(), true);

                // A positive local object id matches the row by local_id, e.g. 12 gives "local_id
                // = ?" with 12; otherwise the server object id is matched against _id.
                if (this.fileRequest.getLocalOObjectId() > 0) {
                    loader.update(
                            values,
                            "local_id = ?",
                            new Object[]{this.fileRequest.getLocalOObjectId()});
                } else {
                    loader.update(
                            values,
                            "_id = ?",
                            new Object[]{this.fileRequest.getOObjectId()});
                }
            }
        }
    }

    @Override
    protected String getPrimaryUrl(MutationAggregation mutation) {
        // Returns a constant; download takes its URL from the file request instead.
        return "http://www.nothingtoseeheremovealong.com";
    }

    @Override
    protected String getBaseUrl(MutationAggregation mutation) {
        return "http://www.nothingtoseeheremovealong.com";
    }

    //unused methods
    @Override
    protected void addHeaders(MutationAggregation mutation, HttpRequestBase request) {

    }

    @Override
    protected long getRemoteId(MutationAggregation mutation, JSONObject object) {
        return 0;
    }

    @Override
    protected List<SyncedModel> loadObjects(ProviderClient providerClient, MutationAggregation mutation) {
        return null;
    }

    @Override
    protected List<JSONObject> buildPayloads(ProviderClient providerClient, MutationAggregation mutation, JSONObject json) {
        return null;
    }

    @Override
    protected void cleanup(ProviderClient providerClient, MutationAggregation mutation) {

    }

    @Override
    protected ServerRecord getUserRecord(MutationAggregation mutation) {
        return null;
    }

    @Override
    public boolean shouldRetry(ServerRecord record, MutationAggregation mutation, String resultBody, int resultCode) {
        return false;
    }
}
