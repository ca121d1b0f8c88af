/*
 * Fetches JSON arrays from the transit API and returns each element as a payload. Every primary
 * URL gets a query string identifying the device: push id, device type, environment, app version
 * and an MD5 check value. The current user is loaded once per instance and cached in `user`; it
 * serves both as the user record and as the source of the push id. On the first page of a full
 * load, all stored disturbances are deleted before loading. Failed requests are never retried.
 */
package nl.selvoto.travelkit.sync2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.apache.http.client.methods.HttpRequestBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.nortavel.kit.util.Md5Hash;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ProviderClient;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormsync.exception.SyncException;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;
import me.nortavel.ormsync.model.SyncedModel;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.Disturbance;
import nl.selvoto.travelkit.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransitApiSync extends BaseSyncHandler {

    /**
     * Null until the first `getUser` call; after that it is reused for the life of this handler.
     */
    protected User user;

    public static final String TAG = TransitApiSync.class.getSimpleName();

    public TransitApiSync(Context context, MutationAggregation aggregation) {
        super(context, aggregation);
    }

    @Override
    protected String getBaseUrl(MutationAggregation aggregation) {
        return "http://transit-api.example/";
    }

    @Override
    protected void addHeaders(MutationAggregation aggregation, HttpRequestBase request) {
        // super.addHeaders is not called, so only these two headers are set by this method.
        request.setHeader("Accept", "application/json");
        request.addHeader("Accept-Language", "nl, en, de, it, fr, ru, ja, es, pt, pt-PT, da, fi, nb, sv, ko, zh-Hans, zh-Hant, pl, tr, uk, ar, hr, cs, el, he, ro, sk, th, id, ms, en-GB, ca, hu, vi, en-us");
    }

    @Override
    protected List<SyncedModel> loadObjects(ProviderClient providerClient, MutationAggregation aggregation) throws SyncException {
        // A full GET clears the cached disturbances first
        if(aggregation.getBatchType() == 1) {
            // Later pages, where the last object id is nonzero, keep the rows already loaded in
            // this pass.
            if(aggregation.getLastOObjectId() == 0) {
                EntityLoader<Disturbance> disturbanceDao = new EntityLoader<Disturbance>(providerClient, Disturbance.class);
                // Passing null selection and arguments deletes every Disturbance row.
                disturbanceDao.delete(null, null);
            }
        }
        return super.loadObjects(providerClient, aggregation);
    }

    @Override
    protected List<JSONObject> buildPayloads(ProviderClient providerClient, MutationAggregation nextHandling, JSONObject response) throws SyncException {
        JSONArray array;
        List<JSONObject> rs;
        try {
            // A null reply or one without "array" gives an empty list and no error.
            if (response == null || !response.has("array")) {
                rs = new ArrayList<JSONObject>();
            } else {
                array = response.getJSONArray("array");
                rs = new ArrayList<JSONObject>();
                // Elements are added in server order; a non-object element throws and becomes a
                // SyncException.
                for (int i = 0; i < array.length(); i++) {
                    rs.add(array.getJSONObject(i));
                }
            }
            return rs;
        } catch (JSONException e1) {
            Logger.debug(TransitApiSync.class.getSimpleName(), "no proper result in source: " + response);
            throw new SyncException(e1);
        }
    }

    @Override
    public boolean shouldRetry(ServerRecord record, MutationAggregation aggregation, String response, int status) {
        return false;
    }

    @Override
    protected ServerRecord getUserRecord(MutationAggregation aggregation) {
        return getUser(aggregation);
    }


    @Override
    protected String getPrimaryUrl(MutationAggregation aggregation) {
        String rs = super.getPrimaryUrl(aggregation);
        StringBuilder url = new StringBuilder();
        url.append(rs);
        try {
            // "…/x" becomes "…/x?device_push_id=…", while "…/x?a=1" gets "&device_push_id=…".
            if (!rs.contains("?")) {
                url.append("?");
            } else {
                url.append("&");
            }
            String device_token = getUser(aggregation).getDevicePushId();
            url.append("device_push_id=").append(URLEncoder.encode(device_token, "utf-8"));
            url.append("&user[device_type]=").append("android");
            url.append("&environment=").append("production");
            url.append("&user[client_version]=");
            try {
                // The installed app's versionName is appended; if the package lookup fails, the
                // value is "error".
                PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                url.append(pinfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                url.append("error");
                e.printStackTrace();
            }

            String token = "<CHECK_SALT_PREFIX>%1$s<CHECK_SALT_SUFFIX>";
            // The check is the MD5 of the push id placed at %1$s in the template, URL-encoded like
            // the push id.
            String check = Md5Hash.md5(String.format(token, device_token));
            url.append("&check=").append(URLEncoder.encode(check, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available, so this wrap only turns the checked exception into an
            // unchecked one.
            throw new RuntimeException(e);
        }

        return url.toString();
    }

    protected User getUser(MutationAggregation aggregation) {
        // If the application has no current user, the cache stays null and the lookup is repeated
        // on the next call.
        if (user == null) {
            user = TravelKitApplication.getCurrentUser(getContext());
        }
        return user;
    }
}
