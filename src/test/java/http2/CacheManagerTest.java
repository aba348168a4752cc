/*
 * Robolectric test of CacheManager. A JSON body is stored under a URL and a key, then read back:
 * loadCachedRaw parses the array under a field into a list, and loadCached parses a single object
 * under a field. The test also checks that the result carries its URL and cache time, that another
 * key of the same URL is a miss, and that a later write replaces the stored body.
 */
package http2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The offline copy of list answers: a stored body is read back and parsed like a network answer. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    /**
     * Used only as part of the cache key; no request is made to it.
     */
    private static final String URL = "http://127.0.0.1/CCW/mall/getIndexImages.do";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Turns each JSON object into its "title" string.
     */
    private final JsonParser<String> titles = new JsonParser<String>() {
        @Override
        public String parse(JSONObject json) throws JSONException {
            return json.getString("title");
        }
    };

    @Test
    public void storedBodiesAreReadBackPerUrlAndKey() {
        CacheManager.putCache(context, URL, "advDatas",
                "{\"result\":\"success\",\"data\":[{\"title\":\"a\"},{\"title\":\"b\"}],\"one\":{\"title\":\"c\"}}");

        // The "data" array is parsed one element at a time into ["a", "b"].
        RequestResult list = CacheManager.loadCachedRaw(context, URL, titles, "data", "advDatas");
        assertEquals(java.util.Arrays.asList("a", "b"), (List<?>) list.getData());
        assertNotNull("a cached answer carries the time it was stored", list.getCacheTime());
        assertEquals(URL, list.getRequestUrl());

        // The "one" object is parsed whole, giving "c".
        RequestResult one = CacheManager.loadCached(context, URL, titles, "one", "advDatas");
        assertEquals("c", one.getData());

        // Entries are keyed by URL and key together, so "TradeCount" finds nothing and gives null.
        assertNull("another key of the same url is a miss", CacheManager.loadCached(context, URL, titles, "one", "TradeCount"));

        // A new body under the same URL and key is what gets read back: its empty "data" array
        // gives an empty list, not the earlier two titles.
        CacheManager.put(context, URL, "advDatas", "{\"result\":\"success\",\"data\":[]}");
        assertEquals(0, ((List<?>) CacheManager.loadCachedRaw(context, URL, titles, "data", "advDatas").getData()).size());
    }
}
