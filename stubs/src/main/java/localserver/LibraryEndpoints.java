package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part 002's library requests, answered from the store of UploadEndpoints (its kinds):
 * - GET /statistics/period?period=&amp;start=&amp;end= (ms): per modality, the count, time (ms) and
 *   distance of the uploaded "trips" that start in the period;
 * - GET /awards/overview: the stored "incentives", "badges", "medals", "pointTypes",
 *   "incentiveProviders", "incentiveTypes", "awards" and "spentAwards", with per unit type the
 *   units left (awarded less spent) and the units spent;
 * - POST /awards/spend: stores a spent award in "spentAwards" when enough units of its type are
 *   left, else answers 409;
 * - POST /account/user, signed by a consumer: stores a new account ("accounts") and answers with
 *   an access token for it; POST /account/token, signed with an access token: stores an account
 *   for that token. A name that is taken gets 409.
 * Requests are signed with an access token unless said otherwise.
 */
public class LibraryEndpoints implements HttpHandler {

    private static final String[] OVERVIEW = {"incentives", "badges", "medals", "pointTypes", "incentiveProviders",
            "incentiveTypes", "awards", "spentAwards"};

    private final OAuthEndpoints oauth;
    private final UploadEndpoints store;

    public LibraryEndpoints(OAuthEndpoints oauth, UploadEndpoints store) {
        this.oauth = oauth;
        this.store = store;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String body = LocalServer.readBody(exchange);
        String path = exchange.getRequestURI().getPath();
        boolean newUser = path.equals("/account/user");
        Map<String, String> parameters = newUser ? oauth.verifyConsumer(exchange) : oauth.verifyAccess(exchange);
        if (parameters == null) {
            LocalServer.reply(exchange, 401, "invalid consumer, access token or signature");
            return;
        }
        try {
            JSONArray answer = new JSONArray();
            if (path.equals("/statistics/period")) {
                answer = statistics(parameters);
            } else if (path.equals("/awards/overview")) {
                JSONObject overview = new JSONObject();
                for (String kind : OVERVIEW) {
                    overview.put(kind, store.items(kind));
                }
                overview.put("awardsSummaries", new JSONArray(summaries(true).values()));
                overview.put("spentAwardsSummaries", new JSONArray(summaries(false).values()));
                answer.put(overview);
            } else if (path.equals("/awards/spend")) {
                JSONObject spent = new JSONObject(body);
                JSONObject left = summaries(true).get(spent.getInt("unitType"));
                if (left == null || left.getDouble("units") < spent.getDouble("units")) {
                    LocalServer.reply(exchange, 409, "not enough units left");
                    return;
                }
                UploadEndpoints.store(store.items("spentAwards"), spent);
                answer.put(spent);
            } else if (path.startsWith("/account/")) {
                JSONObject account = new JSONObject(body);
                account.put("name", newUser ? account.getString("name") : account.getString("accountName"));
                JSONArray accounts = store.items("accounts");
                for (int i = 0; i < accounts.length(); i++) {
                    if (accounts.getJSONObject(i).getString("name").equals(account.getString("name"))) {
                        LocalServer.reply(exchange, 409, "name taken");
                        return;
                    }
                }
                String[] token = newUser ? oauth.issueAccessToken(parameters.get("oauth_consumer_key")) : null;
                account.put("oauth_token", newUser ? token[0] : parameters.get("oauth_token"));
                UploadEndpoints.store(accounts, account);
                answer.put(newUser ? new JSONObject().put("oauth_token", token[0]).put("oauth_token_secret", token[1]) : account);
            } else {
                LocalServer.reply(exchange, 404, "");
                return;
            }
            LocalServer.reply(exchange, 200, answer.toString());
        } catch (JSONException | RuntimeException e) {
            LocalServer.reply(exchange, 400, String.valueOf(e.getMessage()));
        }
    }

    private JSONArray statistics(Map<String, String> query) throws JSONException {
        long start = Long.parseLong(query.get("start"));
        long end = Long.parseLong(query.get("end"));
        Map<Integer, JSONObject> byModality = new TreeMap<>();
        JSONArray trips = store.items("trips");
        for (int i = 0; i < trips.length(); i++) {
            JSONObject trip = trips.getJSONObject(i);
            int modality = trip.getJSONObject("reading").getInt("tripModality");
            if (trip.getLong("time") * 1000 >= start && trip.getLong("time") * 1000 < end) {
                JSONObject statistic = byModality.get(modality);
                if (statistic == null) {
                    statistic = new JSONObject().put("modality", modality).put("period", query.get("period")).put("periodStart", start)
                            .put("periodEnd", end).put("totalcount", 0).put("totalTime", 0).put("totalDistance", 0.0);
                    byModality.put(modality, statistic);
                }
                statistic.put("totalcount", statistic.getLong("totalcount") + 1);
                statistic.put("totalTime", statistic.getLong("totalTime") + trip.optLong("validity") * 1000);
                statistic.put("totalDistance", statistic.getDouble("totalDistance") + trip.getJSONObject("reading").optDouble("totalDistance", 0));
            }
        }
        return new JSONArray(byModality.values());
    }

    /** Per unit type, the units left (awarded less spent), or the units spent. */
    private Map<Integer, JSONObject> summaries(boolean left) throws JSONException {
        Map<Integer, JSONObject> summaries = new TreeMap<>();
        if (left) {
            sum(summaries, store.items("awards"), 1);
        }
        sum(summaries, store.items("spentAwards"), left ? -1 : 1);
        return summaries;
    }

    private static void sum(Map<Integer, JSONObject> summaries, JSONArray awards, int sign) throws JSONException {
        for (int i = 0; i < awards.length(); i++) {
            int unitType = awards.getJSONObject(i).getInt("unitType");
            if (!summaries.containsKey(unitType)) {
                summaries.put(unitType, new JSONObject().put("unitType", unitType).put("units", 0.0));
            }
            JSONObject summary = summaries.get(unitType);
            summary.put("units", summary.getDouble("units") + sign * awards.getJSONObject(i).getDouble("units"));
        }
    }
}
