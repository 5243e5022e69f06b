/*
 * Checks AdResponseParser on JSON text. One input list fills both lineItems and bidders in the
 * same order, an item without an info object keeps info null, and a negative code or malformed
 * JSON yields null.
 */
package ads.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import model.AdResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdResponseParserTest {

    @Test
    public void parseAdResponseTurnsAResponseIntoLineItemsAndBidders() {
        // Code, data, list, id, info and name are all the hidden key "".
        AdResponse.AdInfo info = new AdResponseParser().parseAdResponse("{\"\": {\"\": [{\"\": 7}, {\"\": {\"\": \"coins_100\"}}]}}");
        assertEquals(2, info.lineItems.size());
        assertEquals(7, info.lineItems.get(0).id);
        assertNull(info.lineItems.get(0).info);
        assertEquals("coins_100", info.lineItems.get(1).info.name);
        assertEquals(2, info.bidders.size());
        assertEquals(7, info.bidders.get(0).id);
        assertEquals("coins_100", info.bidders.get(1).info.name);
    }

    @Test
    public void nonZeroCodeOrBadJsonGivesNull() {
        assertNull(new AdResponseParser().parseAdResponse("{\"\": -1}"));
        // Truncated JSON gives null rather than an exception, so callers have to check for null.
        assertNull(new AdResponseParser().parseAdResponse("{"));
    }
}
