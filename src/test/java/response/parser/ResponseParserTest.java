/*
 * Checks that ResponseParser.parse turns a response into a Payload whose record list and reward
 * list both hold each list entry in order. It also checks that a non-zero code or text that is not
 * JSON gives null rather than an exception.
 */
package response.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import model.ResponseModel.Payload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    @Test
    public void parseTurnsAResponseIntoRecordsAndRewards() {
        // Code, data, list, id, detail and value are all the hidden key "".
        Payload payload = new ResponseParser().parse("{\"\": {\"\": [{\"\": 42}, {\"\": {\"\": \"coins_100\"}}]}}");
        assertEquals(2, payload.records.size());
        assertEquals(42, payload.records.get(0).id);
        // The first entry carries only an id, so its detail stays null.
        assertNull(payload.records.get(0).detail);
        assertEquals("coins_100", payload.records.get(1).detail.value);
        assertEquals(2, payload.rewards.size());
        assertEquals(42, payload.rewards.get(0).amount);
        assertEquals("coins_100", payload.rewards.get(1).detail.value);
    }

    @Test
    public void nonZeroCodeOrBadJsonGivesNull() {
        // Both inputs give null rather than throwing.
        assertNull(new ResponseParser().parse("{\"\": 3}"));
        assertNull(new ResponseParser().parse("not json"));
    }
}
