/*
 * Turns aggregated mutations into requests to the travel feed API and checks the replies. The URL
 * combines the entity's table name, an optional parent path and, for some batch types, a record id
 * and a query string built from the mutation's request values. Each request carries account, app
 * and device headers, a product selection chosen by account or by travel mode, and a hash based on
 * the current time. A reply becomes one payload unless it holds an error whose code is not 2001.
 */
package nl.selvoto.travelkit.sync2;

import org.apache.http.Header;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import me.nortavel.kit.util.Md5Hash;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ProviderClient;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormsync.exception.SyncException;
import me.nortavel.ormsync.json.JsonSyncException;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.BoolResIds;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelFeedSource extends BaseSyncHandler {

    /**
     * Filled once by getUser and then reused by the headers, the crash reports and the base class.
     */
    private User user;

    public static final String TAG = TravelFeedSource.class.getSimpleName();

    /*
        Helper function - users are assumed to be obtained through a mutation
     */
    @Override
    protected ServerRecord getUserRecord(MutationAggregation m) {
        // Returns the same cached User record that the headers use.
        return getUser(m);
    }


    public TravelFeedSource(Context context, MutationAggregation m) {
        super(context, m);
    }

    @Override
    protected String getBaseUrl(MutationAggregation m) {
        // getPrimaryUrl prepends this fixed base to every request URL.
        return "http://api.example/";
    }

    @Override
    protected String getPrimaryUrl(MutationAggregation m) {
        StringBuilder sb = new StringBuilder();

        sb.append(getBaseUrl(m));

        // Entities that declare a parent field get the parent path inserted before their own table
        // name.
        if ((m.getMetaEntity().getParentField() != null)) {
            appendEntityPath(sb, m);
        }
        sb.append(m.getMetaEntity().getTableName());

        // these request types address a single record by its id
        switch (m.getBatchType()) {
            case 1:
            case 3:
            case 4:
                // A remote id of 0 adds no id segment. For example, table trips with id 42 gives
                // trips/42, while id 0 gives just trips.
                long remoteId = m.getFirstMutation().getOObjectId();
                if (remoteId != 0) {
                    sb.append("/");
                    sb.append(Long.toString(remoteId));
                }
                break;

        }

        // request type 1 sends its request values as a query string
        if (m.getBatchType() == 1) {
            if (m.getFirstMutation().getRequestValues() != null) {
                sb.append("?");
                try {
                    // Each request value becomes a URL-encoded key=value pair, with '&' between
                    // pairs and none after the last; {"from":"a b"} gives ?from=a+b.
                    JSONObject getData = new JSONObject(m.getFirstMutation().getRequestValues());
                    Iterator<String> keysIt = getData.keys();

                    while (keysIt.hasNext()) {
                        String key = keysIt.next();
                        String encKey = URLEncoder.encode(key, "utf-8");

                        String value = getData.getString(key);
                        String encValue = URLEncoder.encode(value, "utf-8");

                        sb.append(encKey);
                        sb.append("=");
                        sb.append(encValue);

                        if (keysIt.hasNext()) {
                            sb.append("&");
                        }
                    }
                } catch (JSONException e) {
                    // Request values that cannot be parsed fail the sync, with the mutation's id
                    // attached.
                    throw new JsonSyncException(m.getFirstMutation().getId(), "read request values from a GET Mutation", e);
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a standard charset, so this branch is not expected to run.
                    throw new RuntimeException(e);
                }
            }
        }

        return sb.toString();
    }

    @Override
    protected void addHeaders(MutationAggregation m, org.apache.http.client.methods.HttpRequestBase request) {
        try {
            Logger.info(TAG, "************ Header Values:");

            // Both values come from this app's package info; if that lookup throws, none of the
            // headers below are set.
            String appVersionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            int appVersionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;

            request.setHeader("accountId", getUser(m).getAccountId());
            request.setHeader("appId", getUser(m).getAppId());
            request.setHeader("customerId", getUser(m).getCustomerId());
            request.setHeader("AndroidAppVersionCode", Integer.toString(appVersionCode));
            request.setHeader("AndroidAppVersionName", appVersionName);
            request.setHeader("travelFeedVersion", "1.6");
            request.setHeader("deviceName", Build.MANUFACTURER + " - " + Build.MODEL);

            // The product headers are chosen in order: one specific account, then the geocoder
            // feature flag, then the other account ids. The first match wins, so the feature flag
            // takes priority over the later account checks.
            if ("20120704-Radiuz".equals(getUser(m).getAccountId())) {
                request.setHeader("products", "tripAdvice-goAbout-V2,combined-google");
                request.setHeader("PoiProducts", "pois-multiple-locations");
            } else if (getContext().getResources().getBoolean(BoolResIds.app_feature_goabout_geocoder)) {
                    request.setHeader("products", "tripAdvice-goAbout-V2");
                    request.setHeader("PoiProducts", "pois-multiple-locations");
            } else if ("20121119-Workaway".equals(getUser(m).getAccountId())) {
                try {
                    JSONObject extr = null;

                    // Modes are read from the mutation's new values; when there is no modes entry,
                    // both product groups are requested.
                    if (m.getNewValues() != null) {
                        extr = new JSONObject(m.getNewValues());
                    }

                    if (extr != null && extr.has("modes")) {
                        String modeStr = extr.getString("modes");
                        String products = "";

                        // Products are chosen by substring checks. For example, modes "bus,foot"
                        // give both products joined by a comma, while modes matching neither group
                        // give an empty header.
                        if (modeStr.contains("bus") || modeStr.contains("train") || modeStr.contains("tram") || modeStr.contains("metro") || modeStr.contains("ferry")) {
                            products += "ovTripAdvice-9292ov-V2";
                        }

                        if (modeStr.contains("car") || modeStr.contains("bike") || modeStr.contains("foot")) {
                            if (products.length() == 0) {
                                products += "combined-google";
                            } else {
                                products += ",combined-google";
                            }
                        }

                        request.setHeader("products", products);
                    } else {
                        request.setHeader("products", "ovTripAdvice-9292ov-V2,combined-google");
                    }
                } catch (JSONException e1) {
                    throw new RuntimeException(e1);
                }
            } else if ("20121119-Workaway".equals(getUser(m).getAccountId())) {
                request.setHeader("products", "tripAdvice-goAbout");
            } else if ("20120703-GVB".equals(getUser(m).getAccountId())) {
                request.setHeader("products", "ovTripAdvice-9292ov-V2");
            }


            request.setHeader("deviceName", Build.MANUFACTURER + " - " + Build.MODEL);

            //noinspection ConstantConditions
            Date d = Calendar.getInstance().getTime();
            // The hash covers a fixed salt plus the local time to the minute in ddMMyyyyHHmm form,
            // so it changes once per minute and depends on the device clock.
            request.setHeader("authHash", Md5Hash.md5("AUTH_HASH_SALT_PLACEHOLDER" + new SimpleDateFormat("ddMMyyyyHHmm").format(d)));

            for (Header h : request.getAllHeaders()) {
                // the auth hash itself is not written to the log
                Logger.debug(TAG, h.getName() + " = " + ("authHash".equals(h.getName()) ? "***" : h.getValue()));
            }
            Logger.info(TAG, "************");

        } catch (PackageManager.NameNotFoundException e) {
            // If the package entry is missing, the error is only printed and the request goes out
            // without these headers.
            e.printStackTrace();
        }
    }

    @Override
    protected List<JSONObject> buildPayloads(ProviderClient resolver, MutationAggregation m, JSONObject jSource) throws SyncException {
        List<JSONObject> objects = new ArrayList<JSONObject>();

        if (jSource == null) {
            throw new SyncException("jSource is null");
        } else {
            if (jSource.has("error")) {
                try {
                    // An error object is tolerated only when its code is the string "2001". Any
                    // other error, or one without a code, fails the sync with the error's text.
                    if (jSource.getJSONObject("error").has("code")
                            && jSource.getJSONObject("error").getString("code").equals("2001")) {
                        // error code 2001 is not treated as a failure
                    } else {

                        try {
                            throw new SyncException(jSource.get("error").toString());
                        } catch (JSONException e) {
                            throw new SyncException(e);
                        }
                    }
                } catch (JSONException e) {
                    throw new SyncException(e);
                }
            }

            // The whole reply, including a tolerated 2001 error, becomes the single payload.
            objects.add(jSource);
        }

        return objects;
    }

    @Override
    protected long getRemoteId(MutationAggregation m, JSONObject jObject) {
        // The remote id comes from the batch's last mutation, not from the reply JSON.
        return m.getLastOObjectId();
    }

    @Override
    protected void cleanup(ProviderClient p, MutationAggregation m) {
        // Cleanup ignores the provider client and only calls complete().
        complete();
    }

    @Override
    public boolean shouldRetry(ServerRecord serverRecord, MutationAggregation m, String jSource, int resultCode) {
        // Returns true for any 2xx code; for example, 204 gives true and 500 gives false.
        return (resultCode >= 200 && resultCode < 300);
    }

    protected User getUser(MutationAggregation m) {
        // The lookup uses the first mutation's user id first and the app's current user second.
        // The result is cached, so later batches on this handler reuse the first user found.
        if (user == null) {
            user = (new EntityLoader<User>(getContext(), User.class)).findById(m.getFirstMutation().getUserId());
        }

        if (user == null) {
            user = TravelKitApplication.getCurrentUser(getContext());
        }

        return user;
    }

    @Override
    protected void reportToCrashlytics(Exception e) {
        // Details are logged only when shouldRetry accepts the last result code, that is a 2xx
        // status. They cover the response body, the code, the first mutation and each stack frame.
        if (shouldRetry(getUser(syncRequest), syncRequest, getResultBody(), getResultCode())) {
            com.crashlytics.android.Crashlytics.log("http_source: " + getResultBody());
            com.crashlytics.android.Crashlytics.log("http_result_code: " + Integer.toString(getResultCode()));
            com.crashlytics.android.Crashlytics.log("m: " + syncRequest.getFirstMutation().toString());

            if (e.getStackTrace() != null) {
                com.crashlytics.android.Crashlytics.log("stacktrace: ");

                for (StackTraceElement ste : e.getStackTrace()) {
                    com.crashlytics.android.Crashlytics.log(ste.toString());
                }
            }

            com.crashlytics.android.Crashlytics.getInstance().d();

        }
    }
}
