/*
 * Checks NewsSync.getArticles: it keeps the feed's article order and throws on an error answer, on
 * a missing array, or on a non-object entry.
 */
package nl.selvoto.gbb.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class NewsSyncTest {

    @Test
    public void articlesComeInTheFeedsOrderAndAnyOtherShapeIsRefused() throws Exception {
        // Ids 2 then 1 stay in that order, so nothing sorts by id.
        List<JSONObject> articles = NewsSync.getArticles(new JSONObject(
                "{\"news\":{\"articles\":[{\"id\":2,\"title\":\"b\"},{\"id\":1,\"title\":\"a\"}]}}"));
        assertEquals(2, articles.size());
        assertEquals("b", articles.get(0).getString("title"));
        assertEquals(1, articles.get(1).getLong("id"));

        // Reaching fail means this shape was accepted.
        for (String feed : new String[] {"{\"error\":{\"code\":\"1\"}}", "{\"news\":{}}", "{\"news\":{\"articles\":[1]}}"}) {
            try {
                NewsSync.getArticles(new JSONObject(feed));
                fail(feed);
            } catch (RuntimeException expected) {
            }
        }
    }
}
