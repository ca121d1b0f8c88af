package nl.selvoto.travelkit.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One prediction of the places autocomplete service: its description, cut into terms, with the
 * first term as the title and the others as the subtitle.
 */
public class PlacePrediction {

    private final String mName;
    private final String mTitle;
    private final String mSubtitle;

    public PlacePrediction(JSONObject prediction) {
        mName = prediction.optString("description");
        JSONArray terms = prediction.optJSONArray("terms");
        StringBuilder subtitle = new StringBuilder();
        for (int i = 1; terms != null && i < terms.length(); i++) {
            subtitle.append(i > 1 ? ", " : "").append(terms.optJSONObject(i).optString("value"));
        }
        mTitle = terms != null && terms.length() > 0 ? terms.optJSONObject(0).optString("value") : mName;
        mSubtitle = subtitle.toString();
    }

    public String getName() {
        return mName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }
}
