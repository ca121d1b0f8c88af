/*
 * Adds a reference to a locally stored Line to each synced record by decoding its "code" field.
 * After the authenticated base class normalizes the record, a code such as "12-1" is split into a
 * line number and a direction id. The first Line matching both is attached as {"id": ...} under
 * "line". Failed requests are not retried.
 */
package nl.selvoto.travelkit.sync2;

import android.content.Context;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;

import nl.selvoto.travelkit.model.Line;

import org.json.JSONException;
import org.json.JSONObject;

public class LineLinkSync extends AuthenticatedSync {

    public LineLinkSync(Context context, MutationAggregation aggregation) {
        super(context, aggregation);
    }

    @Override
    public boolean shouldRetry(ServerRecord record, MutationAggregation aggregation, String response, int status) {
        return false;
    }

    @Override
    protected JSONObject normalizeObject(JSONObject jsonModel, MutationAggregation aggregation) {
        JSONObject baseRecord = super.normalizeObject(jsonModel, aggregation);
        try {
            // A record without "code" throws JSONException, which is caught, and the record is
            // returned without a line.
            String code = baseRecord.getString("code");
            String[] codeParts = code.split("-");
            if(codeParts.length > 1) {
                EntityLoader<Line> lineLoader = new EntityLoader<Line>(getContext(), Line.class);
                // Both parts are parsed with Integer.valueOf, so they must be numeric.
                Line line = lineLoader.where("mInternalLineNumber = ? AND mDirectionId = ?", new Object[]{Integer.valueOf(codeParts[0]), Integer.valueOf(codeParts[1])}).first();
                if(line != null) {
                    // The line is linked as a nested object holding only its id, and only when a
                    // matching Line exists.
                    JSONObject rs = new JSONObject();
                    rs.put("id", line.getId());
                    baseRecord.put("line", rs);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseRecord;
    }
}
