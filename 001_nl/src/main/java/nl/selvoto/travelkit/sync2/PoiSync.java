package nl.selvoto.travelkit.sync2;

import a.a.a.c.b.b;
import a.a.a.c.b.h;
import a.a.a.c.b.i;
import a.a.a.c.b.j;
import a.a.a.g.g;
import a.a.a.k_2;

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

public class PoiSync extends ApiSync {

    public PoiSync(Context context, MutationAggregation aggregation) {
        super(context, aggregation);
    }

    @Override
    protected String getUrl(MutationAggregation aggregation) {
        String url = super.getUrl(aggregation);
        String[] url_parts = url.split("\\?");
        return url_parts[0];
    }

    @Override
    protected List<JSONObject> parseResponse(ProviderClient pc, MutationAggregation nextHandling, JSONObject response) throws SyncException {
        try {
            List<JSONObject> rs = new ArrayList<JSONObject>();
            JSONArray pois = response.getJSONArray("pois");

            for(int index = 0; index < pois.length(); index++) {
                JSONObject poi = pois.getJSONObject(index);
                JSONObject poiRecord = processRecord(poi, nextHandling);

                rs.add(poiRecord);
            }

            Logger.debug(PoiSync.class.getSimpleName(), rs.toString());

            return rs;
        } catch (JSONException e1) {
            throw new SyncException(e1);
        }
    }

    @Override
    protected void addHeaders(MutationAggregation nextHandling, j request) {
        super.addHeaders(nextHandling, request);
        request.d("customerId");
        request.b("products", "pois-multiple-locations");
        request.b("Accept", "application/json");
        request.b("Content-type", "application/json");
    }

    @Override
    protected k_2 createRequestBody(final MutationAggregation nextHandling) {
        final String METHOD = logTag;
        k_2 result;
        Logger.debug(METHOD, "************ " + nextHandling.getModelClass().getSimpleName() + " Request Values:");
        String params = nextHandling.getMutation().getParams();
        try {
            JSONObject paramsObject = new JSONObject(params);

            g body = new g(paramsObject.getString("postbody"));
            result = body;

            Logger.debug(METHOD, "POST BODY: " + paramsObject.getString("postbody"));
            Logger.debug(METHOD, "************");

        } catch (UnsupportedEncodingException e1) {
            throw new RuntimeException();
        } catch (JSONException e1) {
            throw new RuntimeException();
        }

        return result;
    }

    @Override
    protected j createRequest(String url, MutationAggregation nextHandling, k_2 body) {
        j result = null;

        int method = nextHandling.getMethod();
        if(nextHandling.getSyncOptions().getMethodOverride() > 0) {
            if(method == 3 || method == 2) {
                method = nextHandling.getSyncOptions().getMethodOverride();
            }
        }

        switch(method) {
            case 2:
            case 1: {
                h req = new h(url);
                result = req;

                req.a(body);
                break;
            }
            case 3: {
                i req = new i(url);
                result = req;

                req.a(body);

                break;
            }
            case 4: {
                b req = new b(url);
                result = req;
                break;
            }
            default: {
            }
        }
        if(result != null) {
            addHeaders(currentAggregation, result);
        }
        return result;
    }
}
