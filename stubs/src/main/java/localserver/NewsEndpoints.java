/*
 * Turns each news article in the data file into the feed's JSON, building its links on the feed's
 * host from the article id and image file names and sorting newest first. A POST stores a status,
 * and until it is 200 again every GET answers with that status only.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the regional news feed (http://dr.omroepbrabant.nl/v300/frontpage.json): the data
 * file's news articles, newest first, as {"news":{"articles":[...]}}, their links and image files on
 * this host (images under /images/, ImageEndpoints). A POST sets the status that the feed answers
 * with (200, or e.g. 503 to take it down).
 */
public class NewsEndpoints implements HttpHandler {

    static final String BASE = "http://dr.omroepbrabant.nl";

    private volatile int status = 200;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                status = Integer.parseInt(LocalServer.readBody(exchange).trim());
                LocalServer.reply(exchange, 200, "");
            } else if (status != 200) {
                LocalServer.reply(exchange, status, "");
            } else {
                LocalServer.reply(exchange, 200, new JSONObject().put("news",
                        new JSONObject().put("articles", articles())).toString());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static JSONArray articles() throws JSONException {
        JSONArray source = LocalData.get().getJSONObject("news").getJSONArray("articles");
        List<JSONObject> articles = new ArrayList<>();
        for (int i = 0; i < source.length(); i++) {
            JSONObject data = source.getJSONObject(i);
            JSONObject article = new JSONObject()
                    .put("id", data.getLong("id"))
                    .put("title", data.getString("title"))
                    .put("text", data.getString("text"))
                    .put("breaking", data.optBoolean("breaking"))
                    .put("createdTimestamp", data.getLong("created"))
                    .put("updatedTimestamp", data.optLong("updated", data.getLong("created")))
                    .put("contentLink", BASE + "/nieuws/" + data.getLong("id"));
            JSONArray images = new JSONArray();
            JSONArray files = data.optJSONArray("images");
            for (int j = 0; files != null && j < files.length(); j++) {
                JSONObject file = files.getJSONObject(j);
                images.put(new JSONObject()
                        .put("id", data.getLong("id") * 100 + j + 1)
                        .put("title", file.optString("title"))
                        .put("description", file.optString("title"))
                        .put("source", file.optString("source"))
                        .put("fullScreenLink", BASE + "/images/large/" + file.getString("file"))
                        .put("rotatorLink", BASE + "/images/medium/" + file.getString("file")));
            }
            if (images.length() > 0) {
                article.put("imageLink", BASE + "/images/small/" + files.getJSONObject(0).getString("file"))
                        .put("rotatorLink", images.getJSONObject(0).getString("rotatorLink"));
            }
            articles.add(article.put("images", images));
        }
        articles.sort((a, b) -> Long.compare(b.optLong("createdTimestamp"), a.optLong("createdTimestamp")));
        return new JSONArray(articles);
    }
}
