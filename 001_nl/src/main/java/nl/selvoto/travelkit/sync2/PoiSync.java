/*
 * Posts a query body to the travel feed and turns the reply's "pois" array into normalized
 * records, one payload per entry. The request URL has its query string removed, and the body is
 * the raw "postbody" string from the first mutation. `createRequest` picks POST, PUT or DELETE
 * from the batch type, which the entity's write method can override, then sets the JSON headers.
 */
package nl.selvoto.travelkit.sync2;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.HttpEntity;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import me.nortavel.ormprovider.loader.ProviderClient;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormsync.exception.SyncException;
import me.nortavel.ormsync.model.MutationAggregation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiSync extends TravelFeedSource {

    public PoiSync(Context context, MutationAggregation aggregation) {
        super(context, aggregation);
    }

    @Override
    protected String getPrimaryUrl(MutationAggregation aggregation) {
        String url = super.getPrimaryUrl(aggregation);
        // Splitting on a literal '?' keeps only the path, so ".../pois?a=1" becomes ".../pois"; a
        // URL without '?' is returned whole.
        String[] url_parts = url.split("\\?");
        return url_parts[0];
    }

    @Override
    protected List<JSONObject> buildPayloads(ProviderClient pc, MutationAggregation nextHandling, JSONObject response) throws SyncException {
        try {
            List<JSONObject> rs = new ArrayList<JSONObject>();
            // A missing "pois" array, or a non-object entry, becomes a SyncException.
            JSONArray pois = response.getJSONArray("pois");

            for(int index = 0; index < pois.length(); index++) {
                JSONObject poi = pois.getJSONObject(index);
                JSONObject poiRecord = normalizeObject(poi, nextHandling);

                rs.add(poiRecord);
            }

            Logger.debug(PoiSync.class.getSimpleName(), rs.toString());

            return rs;
        } catch (JSONException e1) {
            throw new SyncException(e1);
        }
    }

    @Override
    protected void addHeaders(MutationAggregation nextHandling, HttpRequestBase request) {
        super.addHeaders(nextHandling, request);
        // Any customerId header set by the base class is removed before the product and JSON
        // headers are added.
        request.removeHeaders("customerId");
        request.setHeader("products", "pois-multiple-locations");
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-type", "application/json");
    }

    @Override
    protected HttpEntity buildRequestEntity(final MutationAggregation nextHandling) {
        final String METHOD = TAG;
        HttpEntity result;
        Logger.debug(METHOD, "************ " + nextHandling.getEntityClass().getSimpleName() + " Request Values:");
        // The first mutation's request values must be JSON with a "postbody" string, which is sent
        // as the body exactly as stored.
        String params = nextHandling.getFirstMutation().getRequestValues();
        try {
            JSONObject paramsObject = new JSONObject(params);

            StringEntity body = new StringEntity(paramsObject.getString("postbody"));
            result = body;

            Logger.debug(METHOD, "POST BODY: " + paramsObject.getString("postbody"));
            Logger.debug(METHOD, "************");

        } catch (UnsupportedEncodingException e1) {
            // Both failure cases become unchecked exceptions, so a bad mutation stops the request
            // instead of sending an empty body.
            throw new RuntimeException();
        } catch (JSONException e1) {
            throw new RuntimeException(e1);
        }

        return result;
    }

    @Override
    protected HttpRequestBase createRequest(String url, MutationAggregation nextHandling, HttpEntity body) {
        HttpRequestBase result = null;

        int method = nextHandling.getBatchType();
        // A positive write method replaces batch types 2 and 3 only; for example, type 3 with
        // write method 1 becomes 1 and is sent as POST.
        if(nextHandling.getMetaEntity().getWriteMethod() > 0) {
            if(method == 3 || method == 2) {
                method = nextHandling.getMetaEntity().getWriteMethod();
            }
        }

        switch(method) {
            case 2:
            case 1: {
                HttpPost req = new HttpPost(url);
                result = req;

                req.setEntity(body);
                break;
            }
            case 3: {
                HttpPut req = new HttpPut(url);
                result = req;

                req.setEntity(body);

                break;
            }
            case 4: {
                HttpDelete req = new HttpDelete(url);
                result = req;
                break;
            }
            // Any other value leaves the result null and returns it without headers.
            default: {
            }
        }
        if(result != null) {
            // Headers are added here because each request is built fresh; a null request gets
            // none.
            addHeaders(nextHandling, result);
        }
        return result;
    }
}
